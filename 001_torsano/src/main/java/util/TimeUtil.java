package util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {


	public static String getTimeStamp() {
		Date now = new Date();
		String dateString = now.toString();
		try {
			// e.g. "0314 09:26:53". This falls back to Date.toString() only if formatting throws.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd HH:mm:ss");
			String ts = new String(dateFormat.format(now));
			return ts;
		} catch (Exception e) {
			System.out.println("ERROR getTimeStamp: Cannot parse \"" + dateString + "\"");
		}
		return dateString;
	}

	public static String getMonthDayYear() {
		Date now = new Date();
		String dateString = now.toString();
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
			String ts = new String(dateFormat.format(now));
			return ts;
		} catch (Exception e) {
			System.out.println("ERROR getTimeStamp: Cannot parse \"" + dateString + "\"");
		}
		return dateString;
	}

	/*
	 * Returns the string representation of a long time,
	 * @param lts   a time represented as a long.
	 */
	public static String getMonthDayYearFromLong(long lts) {
		// lts is milliseconds since the epoch, shown in the default time zone.
		Date d = new Date(lts);
		String dateString = d.toString();
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
			dateString = dateFormat.format(d);
		} catch (Exception e) {
			System.out.println("ERROR getTimeStamp: Cannot parse \"" + dateString + "\"");
		}
		return dateString;
	}



	public static String getTimeStampFromLong(long lts) {
		Date now = new Date(lts);
		String dateString = now.toString();
		try {
			// Time of day only, in 24-hour form; the date is dropped.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			String ts = new String(dateFormat.format(now));
			return ts;
		} catch (Exception e) {
			System.out.println("ERROR getTimeStampFromLong: Cannot parse \"" + dateString + "\"");
		}
		return dateString;
	}
	public static String getTimeStampMs() {
		Date now = new Date();
		String dateString = now.toString();
		try {
			// SS prints milliseconds padded to at least two digits, so 53.007 s gives "53:07" and
			// 53.123 s gives "53:123".
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm ss:SS");
			String ts = new String(dateFormat.format(now));
			return ts;
		} catch (Exception e) {
			System.out.println("ERROR getTimeStampMs: Cannot parse \"" + dateString + "\"");
		}
		return dateString;
	}
	/*
	 * Formats a sample number (minutes since the epoch) as yyyy-MM-dd HH:mm.
	 */
	public static String samplenoAsDatetime(int sampleno) {
		// The long literal makes the multiply long, so any int sampleno converts without overflow.
		// sampleno 1 gives 60000 ms.
		long theTime = sampleno * 60000l;
		Date sampleDate = new Date(theTime);
		String dateString = sampleDate.toString();
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String ts = new String(dateFormat.format(sampleDate));
			return ts;
		} catch (Exception e) {
			System.out.println("ERROR samplenoAsDatetime: Cannot parse \"" + dateString + "\" sampleno " + sampleno + " thetime " + theTime + " , dateString " + dateString);
			System.out.println("ERROR Exception from above is " + e.getMessage());
		}
		return dateString;
	}
	/*
	 * Formats a Timestamp as yyyy-MM-dd HH:mm.
	 */
	public static String shortTimestamp(java.sql.Timestamp ts) {
		// A null ts throws NullPointerException here.
		long theTime = ts.getTime();
		Date sampleDate = new Date(theTime);
		String dateString = sampleDate.toString();
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return new String(dateFormat.format(sampleDate));
		} catch (Exception e) {
			System.out.println("ERROR shortTimestamp: Cannot parse \"" + dateString + "\" ts " + ts + " thetime " + theTime + " , dateString " + dateString);
			System.out.println("ERROR Exception from above is " + e.getMessage());
		}
		return dateString;
	}
	/*
	 * Formats a sample number (minutes since the epoch) as MMM dd, yyyy.
	 */
	public static String samplenoAsDate(int sampleno) {
		long theTime = sampleno * 60000l;
		Date sampleDate = new Date(theTime);
		String dateString = sampleDate.toString();
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
			String ts = new String(dateFormat.format(sampleDate));
			return ts;
		} catch (Exception e) {
			System.out.println("ERROR samplenoAsDatetime: Cannot parse \"" + dateString + "\" sampleno " + sampleno + " thetime " + theTime + " , dateString " + dateString);
			System.out.println("ERROR Exception from above is " + e.getMessage());
		}
		return dateString;
	}
	/*
	 * Formats a sample number (minutes since the epoch) as HH:mm.
	 */
	public static String samplenoAsTime(int sampleno) {
		long theTime = sampleno * 60000l;
		Date sampleDate = new Date(theTime);
		String dateString = sampleDate.toString();
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			String ts = new String(dateFormat.format(sampleDate));
			return ts;
		} catch (Exception e) {
			long lnow = (new Date()).getTime();
			System.out.println("ERROR samplenoAsTime: Cannot parse \"" + dateString + "\" sampleno " + sampleno + " thetime " + theTime + " , lnow " + lnow);
		}
		return dateString;
	}
	public static java.sql.Timestamp getNowAsTimestamp() {
		Date now = new Date();
		java.sql.Timestamp ts = new java.sql.Timestamp(now.getTime());
		return ts;
	}
	public static long getNowAsSampleno() {
		// Integer division truncates to whole minutes, e.g. 119999 ms gives sampleno 1.
		return System.currentTimeMillis()/60000l;
	}
	public static Timestamp convertSamplenoToTimestamp(long minuteTime) {
		// This is the inverse of getNowAsSampleno, apart from the seconds truncated there.
		return new Timestamp(minuteTime*60000l);
	}
	public static Timestamp convertMinuteTimeToTimestamp(long minuteTime) {
		Timestamp ts = new Timestamp(minuteTime*60000l);
		return ts;
	}
	public static long getNow() {
		Date now = new Date();
		return now.getTime();
	}
	public static long longTime(String sTime) {
		long lTime = 0;
		try {
			// Blank or non-numeric text is logged and returns 0. Surrounding whitespace is
			// allowed.
			lTime = Long.parseLong(sTime.trim());
		} catch (NumberFormatException nfe) {
			System.out.println("TimeUtil:longTime for ["+sTime+"] NumberFormatException: " + nfe.getMessage());;
		}
		return lTime;
	}

	public static long convertTimestampToSampleno(Timestamp ts) {
		long r = 0;
		// A null ts gives sampleno 0.
		if (ts != null) r = ts.getTime();
		return r/60000l;
	}
	public static long datetime( java.sql.Timestamp ts) {
		long r = 0;
		if (ts != null) r = ts.getTime();
		return r;
	}
	public static String datetime( long dt) {
		// 0 means unset and yields this placeholder. Other values use Timestamp.toString in the
		// default time zone.
		String r = "0000-00-00 00:00:00";
		if (dt != 0l) {
			r = new java.sql.Timestamp(dt).toString();
		}
		return r;
	}
	public static Timestamp convertLogTimeToTimestamp(String year, String mmdd, String hhmmss) {
		// Epoch 0 is returned unchanged when any part is null or has the wrong length.
		Timestamp ts = new Timestamp(0);
		if (year != null && year.length() == 4 && mmdd != null && mmdd.length() == 4) {
			String MM = mmdd.substring(0,2);
			String DD = mmdd.substring(2,4);
			if (hhmmss != null && hhmmss.length() == 6) {
				String hh = hhmmss.substring(0,2);
				String mm = hhmmss.substring(2,4);
				String ss = hhmmss.substring(4,6);

				Calendar cal = Calendar.getInstance();
				// Calendar months are 0-based, hence the -1. Non-digit text throws
				// NumberFormatException. set leaves MILLISECOND untouched, so the result carries
				// the current millisecond.
				cal.set(new Integer(year).intValue(), new Integer(MM).intValue()-1, new Integer(DD).intValue(),
						new Integer(hh).intValue(), new Integer(mm).intValue(),
						new Integer(ss).intValue());
				ts = new Timestamp(cal.getTimeInMillis());
			}
		}
		return ts;
	}

	public static String convertLogTimeCSV(String year, String mmdd, String hhmmss) {
		String ts = "";
		if (year != null && year.length() == 4 && mmdd != null && mmdd.length() == 4) {
			String MM = mmdd.substring(0,2);
			String DD = mmdd.substring(2,4);
			if (hhmmss != null && hhmmss.length() == 6) {
				String hh = hhmmss.substring(0,2);
				String mm = hhmmss.substring(2,4);
				String ss = hhmmss.substring(4,6);
				// The field order is year, year, MM, DD, hh, mm, ss; the year is deliberately
				// written twice.
				ts = ""+year+","+year+","+MM+","+DD+","+hh+","+mm+","+ss;
			}
		}
		return ts;
	}
	/*
	 * Convert String  yyyy-MM-dd HH:mm:ss.fffffffff   to a Timestamp
	 */
	public static Timestamp convertTimestampString(String sTimestamp) {
		boolean debug = false;
		// Date and time must be separated by one space. Without a time part, dt[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] dt = sTimestamp.split(" ");
		if (debug) System.out.println("dt[0] >"+dt[0]);
		if (debug) System.out.println("dt[1] >"+dt[1]);
		String[] dates = dt[0].split("-");
		if (debug) System.out.println("dates[0] >"+dates[0]);
		if (debug) System.out.println("dates[1] >"+dates[1]);
		if (debug) System.out.println("dates[2] >"+dates[2]);
		int yr = Integer.parseInt(dates[0]);
		int mo = Integer.parseInt(dates[1]) - 1;
		int da = Integer.parseInt(dates[2]);
		String[] times = dt[1].split(":");
		if (debug) System.out.println("times[0] >"+times[0]);
		if (debug) System.out.println("times[1] >"+times[1]);
		if (debug) System.out.println("times[2] >"+times[2]);
		int hh = Integer.parseInt(times[0]);
		int mm = Integer.parseInt(times[1]);
		//skip any ms in times[2]
		int ss = Integer.parseInt(times[2].substring(0,2));

		Calendar cal = Calendar.getInstance();
		// Any fraction in the input is dropped. The current millisecond from getInstance is kept,
		// as set does not clear it.
		cal.set(yr, mo, da, hh, mm, ss);
		return new Timestamp(cal.getTimeInMillis());
	}
	
	/**
	 * Thresholds use ">", so an exact unit drops to the next smaller one. 60000 ms prints "60 S.".
	 * 90061000 ms prints "1 D, 1 H, 1 M, 0 secs.". Sub-second remainders are discarded.
	 */
	public static String daysHoursMinsSecsToString( long elapsed ) {
		StringBuffer sb = new StringBuffer();
		// Milliseconds per unit; 86400000 still fits in int arithmetic.
		long day = 24*60*60*1000;
		long hour = 60*60*1000;
		long min = 60 * 1000;
		
		if (elapsed > day) {
			long days = elapsed / day;
			sb.append("" + days + " D, ");
			elapsed = elapsed - (days*day);
		}
		if (elapsed > hour) {
			long hours = elapsed / hour;
			sb.append("" + hours + " H, ");
			elapsed = elapsed - (hours*hour);
		}
		if (elapsed > min) {
			long mins = elapsed / min;
			sb.append("" + mins + " M, ");
			elapsed = elapsed - (mins*min);
		}
		if (elapsed > 1000) {
			long secs = elapsed / 1000;
			sb.append("" + secs + " S.");
		} else {
			sb.append("0 secs.");
		}
		String ret = sb.toString();
		return ret;
	}
	
}
