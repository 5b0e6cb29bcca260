package util;

public class ProductKey
{
	// Insert dashes in proper location to make PK readable.
	public static String getPrettyPk( String pk )
	{
    	// Keys shorter than 25 characters come back unchanged. Anything past 25 characters is
    	// dropped.
    	if( pk.length() < 25 )return pk;  // handle bad pk

    	return	pk.substring( 0,5 ) + "-" +
    			pk.substring( 5,10 ) + "-" +
    			pk.substring( 10,15 ) + "-" +
    			pk.substring( 15,20 ) + "-" +
    			pk.substring( 20,25 );
	}
	
	// returns "invalid PK" if the PK is too short.
	public static String getLimitFromProductKey( String pk )
	{
    	if( pk.length() < 25 )return "invalid PK";


    	// Example: "LAFV123456789098ABCDEFGHIJKLMN", the "V" indicates 128 interfaces.
		String sCode = pk.substring( 3,4 ).toUpperCase();

    	if( sCode.endsWith( "X" ) ) return "16";
    	if( sCode.endsWith( "R" ) ) return "32";
    	if( sCode.endsWith( "S" ) ) return "64";
    	if( sCode.endsWith( "V" ) ) return "128";
    	if( sCode.endsWith( "Z" ) ) return "256";
    	if( sCode.endsWith( "Q" ) ) return "512";
    	if( sCode.endsWith( "U" ) ) return "1024";
    	if( sCode.endsWith( "T" ) ) return "2048";
    	
    	return "limit could not be determined";
	}
	
}
