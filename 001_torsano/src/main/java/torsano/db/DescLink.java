/*
 * Reads the desclink table into a Hashtable that maps each child descriptor id to its parent id,
 * both kept as strings. If a query fails, the error is logged and the rows read so far are
 * returned.
 */
package torsano.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import mysql.MysqlConnection;

import util.MonitorLogger;

public class DescLink {

	
	/** get Hashtable where key = desc id child and value = desc id parent */
	public static Hashtable<String, String>  getChildTable(MysqlConnection ivConn, MonitorLogger logger) {
		Hashtable <String, String> children = new Hashtable<String, String>();
		
		try {
			Statement stmt = ivConn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT parent, child " +
					"FROM desclink "  +  "ORDER BY child");

			
			while (rs.next()) {
				// When a child appears under several parents, only the last row read is kept,
				// since put replaces the earlier value.
				children.put(rs.getString(2), rs.getString(1));
					
			}

			rs.close();
			stmt.close();
		}	
		catch(SQLException se) {
			logger.log("DescLink:getChildTable SQLException " + se.toString());
		}
		
		return children;
	}
}
