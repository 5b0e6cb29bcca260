/*
 * Appends text to a file. Each call opens the file in append mode and closes it again, so each
 * write is flushed and no handle stays open between calls.
 */
package util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextLogger {
	String fullFilename = "";
	BufferedWriter writer;
	
	public TextLogger(String path,String filename) {
		fullFilename = path+"//"+filename;
	}

	public TextLogger(String filename) {
		fullFilename = filename;
	}

	public void log(String msg) {
		try {
			writer = new BufferedWriter(new FileWriter(fullFilename,true));
			// Writes msg as given, with no line ending, unlike timestampLog.
			writer.write(msg);
			writer.close();
		} catch (IOException e ) { }
	}
	public void timestampLog(String msg) {
		try {
			writer = new BufferedWriter(new FileWriter(fullFilename,true));
			writer.write(format(msg));
			writer.close();
		} catch (IOException e ) { }
	}
	private String format(String msg) {
		// The timestamp has month, day and time but no year.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
		String ts = dateFormat.format(new Date());
		return ts + " " + msg + "\r\n";
	}




}
