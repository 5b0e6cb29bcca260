package torsano.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import mysql.MysqlConnection;

import util.TimeUtil;

/**
 *  Methods to work with the input Torsano database. 
 *
 */

public class IvDatabase {

	
	/** 
	 *
	 * Get the Torsano database event with the given event id.
	 * 
	 * @param mysqlTorsano an instance of connection to the the Torsano database
	 * 
	 * @param eventId the id of the event to get
	 * 
     * @return An instance of IvEvent containing data for the event found in the
     * database or null if no event found with given event id
     */
	public static IvEvent getEvent(MysqlConnection mysqlTorsano, long eventId) {
		// Stays null both when no row matches and when the query fails. Columns are read by name,
		// so the event table must keep these labels.
		IvEvent event = null;
		try {
			Statement stmt = mysqlTorsano.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * FROM event WHERE eventid="+ eventId);
			if (rs.next()) {
				event = new IvEvent(rs.getInt("EventId"),
						rs.getInt("Descid"), rs.getTimestamp("occurred"),
						rs.getString("ipAddress"), rs.getString("description"),
						rs.getInt("type"), rs.getInt("class"));
			}
			rs.close();
			stmt.close();
		}	
		catch(SQLException se) {
          System.out.println("IvDatabase:getEvent SQLException " +se.toString());
                  
		}
		return event;
	}
	
	/** 
	 *
	 * Get the first event id of the events in this Torsano database
	 * 
	 * @param mysqlTorsano an instance of connection to the the Torsano database
	 * 
     * @return the minimum event id of the events in this database or
     * -1 if none
     */
	public static int getFirstEventId(MysqlConnection mysqlTorsano) {
		// On an empty event table MIN still returns one row holding NULL, which getInt reads as 0,
		// so -1 is returned only when the query throws.
		int id = -1;
		try {
			Statement stmt = mysqlTorsano.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT MIN(eventId) FROM event");
			if (rs.next()) {
				id = rs.getInt(1);
			}
			rs.close();
			stmt.close();
		}	
		catch(SQLException se) {
			System.out.println("IvDatabase:getEvent getFirstEventId " +se.toString());
		}
		return id;
	}
	
	/** 
	 *
	 * Get the last event id of the events in this Torsano database
	 * 
	 * @param mysqlTorsano an instance of connection to the the Torsano database
	 * 
     * @return the maxiumum event id of the events in this database or
     * -1 if none
     */
	public static int getLastEventId(MysqlConnection mysqlTorsano) {
		// As with MIN, an empty table gives 0 here rather than -1.
		int id = -1;
		try {
			Statement stmt = mysqlTorsano.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT MAX(eventId) FROM event");
			if (rs.next()) {
				id = rs.getInt(1);
			}
			rs.close();
			stmt.close();
		}	
		catch(SQLException se) {
			System.out.println("IvDatabase:getEvent getLastEventId " +se.toString());
		}
		return id;
	}
	
	/**
	 * Returns an empty string when the ip has no ifdesc row or the query fails; with several
	 * matching rows only the first is used.
	 */
	public static String getMacFromIp(MysqlConnection mysqlTorsano, String ip) {
		String mac = "";
		try {
			PreparedStatement psEvent = mysqlTorsano.prepareStatement(
					"SELECT macaddress FROM ifdesc WHERE ipaddress=?");
			psEvent.setString(1, ip);
			
			ResultSet rs = psEvent.executeQuery();
			if (rs.next()) {
				mac = rs.getString(1);
			}
			else
				System.out.println("IvDatabase:getMacFromIp failed to get mac for ip [" + ip + "].");

			psEvent.close();
			rs.close();
		}	
		catch(SQLException se) {
	          System.out.println("IvDatabase:getMacFromIp SQLException " + se.toString());
		}
		catch(Exception ex) {
	          System.out.println("IvDatabase:getMacFromIp Exception " + ex.toString());
		}
		return mac;
	}
	
