/*
 * Checks through desclink whether an interface descriptor shares a parent with a port descriptor
 * that is marked as an uplink port.
 */
package torsano.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mysql.MysqlConnection;

public class DeviceUtil {
	
	public static boolean isIfdescidSwitch(MysqlConnection conn, int childid) {
		boolean result = false;
		
		StringBuilder sql = new StringBuilder();
		sql.append("  select pd.DescId, pd.IsUplinkPort from portdesc as pd, ifdesc as ifd, desclink as dl1, desclink as dl2 ");
		sql.append("  where ifd.descid="); sql.append(childid);
		sql.append("  and ifd.descid=dl1.child  ");
		sql.append("  and pd.descid=dl2.child   ");
		sql.append("  and dl1.parent=dl2.parent ");
		sql.append("  and pd.IsUplinkPort=1     ");
		
		Statement stmt = conn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(sql.toString());
			// Only the presence of a matching row matters, and the selected columns are never
			// read. On a query error the message is printed and false is returned.
			if (rs.next())
				result = true;
			
			rs.close();
			stmt.close();
		}	
		catch(SQLException se) {
			System.out.println("isIfdescidSwitch SqlException: " + se.toString());
		}
		
		return result;
	}
	

}
