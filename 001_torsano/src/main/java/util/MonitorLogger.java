package util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MonitorLogger {
	String fullFilename = "";
	BufferedWriter writer;
	
	public MonitorLogger(String path,String filename) {
		// e.g. "logs" and "a.out" give "logs//a.out".
		fullFilename = path+"//"+filename;
	}

	public MonitorLogger(String filename) {
		fullFilename = filename;
	}

	public void log(String msg) {
		try {
			// Opens, appends and closes for each message, so every line reaches the file at once.
			// IOExceptions are silently dropped.
			writer = new BufferedWriter(new FileWriter(fullFilename,true));
			writer.write(format(msg));
			writer.close();
		} catch (IOException e ) { }
	}

	private String format(String msg) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
		String ts = new String(dateFormat.format(new Date()));
		// The stamp has no year, e.g. "03/14 09:26:53 msg", and each line ends in CRLF.
		String text = ts + " " + msg + "\r\n";
		return text;
	}
	private void open() {
		try {
			writer = new BufferedWriter(new FileWriter(fullFilename,true));
		} catch (IOException e) { }
	}
	public PrintWriter getPrintWriter() {
		PrintWriter out = new PrintWriter(writer);
		return out;
	}
	private void close() {
		try {
			writer.close();
		} catch (IOException e) { }
	}

	public static String getFormattedName(String base) {
		Date now = new Date();
		String dateString = now.toString();
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
			String mmdd = new String(dateFormat.format(now));
			// e.g. base "monitor" gives "monitor_0314.out": one file per day, with the name reused
			// every year.
			return base+"_"+mmdd+".out";
		} catch (Exception e) {
			System.out.println("ERROR getTimeStamp: Cannot parse \"" + dateString + "\"");
		}
		return base+"_XXXX.out";
	}
	public void logStackTrace(String msg, Exception ex) {
		try {
			open();
			// No line break follows the header, so the trace starts on the same line.
			writer.write(format(msg)+ " StackTrace follows: ");
			PrintWriter out = new PrintWriter(writer);
			ex.printStackTrace(out);
			close();
		} catch (IOException e ) { }
	}


}