	/**
	 * Get the signature string from an Torsano database.
	 * The signature is a concatenation of the id of the first event,
	 * the timestamp of that event and the event's description.
	 * The parts of the signature are separated by commas.
	 * @param ivConn a connection to the Torsano database
	 * @return the signature or an empty string if it could not be built
	 */
	public static String getDatabaseSignatureFromHost(MysqlConnection ivConn) {
		String signature = "";
		try {
			// The signature is taken from the row with the lowest event id, so it does not change
			// as later events are added.
			long first = getFirstEventId(ivConn);
			
			Statement stmt = ivConn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT occurred, description FROM event " +
					"WHERE eventid=" + first);
			
			if (rs.next()) {
				// Parts are joined with " , " so callers can split on "," and trim. Event 5 gives
				// "5 , <occurred> , <description>".
				signature = "" + first + " , " + rs.getString(1) + " , " + rs.getString(2);
			}
			else {
				System.out.println("IvDatabase:getDatabaseSignatureFromHost failed to get signature for database.  ?? no eventid = " + first);
			}
			rs.close();
			stmt.close();
		}	
		catch(SQLException se) {
          System.out.println("IvDatabase:getDatabaseSignatureFromHost SQLException " + se.toString());
		}

		return signature;
	}

	
	/**
	 * Method to compare database descriptor table and the other 
	 * description tables (ifdesc, portdesc and devicedesc). 
	 * The descriptor table 
	 * should contain one row for each row in the ifdesc, portdesc, and devicedesc
	 * tables.
	 */
	public static String[] validateDescCounts(MysqlConnection ivConn) {
		// On SQL error the result is "error", "-1", "-1" and the counts are not compared.
		String[] result = new String[3];  // ["ok|bad", "size(descriptor)", "size(ifdesc+portdesc+devicedesc)"]
		long ifdescCount=0;
		long portdescCount=0;
		long devicedescCount=0;
		long descriptorCount=0;
		
		try {
			// One Statement serves all four queries; each result set is closed before the next
			// query runs on it.
			Statement stmt = ivConn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT count(*) FROM ifdesc");
			if (rs.next()) {
				ifdescCount = rs.getLong(1);
			}
			else
				System.out.println("IvDatabase:validateDescCounts failed to get ifdesc count ");
			rs.close();
	
			rs = stmt.executeQuery("SELECT count(*) FROM portdesc");
			if (rs.next()) {
				portdescCount = rs.getLong(1);
			}
			else
				System.out.println("IvDatabase:validateDescCounts failed to get portdesc count ");
			rs.close();
	
			rs = stmt.executeQuery("SELECT count(*) FROM devicedesc");
			if (rs.next()) {
				devicedescCount = rs.getLong(1);
			}
			else
				System.out.println("IvDatabase:validateDescCounts failed to get devicedesc count ");
			rs.close();
	
			rs = stmt.executeQuery("SELECT count(*) FROM descriptor");
			if (rs.next()) {
				descriptorCount = rs.getLong(1);
			}
			else
				System.out.println("IvDatabase:validateDescCounts failed to get descriptor count ");
			rs.close();

			stmt.close();
		}
		catch(SQLException se) {
          System.out.println("IvDatabase:getCurrentDatabaseSignature SQLException " + se.toString());
          result[0]="error";
          result[1] = "-1";
          result[2] = "-1";
          return result;
		}
		
		// For example, 10 ifdesc + 20 portdesc + 5 devicedesc rows give 35, and a descriptor count
		// of 35 gives "ok".
		long shouldBe = ifdescCount + portdescCount + devicedescCount;
		result[1] = "" + descriptorCount;
		result[2] = "" + shouldBe;
		if (shouldBe == descriptorCount)
			result[0] = "ok";
		else
			result[0] = "bad";
		
		return result;
	}
	

	
	/**
	 * Build and return a cleaned up version of the Torsano database url
	 * concatenated with the first timestamp in the database. Intended 
	 * to return a string that can be used as the name of a MySql database.
	 * @param url The Torsano database ip address and port number
	 * @param sig signature of Torsano's database (sig string should have 3 parts
	 * separated by commas - a unique integer, timestamp for the unique integer,
	 * and string describing where the timestamp comes from). Timestamp should
	 * be the earliest timestamp in the database.
	 */
	public static String getHostDbNameFromSignature(String url, String sig) {
		// Only parts[1] is used, so a signature with fewer than two comma-separated parts throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = sig.split(",");
		
		// The url is kept whole; for example url "a.b:c" and timestamp "d-e f" end as
		// "a_b_c_d_e_f".
		String sig1 = url + " " + parts[1].trim();
		
		// replace periods, colons, dashes and spaces with underscores
		String sig2 = sig1.replace(".", "_");
		sig1 = sig2.replace(":", "_");
		sig2 = sig1.replace("-", "_");
		sig1 = sig2.replace(" ", "_");
		return sig1;
	}


	
	/**
	 * Extract and return the first timestamp in the string that
	 * should be an Torsano database signature (a string whose parts
	 * are separated by commas).
	 */
	public static Timestamp getFirstTimestampFromSignature(String sig) throws Exception {
		boolean debug = false;
		// Null or very short input is rejected before splitting.
		if ( (sig == null) || (sig.length() < 10)) 
			throw new Exception("invalid signature passed to getFirstTimestampFromSignature()");
		
		if (debug) System.out.println("Sig >" + sig);
		String[] parts = sig.split(",");
		// Exactly three parts are required, so a description that contains a comma makes the
		// signature invalid here.
		if (parts.length != 3)
			throw new Exception("invalid signature passed to getFirstTimestampFromSignature(), parts size " + parts.length);
		
		String sTimestamp = parts[1].trim();
		if (debug) System.out.println("SsTimestampg >" + sTimestamp);
		return TimeUtil.convertTimestampString(sTimestamp);
	}


	/**
	 * Get the Torsano device data from the Torsano database and
	 * replace the device tables of the host database with it.
	 * @return false if a statement failed, leaving the host tables empty or partly copied
	 */
	public static boolean getDeviceDataFromHost(MysqlConnection hostDbConn, MysqlConnection ivConn) {
		boolean debug = false;
		
		int inCount = 0;
		int upCount = 0;
		
		try {
			// Host tables are filled from the ivConn tables of the same name.
			Statement ivStmt = ivConn.createStatement();
			Statement hostStmt = hostDbConn.createStatement();
			
			// All eight tables are emptied before any is refilled, so a failure later on leaves
			// every table not yet copied empty.
			hostStmt.executeUpdate("DELETE FROM desclink");
			hostStmt.executeUpdate("DELETE FROM descriptor");
			hostStmt.executeUpdate("DELETE FROM devicedesc");
			hostStmt.executeUpdate("DELETE FROM ifdesc");
			hostStmt.executeUpdate("DELETE FROM network");
			hostStmt.executeUpdate("DELETE FROM portdesc");
			hostStmt.executeUpdate("DELETE FROM scanrange");
			hostStmt.executeUpdate("DELETE FROM threshold");

			ResultSet rs = ivStmt.executeQuery("SELECT * FROM desclink");
			
			//desclink parent,child,asset
			StringBuffer updateBuffer = new StringBuffer();
			updateBuffer.append("INSERT INTO desclink VALUES ");
			while (rs.next()) {
				inCount++;
				// getInt reads a NULL column as 0, so NULL ids are copied as 0.
				updateBuffer.append( "(" + rs.getInt(1) + "," + rs.getInt(2) + "," + rs.getInt(3) + "),");
			}
			rs.close();
			// Drops the comma after the last value group so the multi-row INSERT is well formed;
			// an empty source table inserts nothing.
			updateBuffer.deleteCharAt(updateBuffer.length()-1);
			if (inCount > 0) upCount = hostStmt.executeUpdate(updateBuffer.toString());
			if (debug) System.out.println("getDeviceDataFromHost desclink inCount = " + inCount + ", upCount = " + upCount);
			
			rs = ivStmt.executeQuery("SELECT descid, networkid, desctype FROM descriptor");
			
			// descriptor descid,networkid,desctype
			updateBuffer = new StringBuffer();
			updateBuffer.append("INSERT INTO descriptor VALUES ");
			inCount = 0;
			upCount = 0;
			while (rs.next()) {
				inCount++;
				// Text columns go through escapeSql because the values are pasted into the SQL
				// string inside single quotes.
				updateBuffer.append( "(" ).append(rs.getInt(1)).append(",").append(rs.getInt(2)).append(",'").append(escapeSql(rs.getString(3))).append("'),");
			}
			rs.close();
			updateBuffer.deleteCharAt(updateBuffer.length()-1);
			if (inCount > 0) upCount = hostStmt.executeUpdate(updateBuffer.toString());
			if (debug) System.out.println("getDeviceDataFromHost descriptor inCount = " + inCount + ", upCount = " + upCount);
			
			rs = ivStmt.executeQuery("SELECT deviceid, descid, name, verified FROM devicedesc");
			
			//devicedesc deviceid,descid,name,verified
			updateBuffer = new StringBuffer();
			// Inserts without a column list rely on the host table having the same columns in the
			// same order as this SELECT.
			updateBuffer.append("INSERT INTO devicedesc VALUES ");
			inCount = 0;
			upCount = 0;
			while (rs.next()) {
				inCount++;
				updateBuffer.append( "(" ).append(rs.getInt(1)).append(",").append(rs.getInt(2)).append(",'").
				append(escapeSql(rs.getString(3))).append("',").append(rs.getInt(4)).append("),");
			}
			rs.close();
			updateBuffer.deleteCharAt(updateBuffer.length()-1);
			if (inCount > 0) upCount = hostStmt.executeUpdate(updateBuffer.toString());		
			if (debug) System.out.println("getDeviceDataFromHost devicedesc inCount = " + inCount + ", upCount = " + upCount);
			
			
			rs = ivStmt.executeQuery("SELECT ifid, descid, ipaddress, macaddress, ifwaspinged FROM ifdesc");
			
			//ifdesc ifid,descid,ipaddress,macaddress,ifwaspinged
			updateBuffer = new StringBuffer();
			updateBuffer.append("INSERT INTO ifdesc VALUES ");
			inCount = 0;
			upCount = 0;
			while (rs.next()) {
				inCount++;
				updateBuffer.append( "(" ).append(rs.getInt(1)).append(",").append(rs.getInt(2)).append(",'").
					append(escapeSql(rs.getString(3))).append("','").append(escapeSql(rs.getString(4))).append("',").
					append(rs.getInt(5)).append("),");
			}
			rs.close();
			updateBuffer.deleteCharAt(updateBuffer.length()-1);
			if (inCount > 0) upCount = hostStmt.executeUpdate(updateBuffer.toString());		
			if (debug) System.out.println("getDeviceDataFromHost ifdesc inCount = " + inCount + ", upCount = " + upCount + " update > " + updateBuffer.toString());

			//network nwid,networkid,name
			rs = ivStmt.executeQuery("SELECT nwid, networkid, name FROM network");
			
			updateBuffer = new StringBuffer();
			// network and scanrange name their columns, so only these columns need to match on the
			// host side.
			updateBuffer.append("INSERT INTO network (nwid, networkid, name) VALUES ");
		
			inCount = 0;
			upCount = 0;
			while (rs.next()) {
				inCount++;
				updateBuffer.append( "(" ).append(rs.getInt(1)).append(",").append(rs.getInt(2)).append(",'").
				append(escapeSql(rs.getString(3))).append("'),");
			}
			rs.close();
			updateBuffer.deleteCharAt(updateBuffer.length()-1);
			if (inCount > 0) upCount = hostStmt.executeUpdate(updateBuffer.toString());	
			if (debug) System.out.println("getDeviceDataFromHost network inCount = " + inCount + ", upCount = " + upCount + " update > " + updateBuffer.toString());
			

			rs = ivStmt.executeQuery("SELECT portid, descid, isUplinkport, portno FROM portdesc");
		
			// portdesc portid,descid,isUplinkPort,portno
			updateBuffer = new StringBuffer();
			updateBuffer.append("INSERT INTO portdesc VALUES ");
			inCount = 0;
			upCount = 0;
			while (rs.next()) {
				inCount++;
				updateBuffer.append( "(" ).append(rs.getInt(1)).append(",").append(rs.getInt(2)).append(",").
				append(rs.getInt(3)).append(",").append(rs.getInt(4)).append("),");
			}
			rs.close();
			updateBuffer.deleteCharAt(updateBuffer.length()-1);
			if (inCount > 0) upCount = hostStmt.executeUpdate(updateBuffer.toString());		
			if (debug) System.out.println("getDeviceDataFromHost portdesc inCount = " + inCount + ", upCount = " + upCount);
			
			rs = ivStmt.executeQuery("SELECT NetworkId, IpAddressFrom, IpAddressTo, TopParent FROM scanrange");
		
			// scanrange NetworkId,IpAddressFrom,IpAddressTo,TopParent
			updateBuffer = new StringBuffer();
			updateBuffer.append("INSERT INTO scanrange (NetworkId, IpAddressFrom, IpAddressTo, TopParent ) VALUES ");
			inCount = 0;
			upCount = 0;
			while (rs.next()) {
				inCount++;
				updateBuffer.append( "(" ).append(rs.getInt(1)).append(",'").append(escapeSql(rs.getString(2))).append("','").
				append(escapeSql(rs.getString(3))).append("','").append(escapeSql(rs.getString(4))).append("'),");
			}
			rs.close();
			updateBuffer.deleteCharAt(updateBuffer.length()-1);
			if (inCount > 0) upCount = hostStmt.executeUpdate(updateBuffer.toString());		
			if (debug) System.out.println("getDeviceDataFromHost scanrange inCount = " + inCount + ", upCount = " + upCount);
			

			rs = ivStmt.executeQuery("SELECT threshid, descid FROM threshold");
			
			// threshold threshid,descid
			updateBuffer = new StringBuffer();
			updateBuffer.append("INSERT INTO threshold VALUES ");
			inCount = 0;
			upCount = 0;
			while (rs.next()) {
				inCount++;
				updateBuffer.append( "(" ).append(rs.getInt(1)).append(",").append(rs.getInt(2)).append("),");
			}
			rs.close();
			updateBuffer.deleteCharAt(updateBuffer.length()-1);
			if (inCount > 0) upCount = hostStmt.executeUpdate(updateBuffer.toString());		
			if (debug) System.out.println("getDeviceDataFromHost threshold inCount = " + inCount + ", upCount = " + upCount);
			
			
			hostStmt.close();
			ivStmt.close();
			return true;
		}
		catch(SQLException se) {
	          System.out.println("IvDatabase:getDeviceDataFromHost SQLException " + se.toString());
	          return false;
		}

	}
	
	/** Escape a value for use inside a quoted MySql string literal; null stays the text null */
	private static String escapeSql(String value) {
		if (value == null)
			return "null";
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * @param ivConn Database connection to the Torsano database
	 * which can be a host database at the pivot monitor site or 
	 * a remote host too.
	 * @return the version number of the database supplied by Torsano
	 * or -1 if the strings table does not exist
	 */
	public static int getDatabaseVersionNumber(MysqlConnection ivConn) {
		// Stays 0 when no strings row has rowindex 19.
		int version = 0;
        

		try {
			Statement stmt = ivConn.createStatement();
			// The version is kept as text in the string column; getInt converts it to a number.
			ResultSet rs = stmt.executeQuery("SELECT string from strings where rowindex=19");

			if (rs.next()) {
				version = rs.getInt(1);
			}

			rs.close();
			stmt.close();
		}	
		catch(SQLException se) {
			if (se.getMessage().equals("Table 'torsano.strings' doesn't exist"))
				version = -1;
			else
				System.out.println("IvDatabase:getVersionNumber SQLException " + se.toString());
		}

		return version;
	}

	
	/**
	 * Method that determines whether the given MySql database carries
	 * the zzmarker table.
	 * @param ivConn Database connection to the database in question
	 * @return true if the database has a zzmarker table containing a row
	 * whose dummy column is 1
	 */
	public static boolean isDatabaseValid(MysqlConnection ivConn) {
		boolean result = false;
        
		try {
			Statement stmt = ivConn.createStatement();
			// Checking the table list first keeps a missing zzmarker table from raising an
			// exception.
			ResultSet rs = stmt.executeQuery("show tables like 'zzmarker' ");
			if (rs.next()) {
				rs.close();
				// Running a second query on the same Statement closes the first result set.
				rs = stmt.executeQuery("select dummy from zzmarker where dummy=1 ");
				if (rs.next()) {
					result = true;
				}
			}
			rs.close();
			stmt.close();
		}	
		catch(SQLException se) {
			if (!se.toString().equals("Table 'torsano.zzmarker' doesn't exist")) {
				System.out.println("IvDatabase:isDatabaseValid SQLException " + se.toString());
			}
		}

		return result;
	}
}
