/*
 * Extracts the vendor part of a MAC address, its first six hex digits, from either the bare
 * 12-character form or the 17-character separated form.
 */
package util;

public class MacAddress
{
    String mac=""; // 00:09:FB:06:80:00

    public MacAddress( String m )
    {
        // A null argument throws here, so mac is never null afterwards.
        mac = m.trim();
    }

    /**
     * Any other length returns an empty string. For 17 characters only digits and uppercase A-F
     * are kept, so "00:09:FB:06:80:00" gives "0009FB".
     */
    public String getVendorCode()
    {
        StringBuilder code = new StringBuilder("");

        if( mac == null || mac.isEmpty() ) return "";

        char c;        
        if( mac.length() == 12 )
        {
            code.append( mac.substring( 0, 6));
        }
        else if( mac.length() == 17 )
        {
            for( int i=0; i<17; i++ )
            {
                c = mac.charAt( i );
                if( (c >= 'A' && c <= 'F' ) || (c >= '0' && c <= '9' ) )
                {
                    code.append( mac.charAt( i ) );
                }
                if( code.length() == 6 ) break;
            }
        }
        
        return code.toString();
    }
}
