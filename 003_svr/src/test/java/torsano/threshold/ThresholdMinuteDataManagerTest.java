package torsano.threshold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.TreeMap;

import mysql.MysqlConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInDatabase;
import torsano.db.IvEvent;
import torsano.topology.TorsanoTopology;
import util.TimeUtil;

/** The threshold package against the stand-in database: six hours of samples ending at its last sample. */
public class ThresholdMinuteDataManagerTest {

    private MysqlConnection ivConn;
    private MysqlConnection dashConn;
    private TorsanoTopology topo = new TorsanoTopology();
    /**
     * The newest sample number at setup, which tearDown uses as the cutoff for deleting rows added
     * by a test.
     */
    private int last;

    @Before
    public void setUp() throws Exception {
        ivConn = StandInDatabase.torsano();
        dashConn = StandInDatabase.ivdashboard();
        topo.scanTopology(ivConn);
        last = ThresholdUtil.getLastSampleno(ivConn, 1);
    }

    @After
    public void tearDown() throws Exception {
        MysqlConnection root = StandInDatabase.connect("torsano", "root", "");
        // Removes only minutes inserted after setup, leaving the fixture's samples in place.
        root.createStatement().executeUpdate("DELETE FROM adjthrsample WHERE sampleno>" + last);
        root.close();
        ivConn.close();
        dashConn.close();
    }

    private ThresholdMinuteDataManager filledManager() throws Exception {
        // Holds 360 samples, which is six hours of minutes.
        ThresholdMinuteDataManager tmdm = new ThresholdMinuteDataManager(360, 14);
        tmdm.fillInitialMinuteData(ivConn, dashConn, topo.getChildInfoTable(), last, 1);
        tmdm.fillInitialStatisticsData(ivConn, dashConn, last);
        return tmdm;
    }

