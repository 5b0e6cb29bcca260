package torsano.threshold;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import mysql.MysqlConnection;
import mysql.WbcSqlConnection;

import torsano.ChildInfo;
import torsano.ParentInfo;
import torsano.db.AdjthrSampleRow;
import torsano.db.IvEvent;
import util.TimeUtil;

/**
 * Keeps the last maxSamples minutes of threshold samples in memory and the device statistics of
 * those minutes in the ivdashboard table devicestats (descid of the device, sampleno, type, nwid,
 * value = occurrences). Statistics types: 1 ping failure, 2 disconnect, 3 connect, 4 move, 5 ping
 * over threshold, 6 bandwidth over threshold, 7 IP/MAC change. The background thread writes and
 * the servlets read at the same time, so every public method is synchronized.
 */
public class ThresholdMinuteDataManager {

    private int maxSamples;
    private int initialSize;
    private TreeMap<Integer, HashMap<Integer, AdjthrSampleRow>> minutes = new TreeMap<Integer, HashMap<Integer, AdjthrSampleRow>>(); // sampleno ==> threshid ==> row
    private HashMap<Integer, int[]> thresholds = new HashMap<Integer, int[]>();   // threshid ==> {descid, tpl}
    private Map<Integer, ChildInfo> children = new Hashtable<Integer, ChildInfo>();

    private static final String[] STAT_COLUMNS = { "fail", "disc", "conn", "move", "ping", "bw", "change" };

    public ThresholdMinuteDataManager(int maxSamples, int initialSize) {
        this.maxSamples = maxSamples;
        this.initialSize = initialSize;
    }

    /**
     * @return the number of sample rows held
     */
    public synchronized int getTmdmSize() {
        int size = 0;
        for (HashMap<Integer, AdjthrSampleRow> minute : minutes.values()) {
            size += minute.size();
        }
        return size;
    }

    /**
     * Loads the thresholds and the samples of the maxSamples minutes ending at lastKnownSample.
     */
    public synchronized void fillInitialMinuteData(MysqlConnection ivConn, MysqlConnection dashboardConn, Map<Integer, ChildInfo> childInfoTable,
            int lastKnownSample, int source) throws SQLException {
        clearListsAndMaps(ivConn);
        addSamples(ivConn, childInfoTable, lastKnownSample - maxSamples, lastKnownSample);
    }

