package torsano.threshold;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mysql.MysqlConnection;

import torsano.db.AdjthrSampleRow;
import torsano.topology.TorsanoTopology;

/**
 * Bandwidth thresholds: transmit (v1) and receive (v2) utilisation per minute.
 */
public class BwThresholdUtil {

    /**
     * @return threshid ==> IP of the bandwidth thresholds in the network whose top device is networkDescid
     */
    public static HashMap<Integer, String> getNetworkBwThreshidsAndIps(TorsanoTopology topo, int source, MysqlConnection conn, int networkDescid) {
        return ThresholdUtil.getNetworkThreshidsAndIps(topo, conn, networkDescid, ThresholdUtil.TPL_BW);
    }

    public static void printIdIpTable(HashMap<Integer, String> idIpTable) {
        for (Map.Entry<Integer, String> e : idIpTable.entrySet()) {
            System.out.println("  threshid " + e.getKey() + " ==> " + e.getValue());
        }
    }

    /**
     * Adds one threshold's samples from the database to the maps; see addBw for the modes.
     */
    public static void getBwForDevice(MysqlConnection conn, int source, HashMap<Integer, Double> recv, HashMap<Integer, Double> xmit,
            int threshid, String ip, int lastSampleno, int limit, String mode) {
        addBw(ThresholdUtil.getSamples(conn, threshid, lastSampleno, limit), recv, xmit, threshid, mode);
    }

    /**
     * The same from the minutes held in memory; nothing before the manager exists.
     */
    public static void getBwForDevice(ThresholdMinuteDataManager tmdm, HashMap<Integer, Double> recv, HashMap<Integer, Double> xmit,
            int threshid, String ip, int lastSampleno, int limit, String mode) {
        if (tmdm != null) {
            addBw(tmdm.getSamples(threshid, lastSampleno, limit), recv, xmit, threshid, mode);
        }
    }

    /**
     * Modes: "samplemax" keeps the largest value in each sampleno slot that the caller made;
     * "devicemax" keeps the threshold's peak under its threshid; "details" puts each value under
     * its sampleno, in both maps.
     */
    private static void addBw(List<AdjthrSampleRow> rows, Map<Integer, Double> recv, Map<Integer, Double> xmit, int threshid, String mode) {
        for (AdjthrSampleRow row : rows) {
            int sampleno = (int) row.sampleno;
            double r = row.v2;
            double x = row.v1;
            if (mode.equals("samplemax")) {
                if (recv.get(sampleno) != null) {
                    recv.put(sampleno, Math.max(recv.get(sampleno), r));
                }
                if (xmit.get(sampleno) != null) {
                    xmit.put(sampleno, Math.max(xmit.get(sampleno), x));
                }
            } else if (mode.equals("devicemax")) {
                Double maxR = recv.get(threshid);
                Double maxX = xmit.get(threshid);
                recv.put(threshid, maxR == null ? r : Math.max(maxR, r));
                xmit.put(threshid, maxX == null ? x : Math.max(maxX, x));
            } else if (mode.equals("details")) {
                recv.put(sampleno, r);
                xmit.put(sampleno, x);
            }
        }
    }
}
