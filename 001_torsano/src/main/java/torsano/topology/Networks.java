/*
 * Reads, in one query, each pinged interface joined through desclink to its parent device
 * description. It maps each parent descid to a state code of 0, 1, 10 or 11, built from the
 * device's verified flag and the interface's pingtime. On a SQL error the error is printed and
 * whatever was collected so far is returned.
 */
package torsano.topology;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import mysql.MysqlConnection;

import util.TimeUtil;

public class Networks {
	private void log2(String message) {
		System.out.println("Networks: " + message);
	}

	public HashMap<Integer, Integer> getConnectionVerifiedStateForAllDevices(MysqlConnection conn) {
		boolean debugCS = false;

		HashMap<Integer, Integer> descidStates = new HashMap<Integer, Integer>();  // descid (parent)==> state
		try {
			Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT link.parent, dd.verified, i.pingtime from ifdesc as i, devicedesc as dd, desclink as link where i.descid = link.child AND link.parent=dd.descid and i.ifwaspinged=1 ");
            // The literal 00 is the int 0. The tens digit is 1 when verified equals 1, and the
            // units digit is 1 when pingtime is 0, so verified 1 with pingtime 0 gives 11, and
            // verified 0 with pingtime 25 gives 0.
            int uDisc_state = 00;
            int uConn_state = 01;
            int vDisc_state = 10;
            int vConn_state = 11;

            while (rs.next() ) {
            	int descid = rs.getInt("parent");
            	int verified = rs.getInt("verified");
            	long ping = rs.getLong("pingtime");
            	int state = 0;
            	if (verified!=1) { 
            		if (ping==0) state = uConn_state; else state = uDisc_state;
            	} else {
            		if (ping==0) state = vConn_state; else state = vDisc_state;
            	} 				

            	if (debugCS)log2("DEBUG CS descid " + descid + " state " + state);
            	// A parent with several pinged child interfaces keeps the state from the last row
            	// the result set returns, since put overwrites earlier entries.
            	descidStates.put(descid, state);
            }
            rs.close();
            stmt.close();
        } catch (SQLException se) {
        	System.out.println(TimeUtil.getTimeStamp() + "  TorsanoInfo:  SQLException: " + se.getMessage());
        } 	

		return descidStates;
	}
}
