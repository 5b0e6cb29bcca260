package torsano.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import mysql.MysqlConnection;

import util.MonitorLogger;

public class IfDescTable {
	
	int descid;
	
	/**
	 * Returns every ifdesc row, pinged or not. On any exception the rows read so far are still
	 * returned.
	 */
	public static ArrayList<IfDescRow>getIfdescList(MysqlConnection ivConn, MonitorLogger logger) {
		
		ArrayList<IfDescRow> descs = new ArrayList<IfDescRow>();
		try {
			Statement stmt = ivConn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT descid, ipaddress, macaddress, ifwaspinged FROM ifdesc");
			while (rs.next()) {
				IfDescRow row = new IfDescRow(rs.getInt(1),rs.getString(2),rs.getString(3),rs.getInt(4));
				descs.add(row);
			}
			rs.close();
			stmt.close();
		}
		catch(Exception ex) {
			logger.log("IfDescTable:getIfdescListException " + ex.toString());
		}
		return descs;
	}
	
	/* Returns Hashtable with IP address as the key and value an instance
	 * of IfDescRow
	 */
	public static Hashtable<String, IfDescRow>getIfdescTable(MysqlConnection ivConn, MonitorLogger logger) {
		
		// A row with a null ipaddress is skipped, as Hashtable holds no null key.
		Hashtable<String, IfDescRow> descTable = new Hashtable<String, IfDescRow>();
		try {
			Statement stmt = ivConn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT descid, ipaddress, macaddress, ifwaspinged FROM ifdesc");
			while (rs.next()) {
				String ip = rs.getString(2);
				IfDescRow row = new IfDescRow(rs.getInt(1),ip,rs.getString(3),rs.getInt(4));
				// Rows sharing an IP overwrite each other, so the last one read wins.
				if (ip != null)
					descTable.put(ip, row);
			}
			rs.close();
			stmt.close();
		}
		catch(Exception ex) {
			logger.log("IfDescTable:getIfdescTable Exception " + ex.toString());
		}
		return descTable;
	}
	
	
	/** get the Hashtable whose keys are IP addresses from the host torsano database
	 * and whose values are mac addresses. 
	 */
	public static Hashtable<String, String> getMacsFromHostByIp(MysqlConnection ivConn, MonitorLogger logger) {
		Hashtable <String, String> htIpMac = new Hashtable<String, String>();
		
		try {
			Statement stmt = ivConn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT ipAddress, macAddress from ifdesc WHERE ifwaspinged=1");
			while (rs.next()) {
				// A row with a null ip or mac is skipped, as Hashtable holds no nulls.
				if (rs.getString(1) != null && rs.getString(2) != null)
					htIpMac.put(rs.getString(1), rs.getString(2));
			}
			rs.close();
			stmt.close();
		}
		catch(SQLException se) {
			logger.log("MacTable:getMacsFromHostByIp Exception " + se.toString());
		}
		
		return htIpMac;
		
	}

	/**
	 * Get Hashtable whose keys are Mac addresses and whose values are IP addresses
	 */
	public static Hashtable<String, String> getIpsFromHostByMac(MysqlConnection ivConn, MonitorLogger logger) {
		// Same pinged rows as getMacsFromHostByIp, keyed the other way; macs shared by several IPs
		// keep the last IP read.
		Hashtable <String, String> htIpMac = new Hashtable<String, String>();
		
		try {
			Statement stmt = ivConn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT ipAddress, macAddress from ifdesc WHERE ifwaspinged=1");
			while (rs.next()) {
				if (rs.getString(1) != null && rs.getString(2) != null)
					htIpMac.put(rs.getString(2), rs.getString(1));
			}
			rs.close();
			stmt.close();
		}
		catch(SQLException se) {
			logger.log("MacTable:getIpsFromHostByMac Exception " + se.toString());
		}
		
		return htIpMac;
		
	}
}
