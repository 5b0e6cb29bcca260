/*
 * Formats and converts times for logs and the database around a "sampleno", a count of whole
 * minutes since the epoch. The formatting methods build a SimpleDateFormat on each call, and on
 * failure they print a message and return Date.toString instead. Converters move between
 * samplenos, milliseconds, Timestamps and date strings. datetime(long) and convertTimestampString
 * round-trip to the second, because the parser drops the fractional seconds that
 * Timestamp.toString adds.
 */
package util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * Prints month and day run together, then the time, as MMdd HH:mm:ss; MysqlConnection prints
	 * it with connection events.
	 */
	public static String getTimeStamp()
	{
    	java.util.Date now = new java.util.Date();
    	
        String dateString = now.toString();
        try
        {
	        SimpleDateFormat dateFormat = new SimpleDateFormat( "MMdd HH:mm:ss" );
	        return dateFormat.format( now );
        }
        catch( Exception e )
        {
            System.out.println("ERROR getTimeStamp: Cannot parse \"" + dateString + "\"" );
            return dateString;
        }
	}
	
	/**
	 * Gives the abbreviated month name, a two-digit day and a four-digit year for the current
	 * moment, in the default locale and time zone.
	 */
	public static String getMonthDayYear()
	{
    	java.util.Date now = new java.util.Date();
    	
        String dateString = now.toString();
        try
        {
	        SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd, yyyy" );
	        return dateFormat.format( now );
        }
        catch( Exception e )
        {
            System.out.println("ERROR getTimeStamp: Cannot parse \"" + dateString + "\"" );
            return dateString;
        }
	}
	
	/**
	 * Same pattern as getMonthDayYear but for a given millisecond time. dateString starts as
	 * Date.toString, so a formatting failure still returns readable text.
	 */
	public static String getMonthDayYearFromLong( long lts )
	{
		java.util.Date d = new java.util.Date( lts );
		String dateString = d.toString();
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd, yyyy" );
			dateString = dateFormat.format( d );
		}
		catch( Exception e )
		{
			System.out.println("ERROR getTimeStamp: Cannot parse \"" + dateString + "\"" );
		}
		return dateString;
	}

	/**
	 * Gives yyyy-MM-dd for the given milliseconds, with zero-padded month and day.
	 */
	public static String getDATE_YearMonthDay( long timems )
	{
    	java.util.Date now = new java.util.Date( timems );
    	
        String dateString = now.toString();
        try
        {
	        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
	        return dateFormat.format( now );
        }
        catch( Exception e )
        {
            System.out.println("ERROR getTimeStamp: Cannot parse \"" + dateString + "\"" );
            return dateString;
        }
	}

	
	
	/**
	 * Only the hours, minutes and seconds of the given time; MysqlConnection.close uses it to show
	 * when a connection object was created.
	 */
	public static String getTimeStampFromLong( long lts )
	{
		java.util.Date now = new java.util.Date( lts );
    	
        String dateString = now.toString();
        try
        {
	        SimpleDateFormat dateFormat = new SimpleDateFormat( "HH:mm:ss" );
	        return dateFormat.format( now );
        }
        catch( Exception e )
        {
            System.out.println("ERROR getTimeStampFromLong: Cannot parse \"" + dateString + "\"" );
            return dateString;
        }
	}
	
	/**
	 * The pattern gives hours:minutes, a space, then seconds:milliseconds. SS prints milliseconds
	 * with at least two digits, so 7 ms shows as 07 and 123 ms as 123.
	 */
	public static String getTimeStampMs()
	{
    	java.util.Date now = new java.util.Date();
    	
        String dateString = now.toString();
        try
        {
	        SimpleDateFormat dateFormat = new SimpleDateFormat( "HH:mm ss:SS" );
	        return dateFormat.format( now );
        }
        catch( Exception e )
        {
            System.out.println("ERROR getTimeStampMs: Cannot parse \"" + dateString + "\"" );
            return dateString;
        }
	}
	
    /**
     * The long cast makes the multiplication 64-bit, so large minute counts don't overflow int.
     * Sampleno 1 is 60000 ms, one minute after the epoch, and it is shown in local time.
     */
    public static String samplenoAsDatetime( int sampleno )
    {
        long theTime = sampleno * ((long)60000);
        java.util.Date sampleDate = new java.util.Date( theTime );
        String dateString = sampleDate.toString();
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
            return dateFormat.format( sampleDate );
        }
        catch( Exception e )
        {
            System.out.println("ERROR samplenoAsDatetime: Cannot parse \"" + dateString + "\" sampleno " + sampleno + " thetime " + theTime + " , dateString " + dateString );
            System.out.println("ERROR Exception from above is " + e.getMessage() );            
            return dateString;
        }
    }
    
    
    /**
     * Cuts a Timestamp to minute precision for display; seconds and fractions are dropped, not
     * rounded.
     */
    public static String shortTimestamp ( Timestamp ts )
    {
        long theTime = ts.getTime();
        java.util.Date sampleDate = new java.util.Date( theTime );
        String dateString = sampleDate.toString();
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
            return dateFormat.format( sampleDate );
        }
        catch( Exception e )
        {
            System.out.println("ERROR shortTimestamp: Cannot parse \"" + dateString + "\" ts " + ts + " thetime " + theTime + " , dateString " + dateString );
            System.out.println("ERROR Exception from above is " + e.getMessage() );            
            return dateString;
        }
    }
    
    
    /**
     * The date part of a sampleno, in the MMM dd, yyyy form of getMonthDayYear.
     */
    public static String samplenoAsDate( int sampleno )
    {
        long theTime = sampleno * ((long)60000);
        java.util.Date sampleDate = new java.util.Date( theTime );
        String dateString = sampleDate.toString();
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd, yyyy" );            
            return dateFormat.format( sampleDate );
        }
        catch( Exception e )
        {
            System.out.println("ERROR samplenoAsDatetime: Cannot parse \"" + dateString + "\" sampleno " + sampleno + " thetime " + theTime + " , dateString " + dateString );
            System.out.println("ERROR Exception from above is " + e.getMessage() );            
            return dateString;
        }
    }
    
    /**
     * The time-of-day part of a sampleno as HH:mm; together with samplenoAsDate it splits what
     * samplenoAsDatetime shows.
     */
    public static String samplenoAsTime( int sampleno )
    {
        long theTime = sampleno * ((long)60000);
        java.util.Date sampleDate = new java.util.Date( theTime );
        String dateString = sampleDate.toString();
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat( "HH:mm" );            
            return dateFormat.format( sampleDate );
        }
        catch( Exception e )
        {
            long lnow = new java.util.Date().getTime() ;
            System.out.println("ERROR samplenoAsTime: Cannot parse \"" + dateString + "\" sampleno " + sampleno + " thetime " + theTime + " , lnow " + lnow );
            return dateString;
        }
    }
    
    public static Timestamp getNowAsTimestamp()
    {
    	java.util.Date now = new java.util.Date();
        return new Timestamp( now.getTime() );
    }
    public static long getNowAsSampleno()
    {
        // Integer division drops the partial minute, so every moment within one minute gives the
        // same sampleno; e.g. 125000 ms gives 2.
        return System.currentTimeMillis() / ((long) 1000 * 60 );
    }
    /**
     * Reverses getNowAsSampleno except for the dropped seconds: 2 gives a Timestamp at 120000 ms.
     */
    public static Timestamp convertSamplenoToTimestamp( long minuteTime )
    {
        return new Timestamp( minuteTime * ((long)1000 * 60 ) );
    }
 
    // Same as above.
    public static Timestamp convertMinuteTimeToTimestamp( long minuteTime )
    {
        return new Timestamp( minuteTime * ((long)1000 * 60 ) );
    }
    public static long getNow()
    {
        java.util.Date now = new java.util.Date();
        return now.getTime();
    }    

    /**
     * Parses a decimal count after trimming spaces. Text that isn't a long, such as "12a", is
     * printed and yields 0, while a null argument throws NullPointerException from trim.
     */
    public static long longTime( String sTime )
    {
        long lTime=0;
        try
        {
            lTime = Long.parseLong( sTime.trim() );
        }
        catch( NumberFormatException nfe )
        {
            System.out.println("TimeUtil:longTime for [" + sTime + "] NumberFormatException: " + nfe.getMessage() );
        }
        return lTime;
    }
    
    // Converts a timestamp to minutes since 1970; null gives 0.
    public static long convertTimestampToSampleno( Timestamp ts )
    {
        long r =0;
        if( ts != null )
        {
            r = ts.getTime();
        }
        // Division truncates, so a Timestamp at 119999 ms gives 1.
        return r / ((long)1000 * 60 );
    }
    
    // Gives equivalent java time which counts from 1970 in milliseconds, not minutes.
    public static long datetime( Timestamp ts )
    {
        long r =0;
        if( ts != null )
        {
            r = ts.getTime();
        }
        return r;
    }
    
    /**
     * Zero maps to the all-zero MySQL-style datetime text rather than to the epoch. Other values
     * use Timestamp.toString in local time, which adds a fraction such as ".0" after the seconds.
     */
    public static String datetime( long dt )
    {
        String r = "0000-00-00 00:00:00";
        if( dt != 0 )
        {
            r = new Timestamp( dt ).toString();
        }
        return r;
    }
    
    // year is 4 digits, mmdd is 4 digits, hhmmss is 6 digits, all in strings, all fields zero filled as necessary
    public static Timestamp convertLogTimeToTimestamp ( String year, String mmdd, String hhmmss )
    {
        // Starts at the epoch and is returned unchanged when an argument is null or the wrong
        // length, so callers get time 0 rather than an exception; non-digit text of the right
        // length still throws NumberFormatException.
        Timestamp ts = new Timestamp( 0 );
        if( year != null && year.length() == 4 && mmdd != null && mmdd.length() == 4 )
        {
            String MM = mmdd.substring( 0,2 );
            String DD = mmdd.substring( 2,4 );

            if( hhmmss != null && hhmmss.length() == 6 )
            {
                String hh = hhmmss.substring( 0,2 );
                String mm = hhmmss.substring( 2,4 );
                String ss = hhmmss.substring( 4,6 );
                
                Calendar cal = Calendar.getInstance();
                // Fields are read in the local time zone, and the month drops by one for Calendar:
                // mmdd "1231" gives month index 11 and day 31. Milliseconds are cleared next
                // because getInstance carries over the current ones.
                cal.set(new Integer(year).intValue(), new Integer(MM).intValue() -1, new Integer(DD).intValue(),
                    new Integer(hh).intValue(), new Integer(mm).intValue(),new Integer(ss).intValue() );
                cal.set( Calendar.MILLISECOND, 0 );
                ts = new Timestamp( cal.getTimeInMillis() );
            }
        }
        return ts;
    }
    
    /**
     * Makes the same checks as convertLogTimeToTimestamp but returns the fields as comma-separated
     * text year,year,MM,DD,hh,mm,ss, with the year written twice. It returns an empty string when
     * a part is missing or the wrong length.
     */
    public static String convertLogTimeCSV ( String year, String mmdd, String hhmmss )
    {
        String ts = "";
        if( year != null && year.length() == 4 && mmdd != null && mmdd.length() == 4 )
        {
            String MM = mmdd.substring( 0,2 );
            String DD = mmdd.substring( 2,4 );
            
            if( hhmmss != null && hhmmss.length() == 6 )
            {
                String hh = hhmmss.substring( 0,2 );
                String mm = hhmmss.substring( 2,4 );
                String ss = hhmmss.substring( 4,6 );
                ts = "" + year + "," +year + "," +MM + "," +DD + "," +hh + "," +mm + "," +ss; 
            }
        }
        return ts;
    }
    
    // Give a timestamp as  YYYY-MM-DD hh:mm:ss and return a timestamp object.
    public static Timestamp convertTimestampString( String sTimestamp )
    {
        boolean debug = false;
        // Expects one space between date and time; a string without the time part throws
        // ArrayIndexOutOfBoundsException when dt[1] is read.
        String[] dt = sTimestamp.split( " " ); // date and time
        if( debug )System.out.println("dt[0] >" + dt[0] );
        if( debug )System.out.println("dt[1] >" + dt[1] );
        
        String[] dates = dt[0].split( "-" );
        if( debug )System.out.println("dates[0] >" + dates[0] );
        if( debug )System.out.println("dates[1] >" + dates[1] );
        if( debug )System.out.println("dates[2] >" + dates[2] );
        
        int yr = Integer.parseInt( dates[0] );
        int mo = Integer.parseInt( dates[1] ) -1;
        int da = Integer.parseInt( dates[2] );
        
        String[] times = dt[1].split( ":" );
        if( debug )System.out.println("times[0] >" + times[0] );
        if( debug )System.out.println("times[1] >" + times[1] );
        if( debug )System.out.println("times[2] >" + times[2] );
        
        int hh = Integer.parseInt( times[0]);
        int mm = Integer.parseInt( times[1]);
        // Only the first two characters of the seconds are used, so "05.0" from Timestamp.toString
        // parses as 5; a one-character seconds field throws.
        int ss = Integer.parseInt( times[2].substring( 0,2) );
        

        Calendar cal = Calendar.getInstance();
        // The month was already reduced by one for Calendar; milliseconds are cleared so equal
        // text gives equal Timestamps.
        cal.set( yr,mo,da,hh,mm,ss );
        cal.set( Calendar.MILLISECOND, 0 );
        return new Timestamp( cal.getTimeInMillis() );
    }
    
    // breaks a long time into days, hours, minutes, and seconds and returns as a formatted String.
    public static String daysHoursMinsSecsToString( long elapsed )
    {
        StringBuffer sb = new StringBuffer();
        
        long day =  1000 * 60 * 60 * 24;
        long hour = 1000 * 60 * 60;
        long min =  1000 * 60;

        // Each unit is taken only when the remainder is strictly greater than it, and its whole
        // count is then removed; 93784000 ms gives "1 D, 2 H, 3 M, 4 S.", and units with nothing
        // left are skipped.
        if( elapsed > day )
        {
            long days = elapsed / day;
            sb.append( "" + days + " D, ");
            elapsed = elapsed - ( days * day );
        }

        if( elapsed > hour )
        {
            long hours = elapsed / hour;
            sb.append( "" + hours + " H, ");
            elapsed = elapsed - ( hours * hour );
        }

        if( elapsed > min )
        {
            long mins = elapsed / min;
            sb.append( "" + mins + " M, ");
            elapsed = elapsed - ( mins * min );
        }
        
        // Seconds are shown only above 1000 ms, so a remainder such as 500 ms appends "0 secs."
        // instead.
        if( elapsed > 1000 )
        {
            long secs = elapsed / 1000;
            sb.append( "" + secs + " S.");
        }
        else // so it is not an empty string.
        {
            sb.append( "0 secs.");
        }

        return sb.toString();
    }
}