    /**
     * Returns the first column of the first row, so the query must return at least one row.
     */
    private int count(MysqlConnection conn, String sql) throws Exception {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void dashboardTableIsFoundOnceCreated() {
        assertTrue(db.dashboard.DashboardDatabaseFactory.doDashboardTablesExist(dashConn));
    }

    @Test
    public void lastSamplenoIsTheNewestMinute() throws Exception {
        assertEquals(count(ivConn, "SELECT MAX(sampleno) FROM adjthrsample"), last);
        assertTrue(TimeUtil.getNowAsSampleno() - last < 60 * 24);
    }

    @Test
    public void thresholdIdsAndIpsPerNetwork() {
        // Copying into a TreeMap sorts the ids, so toString gives a fixed order to compare
        // against.
        assertEquals("{101=10.1.0.1, 102=10.1.0.20, 103=10.1.0.30, 104=10.1.0.40}",
                new TreeMap<Integer, String>(PingThresholdUtil.getNetworkPingThreshidsAndIps(topo, 1, ivConn, 10)).toString());
        assertEquals("{205=10.2.0.1, 206=10.2.0.60}", new TreeMap<Integer, String>(BwThresholdUtil.getNetworkBwThreshidsAndIps(topo, 1, ivConn, 50)).toString());
        // With -1, ping thresholds from every network are returned: seven in all.
        assertEquals(7, PingThresholdUtil.getNetworkPingThreshidsAndIps(topo, 1, ivConn, -1).size());
    }

    @Test
    public void responsesPerDeviceFromTheDatabaseAndFromMemory() throws Exception {
        TreeMap<Integer, Double> details = new TreeMap<Integer, Double>();
        // The window includes both ends, so 59 samples back from last gives last-59 through last,
        // which is 60 entries.
        PingThresholdUtil.getPingResponsesForDevice(ivConn, 1, details, new TreeMap<Integer, Integer>(), 103, "10.1.0.30", last, 59, "details");
        assertEquals(60, details.size());
        HashMap<Integer, Double> max = new HashMap<Integer, Double>();
        // Seeds key last-1. After the in-memory call, that key must hold the same value the
        // database path read.
        max.put(last - 1, 0.0);
        PingThresholdUtil.getPingResponsesForDevice(filledManager(), max, 103, "10.1.0.30", last, 60, "pingmax");
        assertEquals(details.get(last - 1), max.get(last - 1));
        HashMap<Integer, Double> recv = new HashMap<Integer, Double>();
        HashMap<Integer, Double> xmit = new HashMap<Integer, Double>();
        BwThresholdUtil.getBwForDevice(ivConn, 1, recv, xmit, 201, "10.1.0.1", last, 10, "details");
        assertEquals(recv.keySet(), xmit.keySet());
        // 10 samples back gives 11 entries, with receive and transmit sharing the same keys.
        assertEquals(11, recv.size());
    }

    @Test
    public void managerTakesNewSamplesAndEventsAndDropsOldOnes() throws Exception {
        ThresholdMinuteDataManager tmdm = filledManager();
        // 360 samples for each of 11 threshold series gives 3960 entries.
        assertEquals(360 * 11, tmdm.getTmdmSize());
        assertEquals(last, tmdm.getLastSampleInSamplenolist());
        assertEquals(0, count(dashConn, "SELECT COUNT(*) FROM devicestats WHERE type=1 AND descid=20"));

        MysqlConnection root = StandInDatabase.connect("torsano", "root", "");
        Statement stmt = root.createStatement();
        // two new minutes: office-pc's ping (threshid 102) fails in both
        for (int s = last + 1; s <= last + 2; s++) {
            // Copies every threshold row of minute last to minute s, forcing v2 to 1 for threshid
            // 102.
            stmt.executeUpdate("INSERT INTO adjthrsample SELECT threshid, " + s + ", v1, IF(threshid=102, 1, v2), v3 FROM adjthrsample WHERE sampleno=" + last);
        }
        root.close();
        // Returns the new newest sample number, last+2.
        assertEquals(last + 2, tmdm.checkForNewSamples(ivConn, dashConn, topo.getChildInfoTable(), last, 1));
        // asked again from the same start, the minutes held are not taken twice
        assertEquals(last + 2, tmdm.checkForNewSamples(ivConn, dashConn, topo.getChildInfoTable(), last, 1));
        // The size stays at 360 * 11 because the window slid. 360 samples ending at last+2 start
        // at last-357, so last-358 is gone for threshid 101.
        assertEquals(360 * 11, tmdm.getTmdmSize());
        assertEquals(0, tmdm.getSamples(101, last - 358, 0).size());
        // Each of the two new failing minutes adds one type-1 statistic for descid 20.
        assertEquals(2, count(dashConn, "SELECT COUNT(*) FROM devicestats WHERE type=1 AND descid=20"));

        tmdm.checkEventForNewStatistics(dashConn, 2, new IvEvent(99, 60, TimeUtil.convertSamplenoToTimestamp(last + 2), "10.2.0.60",
                "Device lab-server disconnected", 2, 103));
        tmdm.checkEventForNewStatistics(dashConn, 2, new IvEvent(98, 60, TimeUtil.convertSamplenoToTimestamp(last - 400), "10.2.0.60",
                "Device lab-server disconnected", 2, 103));
        tmdm.checkEventForNewStatistics(dashConn, 2, new IvEvent(97, 60, TimeUtil.convertSamplenoToTimestamp(last), "10.2.0.60", "Scan done", 2, 0));
        // After the three events, two type-2 rows exist for descid 60. Dropping old statistics
        // leaves one, and nothing at or below last+2-360 remains.
        assertEquals(2, count(dashConn, "SELECT COUNT(*) FROM devicestats WHERE descid=60 AND type=2"));
        tmdm.dropOldStatistics(dashConn);
        assertEquals(1, count(dashConn, "SELECT COUNT(*) FROM devicestats WHERE descid=60 AND type=2"));
        assertEquals(0, count(dashConn, "SELECT COUNT(*) FROM devicestats WHERE sampleno<=" + (last + 2 - 360)));
        tmdm.clearListsAndMaps(ivConn);
        // Clearing resets the newest held sample number to 0.
        assertEquals(0, tmdm.getLastSampleInSamplenolist());
    }

    @Test
    public void reportsOnTheSample() throws Exception {
        ThresholdMinuteDataManager tmdm = filledManager();
        String csv = tmdm.outputDataAsCSV(1000, 360, PingThresholdUtil.getNetworkPingThreshidsAndIps(topo, 1, ivConn, 50),
                BwThresholdUtil.getNetworkBwThreshidsAndIps(topo, 1, ivConn, 50));
        String[] lines = csv.split("\r\n");
        // The maps for descid 50 keep five series, giving a header plus 5 * 360 lines. Empty maps
        // output all 11 series.
        assertEquals(1 + 5 * 360, lines.length);
        assertTrue(lines[1].startsWith("10.2.0.1,ping,105,"));
        assertEquals(1 + 11 * 360, tmdm.outputDataAsCSV(1000, 360, new HashMap<Integer, String>(), new HashMap<Integer, String>()).split("\r\n").length);

        // 36 periods of 10 samples cover 360 minutes, so the output is a header plus 36 rows.
        String[] byTime = tmdm.getStatisticsTypeSummaryByTime(dashConn, 36, 10, topo.getParentInfoTable()).split("\r\n");
        assertEquals(37, byTime.length);
        assertEquals("period,time,time2,fail,disc,conn,move,ping,bw,change", byTime[0]);
        // The last period, number 35, starts at last-9 and covers last-9 through last.
        assertTrue(byTime[36].startsWith("35," + (last - 9) + ","));
        // the printer and the laptop fail their pings in the last 20 minutes
        assertTrue(byTime[36].matches("35,\\d+,\\d\\d:\\d\\d,2,\\d+,\\d+,\\d+,\\d+,\\d+,\\d+"));

        // Counts per device for network 1, type 1, across hours h6 to h1. The printer's and the
        // laptop's 20 failures all fall in h1.
        String byDevice = tmdm.outputStatisticsAsCSV(dashConn, topo.getParentInfoTable(), 1, 1, "", "DetailsByDevice");
        assertEquals("IP ,name ,h6 ,h5 ,h4 ,h3 ,h2 ,h1 ,total\r\n10.1.0.30,printer,0,0,0,0,0,20,20\r\n10.1.0.40,laptop,0,0,0,0,0,20,20\r\n", byDevice);
        // Network 2 has no type-1 statistics, so the CSV is the empty string, with no header line
        // either.
        assertEquals("", tmdm.outputStatisticsAsCSV(dashConn, topo.getParentInfoTable(), 2, 1, "", "DetailsByDevice"));
        assertTrue(tmdm.outputStatisticsAsCSV(dashConn, topo.getParentInfoTable(), -1, 4, "", "DetailsByDevice").contains("10.2.0.70,lab-sensor,0,1,0,0,0,0,1"));
    }
}