    /**
     * Rebuilds devicestats for the minutes held: the threshold statistics from the samples, the
     * others from the events of those minutes.
     */
    public synchronized void fillInitialStatisticsData(MysqlConnection ivConn, MysqlConnection dashboardConn, int lastKnownSample) throws SQLException {
        Statement stmt = dashboardConn.createStatement();
        stmt.executeUpdate("DELETE FROM devicestats");
        stmt.close();
        for (HashMap<Integer, AdjthrSampleRow> minute : minutes.values()) {
            writeSampleStatistics(dashboardConn, minute.values());
        }
        PreparedStatement ps = ivConn.prepareStatement("SELECT e.eventid, e.descid, e.occurred, e.ipaddress, e.description, e.type, e.class, dd.NetworkId"
                + " FROM event as e, descriptor as dd WHERE e.descid>3 AND e.descid=dd.descid AND e.occurred>?");
        ps.setTimestamp(1, TimeUtil.convertSamplenoToTimestamp(lastKnownSample - maxSamples));
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            IvEvent event = new IvEvent(rs.getInt(1), rs.getInt(2), rs.getTimestamp(3), rs.getString(4), rs.getString(5), rs.getInt(6), rs.getInt(7));
            checkEventForNewStatistics(dashboardConn, rs.getInt(8), event);
        }
        rs.close();
        ps.close();
    }

    /**
     * Adds the minutes after the newest one held, drops those older than maxSamples and writes
     * their statistics.
     * @return the newest sample number held
     */
    public synchronized int checkForNewSamples(MysqlConnection ivConn, MysqlConnection dashboardConn, Map<Integer, ChildInfo> childInfoTable,
            int lastSampleRetrieved, int source) {
        int from = Math.max(lastSampleRetrieved, getLastSampleInSamplenolist());
        try {
            ArrayList<AdjthrSampleRow> rows = addSamples(ivConn, childInfoTable, from, Integer.MAX_VALUE);
            writeSampleStatistics(dashboardConn, rows);
        } catch (SQLException se) {
            ThresholdUtil.log("checkForNewSamples: SQLException " + se.getMessage());
        }
        return getLastSampleInSamplenolist();
    }

    /**
     * Reads the thresholds and the samples with from < sampleno <= to, and keeps the newest maxSamples minutes.
     * @return the rows read
     */
    private ArrayList<AdjthrSampleRow> addSamples(MysqlConnection ivConn, Map<Integer, ChildInfo> childInfoTable, int from, int to) throws SQLException {
        children = childInfoTable;
        thresholds = ThresholdUtil.getThresholds(ivConn);
        ArrayList<AdjthrSampleRow> rows = new ArrayList<AdjthrSampleRow>();
        PreparedStatement ps = ivConn.prepareStatement("SELECT threshid, sampleno, v1, v2, v3 FROM adjthrsample WHERE sampleno>? AND sampleno<=? ORDER BY sampleno");
        ps.setInt(1, from);
        ps.setInt(2, to);
        ThresholdUtil.readRows(ps.executeQuery(), rows);
        ps.close();
        for (AdjthrSampleRow row : rows) {
            HashMap<Integer, AdjthrSampleRow> minute = minutes.get((int) row.sampleno);
            if (minute == null) {
                minute = new HashMap<Integer, AdjthrSampleRow>(initialSize);
                minutes.put((int) row.sampleno, minute);
            }
            minute.put(row.threshid, row);
        }
        while (!minutes.isEmpty() && minutes.firstKey() <= minutes.lastKey() - maxSamples) {
            minutes.pollFirstEntry();
        }
        return rows;
    }

    /**
     * Ping failures (1), pings over threshold (5) and bandwidth over threshold (6), counted for
     * the device that holds the threshold's interface.
     */
    private void writeSampleStatistics(MysqlConnection dashboardConn, Iterable<AdjthrSampleRow> rows) {
        for (AdjthrSampleRow row : rows) {
            int[] descidTpl = thresholds.get(row.threshid);
            ChildInfo ci = descidTpl == null ? null : children.get(descidTpl[0]);
            if (ci == null) {
                continue;
            }
            int device = ci.iType == ChildInfo.TYPE_DEVICE ? ci.descid : ci.parent;
            if (descidTpl[1] == ThresholdUtil.TPL_PING && row.v2 > 0) {
                addStatistic(dashboardConn, device, (int) row.sampleno, 1, ci.networkid);
            }
            if (row.v3 > 0) {
                addStatistic(dashboardConn, device, (int) row.sampleno, descidTpl[1] == ThresholdUtil.TPL_PING ? 5 : 6, ci.networkid);
            }
        }
    }

    /**
     * Event classes that are statistics: 103 with "disconnected" a disconnect, 1 a new or
     * connected device, 6 a move, 7 an IP/MAC change.
     */
    public synchronized void checkEventForNewStatistics(MysqlConnection dashboardConn, int networkid, IvEvent event) {
        int type = 0;
        if (event.classtype == 103 && event.description.contains("disconnected")) {
            type = 2;
        } else if (event.classtype == 1) {
            type = 3;
        } else if (event.classtype == 6) {
            type = 4;
        } else if (event.classtype == 7) {
            type = 7;
        }
        if (type > 0) {
            addStatistic(dashboardConn, event.descid, (int) TimeUtil.convertTimestampToSampleno(event.occurred), type, networkid);
        }
    }

    private void addStatistic(MysqlConnection dashboardConn, int descid, int sampleno, int type, int nwid) {
        try {
            PreparedStatement ps = dashboardConn.prepareStatement(
                    "INSERT INTO devicestats (descid, sampleno, type, nwid, value) VALUES (?, ?, ?, ?, 1) ON DUPLICATE KEY UPDATE value=value+1");
            ps.setInt(1, descid);
            ps.setInt(2, sampleno);
            ps.setInt(3, type);
            ps.setInt(4, nwid);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException se) {
            ThresholdUtil.log("addStatistic: SQLException " + se.getMessage());
        }
    }

    /**
     * Drops the statistics of the minutes before the maxSamples newest.
     */
    public synchronized void dropOldStatistics(MysqlConnection dashboardConn) {
        try {
            PreparedStatement ps = dashboardConn.prepareStatement("DELETE FROM devicestats WHERE sampleno<=?");
            ps.setInt(1, getLastSampleInSamplenolist() - maxSamples);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException se) {
            ThresholdUtil.log("dropOldStatistics: SQLException " + se.getMessage());
        }
    }

    public synchronized void clearListsAndMaps(MysqlConnection ivConn) {
        minutes.clear();
        thresholds.clear();
    }

    /**
     * @return the newest sample number held, 0 when none is
     */
    public synchronized int getLastSampleInSamplenolist() {
        return minutes.isEmpty() ? 0 : minutes.lastKey();
    }

    /**
     * @return the samples held of one threshold from lastSampleno - limit to lastSampleno, oldest first
     */
    synchronized ArrayList<AdjthrSampleRow> getSamples(int threshid, int lastSampleno, int limit) {
        ArrayList<AdjthrSampleRow> rows = new ArrayList<AdjthrSampleRow>();
        for (HashMap<Integer, AdjthrSampleRow> minute : minutes.subMap(lastSampleno - limit, true, lastSampleno, true).values()) {
            if (minute.containsKey(threshid)) {
                rows.add(minute.get(threshid));
            }
        }
        return rows;
    }

    /**
     * One line per threshold and minute, the newest maxSamples minutes of at most maxThresholds
     * thresholds. Empty id-to-IP tables mean all thresholds, with the IPs of their interfaces.
     */
    public synchronized String outputDataAsCSV(int maxThresholds, int maxSamples, HashMap<Integer, String> pingIdIpTable, HashMap<Integer, String> bwIdIpTable) {
        boolean all = pingIdIpTable.isEmpty() && bwIdIpTable.isEmpty();
        TreeMap<Integer, String> selected = new TreeMap<Integer, String>();   // threshid ==> IP
        for (Map.Entry<Integer, int[]> e : thresholds.entrySet()) {
            HashMap<Integer, String> idIpTable = e.getValue()[1] == ThresholdUtil.TPL_PING ? pingIdIpTable : bwIdIpTable;
            if (all || idIpTable.containsKey(e.getKey())) {
                selected.put(e.getKey(), all ? ThresholdUtil.getIp(children, e.getValue()[0]) : idIpTable.get(e.getKey()));
            }
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (Map.Entry<Integer, String> e : selected.entrySet()) {
            if (count++ >= maxThresholds) {
                break;
            }
            boolean ping = thresholds.get(e.getKey())[1] == ThresholdUtil.TPL_PING;
            for (AdjthrSampleRow row : getSamples(e.getKey(), getLastSampleInSamplenolist(), maxSamples - 1)) {
                sb.append(e.getValue()).append(',').append(ping ? "ping" : "bandwidth").append(',').append(row.threshid).append(',')
                  .append(TimeUtil.samplenoAsDatetime((int) row.sampleno)).append(',').append(row.v1).append(',').append(row.v2).append(',')
                  .append(row.v3 > 0 ? 1 : 0).append("\r\n");
            }
        }
        if (sb.length() == 0) {
            return "";
        }
        return "IP,Type,Threshold,Time,Response or Transmit,Failure or Receive,Over Threshold\r\n" + sb;
    }

    /**
     * The devices counted in each period and statistics type, for the devices of piTable:
     * period, time (first sampleno), time2 (its clock time), then types 1 to 7.
     */
    public synchronized String getStatisticsTypeSummaryByTime(WbcSqlConnection dashConn, int periods, int minutesPerPeriod,
            Hashtable<Integer, ParentInfo> piTable) throws SQLException {
        int first = getLastSampleInSamplenolist() - periods * minutesPerPeriod + 1;
        HashMap<Integer, HashSet<Integer>> devices = new HashMap<Integer, HashSet<Integer>>();   // period * 8 + type ==> descids
        PreparedStatement ps = dashConn.prepareStatement("SELECT descid, sampleno, type FROM devicestats WHERE sampleno>=?");
        ps.setInt(1, first);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            if (piTable.containsKey(rs.getInt(1))) {
                int period = (rs.getInt(2) - first) / minutesPerPeriod;
                int key = period * 8 + rs.getInt(3);
                HashSet<Integer> set = devices.get(key);
                if (set == null) {
                    set = new HashSet<Integer>();
                    devices.put(key, set);
                }
                set.add(rs.getInt(1));
            }
        }
        rs.close();
        ps.close();
        StringBuilder sb = new StringBuilder("period,time,time2");
        for (String column : STAT_COLUMNS) {
            sb.append(',').append(column);
        }
        sb.append("\r\n");
        for (int period = 0; period < periods; period++) {
            int start = first + period * minutesPerPeriod;
            sb.append(period).append(',').append(start).append(',').append(TimeUtil.samplenoAsTime(start));
            for (int type = 1; type <= STAT_COLUMNS.length; type++) {
                HashSet<Integer> set = devices.get(period * 8 + type);
                sb.append(',').append(set == null ? 0 : set.size());
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * The devices with statistics of one type in the last six hours, with the occurrences per
     * hour (h1 the newest) and in all; networkid -1 for all networks. "" when there are none.
     */
    public synchronized String outputStatisticsAsCSV(WbcSqlConnection dashConn, Hashtable<Integer, ParentInfo> piTable, int networkid, int type,
            String unused, String reportType) {
        int last = getLastSampleInSamplenolist();
        TreeMap<Integer, int[]> hours = new TreeMap<Integer, int[]>();   // descid ==> h1..h6
        try {
            PreparedStatement ps = dashConn.prepareStatement("SELECT descid, sampleno, value FROM devicestats WHERE type=? AND (nwid=? OR ?=-1)");
            ps.setInt(1, type);
            ps.setInt(2, networkid);
            ps.setInt(3, networkid);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                int hour = (last - rs.getInt(2)) / 60;
                if (hour >= 0 && hour < 6 && piTable.containsKey(rs.getInt(1))) {
                    int[] counts = hours.get(rs.getInt(1));
                    if (counts == null) {
                        counts = new int[6];
                        hours.put(rs.getInt(1), counts);
                    }
                    counts[hour] += rs.getInt(3);
                }
            }
            rs.close();
            ps.close();
        } catch (SQLException se) {
            ThresholdUtil.log("outputStatisticsAsCSV: SQLException " + se.getMessage());
        }
        if (hours.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("IP ,name ,h6 ,h5 ,h4 ,h3 ,h2 ,h1 ,total\r\n");
        for (Map.Entry<Integer, int[]> e : hours.entrySet()) {
            ParentInfo pi = piTable.get(e.getKey());
            sb.append(pi.ip).append(',').append(pi.name.replace(',', ' '));
            int total = 0;
            for (int hour = 5; hour >= 0; hour--) {
                sb.append(',').append(e.getValue()[hour]);
                total += e.getValue()[hour];
            }
            sb.append(',').append(total).append("\r\n");
        }
        return sb.toString();
    }
}
