package torsano.threshold;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import mysql.MysqlConnection;

import torsano.db.AdjthrSampleRow;
import torsano.topology.TorsanoTopology;

/**
 * Ping thresholds: response times (v1) and failures (v2) per minute.
 */
public class PingThresholdUtil {

    /**
     * @return threshid ==> IP of the ping thresholds in the network whose top device is networkDescid
     */
    public static HashMap<Integer, String> getNetworkPingThreshidsAndIps(TorsanoTopology topo, int source, MysqlConnection conn, int networkDescid) {
        return ThresholdUtil.getNetworkThreshidsAndIps(topo, conn, networkDescid, ThresholdUtil.TPL_PING);
    }

    /**
     * Adds one threshold's samples from the database to the maps; see addResponses for the modes.
     */
    public static void getPingResponsesForDevice(MysqlConnection conn, int source, SortedMap<Integer, Double> values,
            SortedMap<Integer, Integer> failures, int threshid, String ip, int lastSampleno, int limit, String mode) {
        addResponses(ThresholdUtil.getSamples(conn, threshid, lastSampleno, limit), values, failures, threshid, mode);
    }

    /**
     * The same from the minutes held in memory; nothing before the manager exists.
     */
    public static void getPingResponsesForDevice(ThresholdMinuteDataManager tmdm, HashMap<Integer, Double> values,
            int threshid, String ip, int lastSampleno, int limit, String mode) {
        if (tmdm != null) {
            addResponses(tmdm.getSamples(threshid, lastSampleno, limit), values, null, threshid, mode);
        }
    }

    /**
     * Modes: "sum" adds the responses under the threshid; "details" puts each response under its
     * sampleno; "pingmax" keeps the largest response in each sampleno slot that the caller made and
     * counts the failures there; "pingavg" adds the responses in those slots.
     */
    private static void addResponses(List<AdjthrSampleRow> rows, Map<Integer, Double> values, Map<Integer, Integer> failures,
            int threshid, String mode) {
        for (AdjthrSampleRow row : rows) {
            int sampleno = (int) row.sampleno;
            double response = row.v1;
            if (mode.equals("sum")) {
                Double sum = values.get(threshid);
                values.put(threshid, sum == null ? response : sum + response);
            } else if (mode.equals("details")) {
                values.put(sampleno, response);
            } else if (values.containsKey(sampleno) && mode.equals("pingmax")) {
                Double max = values.get(sampleno);
                values.put(sampleno, max == null ? response : Math.max(max, response));
                if (failures != null && row.v2 > 0) {
                    Integer count = failures.get(sampleno);
                    failures.put(sampleno, count == null ? 1 : count + 1);
                }
            } else if (values.containsKey(sampleno) && mode.equals("pingavg")) {
                Double sum = values.get(sampleno);
                values.put(sampleno, sum == null ? response : sum + response);
            }
        }
    }
}
