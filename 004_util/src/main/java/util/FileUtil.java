package util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public class FileUtil
{
    /**
     * Copies a file, replacing the destination. A missing source or destination folder throws.
     */
    public static void copyFile( String srcPath, String destPath ) throws IOException
    {
        Files.copy( Paths.get( srcPath ), Paths.get( destPath ), StandardCopyOption.REPLACE_EXISTING );
    }
}
