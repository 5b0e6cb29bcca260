package torsano.threshold;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import mysql.MysqlConnection;

import torsano.ChildInfo;
import torsano.db.AdjthrSampleRow;
import torsano.db.ThresholdTable;
import torsano.topology.TorsanoTopology;
import util.MonitorLogger;
import util.TimeUtil;

/**
 * The scanner's threshold samples: adjthrsample holds one row per threshold and minute (sampleno,
 * minutes since the epoch); adjthr gives each threshold's template, ping or bandwidth.
 */
public class ThresholdUtil {

    public static final int TPL_BW = 5;     // v1 transmit, v2 receive utilisation
    public static final int TPL_PING = 7;   // v1 response time, v2 > 0 a failed ping
    // v3 > 0 marks a sample that is over its threshold

    static MonitorLogger logger = new MonitorLogger(System.getProperty("java.io.tmpdir"), "ivdashboard_thresholds.log");

    /**
     * @return the newest sample number, or 0 when there are no samples
     */
    public static int getLastSampleno(MysqlConnection conn, int source) {
        int last = 0;
        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT MAX(sampleno) FROM adjthrsample");
            if (rs.next()) {
                last = rs.getInt(1);
            }
            rs.close();
            stmt.close();
        } catch (SQLException se) {
            log("getLastSampleno: SQLException " + se.getMessage());
        }
        return last;
    }

    /**
     * @return threshid ==> {descid, tpl} of every threshold
     */
    static HashMap<Integer, int[]> getThresholds(MysqlConnection conn) {
        HashMap<Integer, int[]> thresholds = new HashMap<Integer, int[]>();
        Hashtable<String, String> table = ThresholdTable.getThreshid2DescidTable(conn, logger);
        for (Map.Entry<String, String> e : table.entrySet()) {
            String[] descidTpl = e.getValue().split(",");
            thresholds.put(Integer.valueOf(e.getKey()), new int[] { Integer.parseInt(descidTpl[0]), Integer.parseInt(descidTpl[1]) });
        }
        return thresholds;
    }

    /**
     * @return the interface IP of the descriptor a threshold is on, or null for another descriptor
     */
    static String getIp(Map<Integer, ChildInfo> children, int descid) {
        ChildInfo ci = children.get(descid);
        return (ci != null && ci.iType == ChildInfo.TYPE_IF) ? ci.ip : null;
    }

    /**
     * The thresholds of one template in the network whose top device is networkDescid, -1 for all
     * networks.
     * @return threshid ==> IP
     */
    static HashMap<Integer, String> getNetworkThreshidsAndIps(TorsanoTopology topo, MysqlConnection conn, int networkDescid, int tpl) {
        HashMap<Integer, String> idIpTable = new HashMap<Integer, String>();
        int networkid = topo.getNetworkidForDescid(networkDescid);
        Hashtable<Integer, ChildInfo> children = topo.getChildInfoTable();
        for (Map.Entry<Integer, int[]> e : getThresholds(conn).entrySet()) {
            int descid = e.getValue()[0];
            if (e.getValue()[1] == tpl && (networkDescid == -1 || topo.getNetworkidForDescid(descid) == networkid)) {
                idIpTable.put(e.getKey(), getIp(children, descid));
            }
        }
        return idIpTable;
    }

    /**
     * @return the samples of one threshold from lastSampleno - limit to lastSampleno, oldest first
     */
    static ArrayList<AdjthrSampleRow> getSamples(MysqlConnection conn, int threshid, int lastSampleno, int limit) {
        ArrayList<AdjthrSampleRow> rows = new ArrayList<AdjthrSampleRow>();
        try {
            PreparedStatement ps = conn.prepareStatement(
                    "SELECT threshid, sampleno, v1, v2, v3 FROM adjthrsample WHERE threshid=? AND sampleno>=? AND sampleno<=? ORDER BY sampleno");
            ps.setInt(1, threshid);
            ps.setInt(2, lastSampleno - limit);
            ps.setInt(3, lastSampleno);
            readRows(ps.executeQuery(), rows);
            ps.close();
        } catch (SQLException se) {
            log("getSamples: SQLException " + se.getMessage());
        }
        return rows;
    }

    static void readRows(ResultSet rs, ArrayList<AdjthrSampleRow> rows) throws SQLException {
        while (rs.next()) {
            rows.add(new AdjthrSampleRow(rs.getInt(1), rs.getLong(2), rs.getFloat(3), rs.getFloat(4), rs.getFloat(5)));
        }
        rs.close();
    }

    static void log(String msg) {
        System.out.println(TimeUtil.getTimeStamp() + " torsano.threshold: " + msg);
    }
}
