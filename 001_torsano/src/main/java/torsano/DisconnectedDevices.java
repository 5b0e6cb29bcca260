/*
 * Reports devices whose pinged interfaces have a recorded disconnect event, using MySQL temporary
 * tables on the given connection. Both methods rebuild the same two tables. One lists every pinged
 * interface with its parent device and name; the other holds each device's latest class 103 event
 * mentioning disconnected and its age in days. The methods then join the tables on the device and
 * sort by that age; one renders the rows as XML, CSV or HTML text, and the other returns
 * DisconnectedDeviceInfo objects, and each can restrict rows to a list of device ids.
 */
package torsano;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import mysql.MysqlConnection;

import util.HtmlUtil;

public class DisconnectedDevices {

    /**
     * 
     * @param conn
     * @param networkDevids
     * @param type
     * @param getAll
     * @return String of disconnected devices in the format based on 'type'
     */
        public static String getDisconnected(MysqlConnection conn, ArrayList<Integer> networkDevids, String type, Boolean getAll) {
        StringBuilder sb = new StringBuilder();
        StringBuilder r = new StringBuilder();
        int count = 0;
        try {
            // Only csv and html get a header row. xml output is a bare sequence of device elements
            // with no enclosing root, and any other type returns an empty string.
            if(type.equals("csv") || type.equals("html")) {
                sb.append("IP Address, Name, Time Disconnected, Disconnected Days\r\n");
            }
            Statement stmt = conn.createStatement();
            // Temporary tables last for the MySQL session, so they are dropped first to let the
            // method run again on the same connection.
            stmt.executeUpdate("DROP TEMPORARY TABLE IF EXISTS disconnected");
            stmt.executeUpdate("DROP TEMPORARY TABLE IF EXISTS lastevents ");
            stmt.executeUpdate("CREATE TEMPORARY TABLE disconnected ( parent INT(10) NOT NULL, ipaddress VARCHAR(16) NOT NULL, name VARCHAR(255) NOT NULL DEFAULT 'no name' ) ");
            stmt.executeUpdate("CREATE TEMPORARY TABLE lastevents ( parent INT(10) NOT NULL, occurred datetime NOT NULL, gap INT(10), description VARCHAR(255) ) ");
            // Keeps every interface that was pinged and has a positive ping time, paired through
            // desclink with its parent device's descid and name.
            stmt.executeUpdate("INSERT INTO disconnected SELECT dl.parent, i.IpAddress, d.name from ifdesc as i , devicedesc as d, desclink as dl where i.IfWasPinged=1 and i.pingtime > 0 and i.descid = dl.child and dl.parent = d.descid order by i.IpAddress ");
            // Keeps the newest matching event for each descid, with its age as a whole-day
            // difference; an event on the previous calendar day gives gap 1 regardless of the
            // hour.
            stmt.executeUpdate("INSERT INTO lastevents select e.DescId, max(e.occurred), TO_DAYS(now() ) - TO_DAYS( max(e.occurred)), e.description from event as e where e.class=103 and e.description like '%disconnected%' group by descid ");
            // Devices with no such event drop out of the join, and rows come back with the
            // smallest gap, the most recent disconnect, first.
            ResultSet rs = stmt.executeQuery("select d.ipaddress, d.name, e.occurred, e.gap, d.parent from disconnected as d, lastevents as e where d.parent = e.parent ORDER by e.gap ");
            while (rs.next()) {
                String ip = rs.getString(1);
                String name = rs.getString(2);
                String time = rs.getString(3);
                String gap = rs.getString(4);
                Integer descid = rs.getInt(5);
                // With getAll true the id list is ignored; otherwise only parents in networkDevids
                // are kept. getAll must not be null, since comparing it with false unboxes it.
                if (getAll==false && networkDevids.contains(descid)==false) {
                    continue;
                } 
                if(type.equals("xml")) {
                    sb.append("   <device ip=\"");
                    // Only the XML branch escapes ip and name; the CSV and HTML lines write them
                    // raw, so a comma in a name splits that field.
                    sb.append(HtmlUtil.escapeMarkup(ip));
                    sb.append("\" name=\"");
                    sb.append(HtmlUtil.escapeMarkup(name));
                    sb.append("\" time=\"");
                    sb.append(time);
                    sb.append("\" days=\"");
                    sb.append(gap);
                    sb.append("\" />\r\n");
                }
                else if(type.equals("csv") || type.equals("html")) {
                    sb.append(ip);
                    sb.append(", ");
                    sb.append(name);
                    sb.append(", ");
                    sb.append(time);
                    sb.append(", ");
                    sb.append(gap);
                    sb.append("\r\n");
                }
                count++;
            }
            rs.close();
            stmt.close();
        } catch (SQLException ex) {
            // A database error is only printed, and the rows appended before it are still
            // returned.
            System.out.println("getDisconnected SQLException " + ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * 
     * @param conn
     * @param networkDevids
     * @param getAll
     * @return  list of disconnected devices
     */
    public static ArrayList<DisconnectedDeviceInfo> getDisconnected(MysqlConnection conn, ArrayList<Integer> networkDevids, Boolean getAll) {
        ArrayList<DisconnectedDeviceInfo> list = new ArrayList<DisconnectedDeviceInfo>();
        try {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("DROP TEMPORARY TABLE IF EXISTS disconnected");
            stmt.executeUpdate("DROP TEMPORARY TABLE IF EXISTS lastevents ");
            stmt.executeUpdate("CREATE TEMPORARY TABLE disconnected ( parent INT(10) NOT NULL, ipaddress VARCHAR(16) NOT NULL, name VARCHAR(255) NOT NULL DEFAULT 'no name' ) ");
            stmt.executeUpdate("CREATE TEMPORARY TABLE lastevents ( parent INT(10) NOT NULL, occurred datetime NOT NULL, gap INT(10), description VARCHAR(255) ) ");
            stmt.executeUpdate("INSERT INTO disconnected SELECT dl.parent, i.IpAddress, d.name from ifdesc as i , devicedesc as d, desclink as dl where i.IfWasPinged=1 and i.pingtime > 0 and i.descid = dl.child and dl.parent = d.descid order by i.IpAddress ");
            stmt.executeUpdate("INSERT INTO lastevents select e.DescId, max(e.occurred), TO_DAYS(now() ) - TO_DAYS( max(e.occurred)), e.description from event as e where e.class=103 and e.description like '%disconnected%' group by descid ");
            ResultSet rs = stmt.executeQuery("select d.ipaddress, d.name, e.occurred, e.gap, d.parent from disconnected as d, lastevents as e where d.parent = e.parent ORDER by e.gap ");
            while (rs.next()) {
                // Filtering happens before the other columns are read and follows the same rules
                // as the text version.
                Integer descid = rs.getInt(5);
                if (getAll==false && networkDevids.contains(descid)==false) {
                    continue;
                }
                String ip = rs.getString(1);
                String name = rs.getString(2);
                String time = rs.getString(3);
                // gap is read as an int here, while the text version prints it as the driver
                // returns it.
                int gap = rs.getInt(4);

                DisconnectedDeviceInfo info = new DisconnectedDeviceInfo(rs.getInt(5), ip, name, time, gap);
                list.add(info);
            }
            rs.close();
            stmt.close();
        } catch (SQLException ex) {
            // On a database error the rows collected so far are returned.
            System.out.println("getDisconnected SQLException " + ex.getMessage());
        }
        return list;
    }
}
