/*
 * Guesses the operating system from the first two characters of a servlet container's base path
 * and maps it to a root folder, which is then used to build and create folders under that root.
 * getCreateFolderForOs calls getOsRoot, which calls getOs.
 */
package util;

import java.io.File;

public class OsUtil
{
    
    /**
     * A drive letter followed by a colon, as in "C:\tomcat", means windows, a leading slash means
     * linux, and anything else is "unknown". Paths shorter than two characters throw.
     */
    public static String getOs( String catalinaBase )
    {

            String os = "unknown";
            String drive = catalinaBase.substring( 0,2 );
            if( drive.substring( 1,2 ).equals( ":" ) )
            {
                os = "windows";
            }
            else if( drive.substring( 0,1 ).equals( "/" ) )
            {
                os = "linux";
            }
        return os;
    }
    
    
    public static String getOsRoot( String catalinaBase )
    {

            String sOs = OsUtil.getOs( catalinaBase );
            
            String osRoot = "";
            if( sOs.equals( "linux" ) )
            {
                osRoot = "/opt";
            }
            else if( sOs.equals( "windows" ) )
            {                
                osRoot = "C:";                
            }
            else 
            {
                System.out.println("Could not get right OS, trouble ahead." );                
            }
                
            return osRoot;
    }

    /**
     * For a linux base and folderPath "logs" this creates /opt/logs with any missing parents; with
     * an unknown OS the root is empty, giving "/logs".
     */
    public static String getCreateFolderForOs( String catalinaBase, String folderPath )
    {
        String osRoot = OsUtil.getOsRoot( catalinaBase );
        File folder = new File( osRoot + "/" + folderPath );
        if( ! folder.exists() ) folder.mkdirs();
        return folder.getAbsolutePath();
    }

}
