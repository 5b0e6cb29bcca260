/*
 * Joins threshold with adjthr to map each threshold id to one string holding its descriptor id and
 * tpl value, separated by a comma.
 */
package torsano.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import mysql.MysqlConnection;

import util.MonitorLogger;

public class ThresholdTable {
	
	public static Hashtable<String, String> getThreshid2DescidTable(MysqlConnection ivDbConn, MonitorLogger logger) {
		
		Hashtable<String, String>table = new Hashtable<String, String>();
		
		try {
			Statement stmt = ivDbConn.createStatement();
			ResultSet rs = stmt.executeQuery(
								"select t.threshid, t.descid, adj.tpl from threshold as t, adjthr as adj WHERE t.threshid=adj.threshid");
			while(rs.next()) {
				String tid = rs.getString(1);
				String did = rs.getString(2);
				String tpl = rs.getString(3);
				// For example, threshid 7 with descid 12 and tpl 3 stores key "7" with value
				// "12,3". A later row with the same threshid replaces that value, and a null tpl
				// becomes the text null.
				table.put(tid, did + "," + tpl);
			}
				
			rs.close();
			stmt.close();
		}
		catch(SQLException se) {
			 logger.log("ThresholdTable:getThreshid2DescidTable SQLException " + se.toString());
		}
		
		return table; 
	}
}
