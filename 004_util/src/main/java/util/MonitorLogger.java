/*
 * Appends timestamped lines and exception stack traces to one text file. log opens the file in
 * append mode, writes and closes on every call, so nothing stays open between messages.
 * getPrintWriter and logStackTrace share the writer field through open. Each message is prefixed
 * by month/day and time and ends with a carriage return and line feed.
 */
package util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MonitorLogger
{
    String fullFilename = "";
    BufferedWriter writer;


    public MonitorLogger( String path, String filename )
    {
        fullFilename = path + "//" + filename;
    }


    public MonitorLogger( String filename )
    {
        fullFilename = filename;
    }


    public void log( String msg )
    {
    	try
        {
            writer = new BufferedWriter( new FileWriter(fullFilename, true) );
            writer.write( format(msg) );
            writer.close();
        }
        catch( IOException e )
        {
            System.out.println("MonitorLogger log: Exception: " + e.getMessage() );
            e.printStackTrace();
        }
    }

    /**
     * For a message "started" this gives MM/dd, a space, HH:mm:ss, a space, "started", then \r\n.
     */
    private String format( String msg )
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat( "MM/dd HH:mm:ss" );
        String ts = dateFormat.format( new Date() );
        return ts + " " + msg + "\r\n";
    }
    
    private void open() throws IOException
    {
        writer = new BufferedWriter( new FileWriter(fullFilename, true) );
    }
    
    /**
     * Opens the file for appending and wraps it; the caller closes the writer.
     */
    public PrintWriter getPrintWriter() throws IOException
    {
    	open();
        return new PrintWriter( writer );
    }

    private void close()
    {
    	try
    	{
    		writer.close();
    	}
    	catch( IOException e )
    	{}
    }
    
    
    /**
     * Builds base + "_" + month and day as four digits + ".out", so the name changes each day;
     * base "monitor" gives monitor_MMdd.out with the current month and day filled in.
     */
    public static String getFormattedName( String base )
    {
        Date now = new Date();
        String dateString = now.toString();
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat( "MMdd" );
            String mmdd = dateFormat.format( now );
            return base + "_" + mmdd + ".out";
        }
        catch( Exception e )
        {
            System.out.println("ERROR getTimeStamp: Cannot parse \"" + dateString + "\"" );
            return base + "_XXXX.out";
        }
    }
    
    public void logStackTrace( String msg, Exception ex )
    {
        try
        {
        	// A file that cannot be opened or written is reported below.
        	open();
            // format ends the message with a line break, so " StackTrace follows: " starts the
            // next line and the trace's first line continues after it.
            writer.write( format(msg) + " StackTrace follows: " );
            PrintWriter out = new PrintWriter( writer );
    	    ex.printStackTrace( out );
    	    // Closing the BufferedWriter flushes what the PrintWriter passed through; close
    	    // ignores its own IOException.
    	    close();
        }
        catch( IOException e )
        {
            System.out.println("MonitorLogger logStackTrace: Exception: " + e.getMessage() );
        }
    }


    
}
