package db.torsano;

import torsano.threshold.PingThresholdUtil;
import torsano.threshold.ThresholdMinuteDataManager;
import torsano.threshold.ThresholdUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import mysql.MysqlConnection;

import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import util.DecimalFormatWbc;
import util.MonitorLogger;
import util.XmlUtil;

/**
 * Builds ping and threshold-sample datasets, either as elements appended to the response
 * document's root or as JFreeChart time series. Sample numbers are minute counts throughout.
 */
public class ThrSamplePingDatasets {
	
	/**
	 * Measurement type codes. getXmlMeanMinMax accepts only TYPE_PING_RESPONSE through TYPE_RECV.
	 */
	static public int TYPE_PING = 1;
	static public int TYPE_BW = 2;
	static public int TYPE_PING_RESPONSE = 3;
	static public int TYPE_PING_FAILURE = 4;
	static public int TYPE_XMIT = 5;
	static public int TYPE_RECV = 6;

	/**
	 * Gets the min, max and averages per sample for the given measurement type
	 * @param respDoc
	 * @param ivmDbConn
	 * @param logger
	 * @param ivhost
	 * @param type - TYPE_PING_RESPONSE, TYPE_PING_FAILURE, TYPE_XMIT, TYPE_RECV
	 */
	public static void getXmlMeanMinMax(Document respDoc, MysqlConnection ivmDbConn, 
			MonitorLogger logger, String ivhost, int type) {
		
		boolean debugMMM = false;
		if (debugMMM) logger.log("TEST 3");
		
		int tpl = 0;
		String whichV = "v1";
		// The type picks a template number and a value column. Any other type, including TYPE_PING
		// and TYPE_BW, adds an error element and returns without querying.
		if(type == TYPE_PING_RESPONSE) {
			tpl = ThresholdUtil.TPL_PING;
			whichV = "v1";
		} else if(type == TYPE_PING_FAILURE) {
			tpl = ThresholdUtil.TPL_PING;
			whichV = "v2";
		} else if(type == TYPE_XMIT) {
			tpl = ThresholdUtil.TPL_BW;
			whichV = "v1";
		} else if(type == TYPE_RECV) {
			tpl = ThresholdUtil.TPL_BW;
			whichV = "v2";
		} else {
			XmlUtil.createErrorElement(respDoc, XmlUtil.UNKNOWN_PARAMETER, 
					"getXmlMeanMinMax: unhandled type " + type);
			return;
		}
		
		PreparedStatement ps = null;
		try {
			double sampleMax = 0.0D;
			double sampleMin = 1000.0D;
			double sampleTotal = 0.0D;
			long lastSampleno = 0L;
			long count = 0;
			long samples = 0;
			String pattern = "";
			if(type == TYPE_PING_RESPONSE) {
				pattern = "#####.0";
			} else if(type == TYPE_PING_FAILURE) {
				pattern = "##0";
			} else if(type == TYPE_RECV || type == TYPE_XMIT) {
				pattern = "#.#####";
			}
			
			// whichV only ever holds v1 or v2 from the branches above, so the concatenated column
			// name is fixed. tpl is bound as a parameter.
			String sql = "SELECT sampleno, " + whichV + " FROM thrsample WHERE tpl=? order by sampleno";
			if (debugMMM) logger.log("SQL > " + sql);
			ps = ivmDbConn.prepareStatement(sql);
			ps.setInt(1, tpl);
			ResultSet rs = ps.executeQuery();
			boolean more = true;
			// One pass more than there are rows: past the last row thisSampleno is -1, which ends
			// the last sample, so its stats are written too.
			while(more) {
				more = rs.next();
				if (more) samples++;
				long thisSampleno = more ? rs.getLong(1) : -1L;
				double rawValue = more ? rs.getDouble(2) : 0.0D;
				double value = 0.0D;
				// Scale the raw value for the measurement type
				if(type == TYPE_PING_RESPONSE) {
					// A raw response is divided by 1000, e.g. 2500 becomes 2.5. Failure and
					// transmit/receive values are multiplied by 100, e.g. 0.25 becomes 25.
					value = rawValue/1000.0D;
				} else if(type == TYPE_PING_FAILURE) {
					value = rawValue*100.0D;
				} else if(type == TYPE_RECV || type == TYPE_XMIT) {
					value = rawValue*100.0D;
				} else {
					value = rawValue;
				}
				
				// Same sample: accumulate
				if(thisSampleno == lastSampleno) {
					if(type == TYPE_PING_FAILURE) {
						// Failures are counted, not summed
						if(value > 0.0D)
							sampleTotal += 1.0D;
					} else {
						if(sampleMax < value)
							sampleMax = value;
						// Only positive values can lower the minimum, so zero readings after the
						// first row do not pull min down.
						if(value > 0.0D && sampleMin > value)
							sampleMin = value;
						sampleTotal += value;
					}
					count++;
					continue;
				}
				
				// New sample: write out the stats of the previous one
				if(lastSampleno != 0L) {
					// Sample numbers count minutes, so multiplying by 60000 gives epoch
					// milliseconds, e.g. sampleno 28000000 becomes 1680000000000.
					long minute = lastSampleno*60000L;
					if (debugMMM) logger.log("handling sampleno " + lastSampleno + " minute = " + minute);
					Element stats = respDoc.createElement("stats");
					stats.setAttribute("time", "" + minute);
					String sValue = DecimalFormatWbc.format(pattern, sampleMin);
					if (debugMMM) logger.log("min " + sValue);
					stats.setAttribute("min", sValue);
					if(type == TYPE_PING_FAILURE) {
						sValue = DecimalFormatWbc.format(pattern, sampleTotal);
						if (debugMMM) logger.log("max " + sValue);
						stats.setAttribute("max", sValue);
						sValue = DecimalFormatWbc.format(pattern, sampleTotal/count);
						if (debugMMM) logger.log("avg " + sValue);
						stats.setAttribute("avg", sValue);
					} else {
						sValue = DecimalFormatWbc.format(pattern, sampleMax);
						if (debugMMM) logger.log("max " + sValue);
						stats.setAttribute("max", sValue);
						sValue = DecimalFormatWbc.format(pattern, sampleTotal/count);
						if (debugMMM) logger.log("avg " + sValue);
						stats.setAttribute("avg", sValue);
					}
					respDoc.getDocumentElement().appendChild(stats);
				}
				
				lastSampleno = thisSampleno;
				// For failures the running values restart with the first row's count, so max
				// carries a count of failing rows rather than a measured value.
				if(type == TYPE_PING_FAILURE) {
					sampleMin = 0.0D;
					sampleTotal = value > 0.0D ? 1.0D : 0.0D;
					sampleMax = 0.0D;
				} else {
					// Non-failure samples are seeded with the first row's value, so sampleMin can
					// be zero even though later zeros never lower it.
					sampleMin = value;
					sampleTotal = value;
					sampleMax = value;
				}
				count = 1;
			}
			rs.close();
			ps.close();
			if (debugMMM) logger.log("ThrSampleDatasets.getXmlMeanMinMax: count " + samples);
		} catch (SQLException se) {
			XmlUtil.createErrorElement(respDoc, XmlUtil.EXCEPTION, 
					"ThrSampleDatasets.getXmlMeanMinMax: Exception: " + se.toString());
			logger.logStackTrace("ThrSampleDatasets.getXmlMeanMinMax: Exception " + se.toString(), se);
			if(ps != null)
				logger.log("PreparedStatement > " + ps.toString());
		} catch (Exception e) {
			XmlUtil.createErrorElement(respDoc, XmlUtil.EXCEPTION, 
					"ThrSampleDatasets.getXmlMeanMinMax: Exception " + e.toString());
		}
	}

	/**
	 * Appends one device element for each of the highest-summing devices, each holding that
	 * device's per-sample responses as data elements.
	 */
	public static void createPingDetailsDatasets(Document respDoc, MysqlConnection ivConn, 
			HashMap<Integer, String> idipTable, int lastSampleno, int limit, int maxToDisplay) {
		
		boolean debug = false;

		if(idipTable == null)
			return;
		int totalDevices = idipTable.size();
		// A maxToDisplay of 0 means show every device. Larger values are capped at the device
		// count.
		if(maxToDisplay == 0) {
			maxToDisplay = totalDevices;
		}
		int graphLines = maxToDisplay;
		if(graphLines > totalDevices)
			graphLines = totalDevices;
		if (debug) {
			System.out.println("createPingDetailsDatasets: DEBUG ON " +
					"lastSampleno " + lastSampleno + " limit " + limit + 
					" max2display " + maxToDisplay + " graphLines " + graphLines);
		}
		
		// We need to be able to sort the devices, so we get the total for all samples
		// at the same time.
		SortedMap<Integer, Double> threshidSumMap = new TreeMap<Integer, Double>();
		// The second set of params in this method are only used for pingfailures
		SortedMap<Integer, Integer> dummyMap = new TreeMap<Integer, Integer>();
		
		// Get sums for all devices
		Iterator it = idipTable.keySet().iterator();
		while(it.hasNext()) {
			Integer threshid = (Integer)it.next();
			String ip = idipTable.get(threshid);
			// Ips set to null caused trouble; skip them.
			if((ip == null) || (ip.equals("null"))) {
				if (debug) System.out.println("createPingDetailsDatasets: No ip for threshid " + threshid);
				continue;
			}
			
			if (debug) System.out.println("createPingDetailsDatasets: ip " + ip);
			// Mode "sum" fills threshidSumMap with one total per threshid. dummyMap only satisfies
			// the failure-count parameter.
			PingThresholdUtil.getPingResponsesForDevice(ivConn, 
					1, threshidSumMap, dummyMap,
					threshid.intValue(), ip, lastSampleno, limit, "sum");
		}
		
		//  Now get just the desired number with the highest sums
		// Convert the map we've created to a list so we can sort it.
		List<Map.Entry> listOfSums = new ArrayList(threshidSumMap.entrySet());
		// Sorts by sum, highest first. Collections.sort is stable, so devices with equal sums keep
		// the ascending threshid order of the TreeMap.
		Collections.sort(listOfSums, new Comparator() {
			public int compare(Object e1, Object e2)
			{
				Double i1 = (Double)((Map.Entry)e1).getValue();
				Double i2 = (Double)((Map.Entry)e2).getValue();
				return i2.compareTo(i1);
			}
		});
		
		ArrayList<Integer> listOfHighest = new ArrayList<Integer>();
		Iterator sumIt = listOfSums.iterator();
		int count = 0;
		while (sumIt.hasNext()) {
			count++;
			// Stops after graphLines entries. A negative graphLines selects none.
			if(graphLines < count)
				break;
			Map.Entry e = (Map.Entry)sumIt.next();
			Integer Iid = (Integer)e.getKey();
			listOfHighest.add(Iid);
			if (debug) {
				String ip = idipTable.get(Iid);
				System.out.println("in highest " + ip + "  " + Iid + " " + e.getValue());
			}
		}
		
		int size = listOfHighest.size();
		if (debug) System.out.println("createPingDetailsDatasets: DEBUG listOfHighest size " + size);
		
		// Get time series data points for the top few devices
		TimeSeriesCollection tsCollection = new TimeSeriesCollection();
		int index = 0;
		for(int s = 0; s < size; s++) {
			Element device = respDoc.createElement("device");
			Integer Ithreshid = listOfHighest.get(s);
			String ip = idipTable.get(Ithreshid);
			if((ip != null) && (ip.equals("null"))) {
				if (debug) System.out.println("createPingDetailsDatasets: null ip at 2 descid " + Ithreshid);
				continue;
			}
			device.setAttribute("ip", ip);
			// index advances only for devices actually written, so indices run 0..n-1 without
			// gaps.
			device.setAttribute("index", "" + index++);
			if (debug) System.out.println("createPingDetailsDatasets:  ip " + ip + " threshid " + Ithreshid);
			SortedMap<Integer, Double> samplenoResponseMap = new TreeMap<Integer, Double>();
			PingThresholdUtil.getPingResponsesForDevice(ivConn, 
					1, samplenoResponseMap, dummyMap,
					Ithreshid.intValue(), ip, lastSampleno, limit, "details");
			
			List<Map.Entry> samples = new ArrayList(samplenoResponseMap.entrySet());
			Iterator sampleIt = samples.iterator();
			while(sampleIt.hasNext()) {
				Map.Entry sampleE = (Map.Entry)sampleIt.next();
				Integer sampleno = (Integer)sampleE.getKey();
				double response = samplenoResponseMap.get(sampleno).doubleValue();
				if (debug) System.out.println("sampleno " + sampleno.toString() + " ping = " + response);
				long millisecs = sampleno.longValue()*60000L;
				Element data = respDoc.createElement("data");
				data.setAttribute("time", "" + millisecs);
				data.setAttribute("value", "" + response);
				device.appendChild(data);
			}
			
			respDoc.getDocumentElement().appendChild(device);
		}
	}
	
	public static TimeSeriesCollection createPingDetailsDatasets(MysqlConnection ivConn, 
			Hashtable<Integer, String> idipTable, int lastSampleno, int limit, int maxToDisplay) {
		TimeSeriesCollection tsCollection = new TimeSeriesCollection();
		
		boolean debug = false;

		if(idipTable == null)
			return tsCollection;
		int totalDevices = idipTable.size();
		// Unlike the XML variant, a maxToDisplay of 0 is not widened to all devices, so it yields
		// an empty collection.
		int graphLines = maxToDisplay;
		if(graphLines > totalDevices)
			graphLines = totalDevices;
		if (debug) {
			System.out.println("createPingDetailsDatasets: DEBUG ON " +
					"lastSampleno " + lastSampleno + " limit " + limit + 
					" max2display " + maxToDisplay + " graphLines " + graphLines);
		}
		
		// We need to be able to sort the devices, so we get the total for all samples
		// at the same time.
		SortedMap<Integer, Double> threshidSumMap = new TreeMap<Integer, Double>();
		// The second set of params in this method are only used for pingfailures
		SortedMap<Integer, Integer> dummyMap = new TreeMap<Integer, Integer>();
		
		// Get sums for all devices
		Enumeration e = idipTable.keys();
		while(e.hasMoreElements()) {
			Integer threshid = (Integer)e.nextElement();
			String ip = idipTable.get(threshid);
			// Ips set to null caused trouble; skip them.
			if((ip == null) || (ip.equals("null")))
				continue;
			
			if (debug) System.out.println("createPingDetailsDatasets: ip " + ip);
			PingThresholdUtil.getPingResponsesForDevice(ivConn, 
					1, threshidSumMap, dummyMap,
					threshid.intValue(), ip, lastSampleno, limit, "sum");
		}
		
		//  Now get just the desired number with the highest sums
		// Convert the map we've created to a list so we can sort it.
		List<Map.Entry> listOfSums = new ArrayList(threshidSumMap.entrySet());
		Collections.sort(listOfSums, new Comparator() {
			public int compare(Object e1, Object e2)
			{
				Double i1 = (Double)((Map.Entry)e1).getValue();
				Double i2 = (Double)((Map.Entry)e2).getValue();
				return i2.compareTo(i1);
			}
		});
		
		ArrayList<Integer> listOfHighest = new ArrayList<Integer>();
		Iterator sumIt = listOfSums.iterator();
		int count = 0;
		while (sumIt.hasNext()) {
			count++;
			if(graphLines < count)
				break;
			Map.Entry me = (Map.Entry)sumIt.next();
			Integer Iid = (Integer)me.getKey();
			listOfHighest.add(Iid);
			if (debug) {
				String ip = idipTable.get(Iid);
				System.out.println("in highest " + ip + "  " + Iid + " " + me.getValue());
			}
		}
		
		int size = listOfHighest.size();
		if (debug) System.out.println("createPingDetailsDatasets: DEBUG listOfHighest size " + size);
		
		// Get time series data points for the top few devices
		for(int s = 0; s < size; s++) {
			Integer Ithreshid = listOfHighest.get(s);
			String ip = idipTable.get(Ithreshid);
			if((ip != null) && (ip.equals("null"))) {
				if (debug) System.out.println("createPingDetailsDatasets: null ip at 2 descid " + Ithreshid);
				continue;
			}
			if (debug) System.out.println("createPingDetailsDatasets:  ip " + ip + " threshid " + Ithreshid);
			SortedMap<Integer, Double> samplenoResponseMap = new TreeMap<Integer, Double>();
			PingThresholdUtil.getPingResponsesForDevice(ivConn, 
					1, samplenoResponseMap, dummyMap,
					Ithreshid.intValue(), ip, lastSampleno, limit, "details");
			
			// Each series is keyed by the device's ip.
			TimeSeries tSeries = new TimeSeries(ip);
			List<Map.Entry> samples = new ArrayList(samplenoResponseMap.entrySet());
			Iterator sampleIt = samples.iterator();
			while(sampleIt.hasNext()) {
				Map.Entry sampleE = (Map.Entry)sampleIt.next();
				Integer sampleno = (Integer)sampleE.getKey();
				double response = samplenoResponseMap.get(sampleno).doubleValue();
				if (debug) System.out.println("sampleno " + sampleno.toString() + " ping = " + response);
				long millisecs = sampleno.longValue()*60000L;
				Date d = new Date(millisecs);
				// Each sampleno is a distinct map key, so each Minute is added once. JFreeChart's
				// TimeSeries.add rejects a duplicate period.
				tSeries.add(new Minute(d), response);
			}
			
			tsCollection.addSeries(tSeries);
		}
		
		return tsCollection;
	}
	
	/**
	 * Appends one data element per sample slot with the max ping recorded for it across all
	 * devices in idipTable.
	 */
	public static void createPingMaxDatasets(Document respDoc, ThresholdMinuteDataManager tmdMgr, 
				HashMap<Integer, String> idipTable, int lastSampleno, int sampleLimit) {
		
		boolean debug = false;
		
		if(idipTable == null) {
			System.out.println("createPingMaxDatasets: idipTable is null, returning.");
			return;
		}
		
		// We need to be able to put the max in the proper list slot.  Create a null map first
		Map<Integer, Double> pingMaxSamples = new HashMap<Integer, Double>();
		
		try {
			// Pre-fills one zero slot per sample from first to lastSampleno-1, e.g. lastSampleno
			// 1000 and sampleLimit 60 give slots 940..999, so minutes with no data still appear as
			// 0. A sampleLimit of 0 or less leaves the map empty.
			int first = lastSampleno - sampleLimit;
			for(int sample = 0; sample < sampleLimit; sample++) {
				pingMaxSamples.put(first + sample, 0.0D);
			}
			
			if(debug) {
				System.out.println("DEBUG: createPingMaxDatasets: first " + first + 
					", lastSampleno " + lastSampleno);
			}
				
			// Now update it as we obtain data
			Iterator it = idipTable.keySet().iterator();
			while(it.hasNext()) {
				Integer threshid = (Integer)it.next();
				String ip = idipTable.get(threshid);
				
				PingThresholdUtil.getPingResponsesForDevice(tmdMgr,
						(HashMap)pingMaxSamples, 
						threshid.intValue(), ip, lastSampleno, sampleLimit, "pingmax");
			}
				
			if(debug) {
				System.out.println("DEBUG: createPingMaxDatasets: pingMaxSamples size " + 
					pingMaxSamples.size());
			}
			
			int count = 0;
			int zeroCount = 0;
			// pingMaxSamples is a HashMap, so data elements are not emitted in sampleno order,
			// unlike the TreeMap-based variants.
			it = pingMaxSamples.keySet().iterator();
			while(it.hasNext()) {
				Element data = respDoc.createElement("data");
				Integer sampleno = (Integer)it.next();
				data.setAttribute("sampleno", sampleno.toString());
				Double max = pingMaxSamples.get(sampleno);
				
				long millisecs = sampleno.longValue()*60000L;
				data.setAttribute("time", "" + millisecs);
				data.setAttribute("max", max.toString());
				respDoc.getDocumentElement().appendChild(data);
				
				count++;
				if(max.doubleValue() == 0.0D)
					zeroCount++;
			}
			
			if(debug)
				System.out.println("DEBUG: createPingMaxDatasets: done.  count " + count +
					", zeros " + zeroCount);
			
		} catch (Exception e) {
			System.out.println("createPingMaxDatasets: Exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void createPingMaxDatasets(Document respDoc, MysqlConnection ivConn, 
			HashMap<Integer, String> idipTable, int lastSampleno, int sampleLimit) {
		
		boolean debug = false;
		
		if(idipTable == null)
			return;
		
		// We need to be able to put the max in the proper list slot.  Create a null map first
		SortedMap<Integer, Double> pingMaxSamples = new TreeMap<Integer, Double>();
		// Both maps are pre-filled with the same keys, so every max slot has a failure count to
		// read below.
		SortedMap<Integer, Integer> pingFailureSamples = new TreeMap<Integer, Integer>();
		int first = lastSampleno - sampleLimit;
		for(int sample = 0; sample < sampleLimit; sample++) {
			pingMaxSamples.put(first + sample, 0.0D);
			pingFailureSamples.put(first + sample, 0);
		}
		
		// Now update it as we obtain data
		Iterator it = idipTable.keySet().iterator();
		while(it.hasNext()) {
			Integer threshid = (Integer)it.next();
			String ip = idipTable.get(threshid);
			PingThresholdUtil.getPingResponsesForDevice(ivConn, 
					1, pingMaxSamples, pingFailureSamples,
					threshid.intValue(), ip, lastSampleno, sampleLimit, "pingmax");
		}
		
		it = pingMaxSamples.keySet().iterator();
		while(it.hasNext()) {
			Element data = respDoc.createElement("data");
			Integer sampleno = (Integer)it.next();
			data.setAttribute("sampleno", sampleno.toString());
			Double max = pingMaxSamples.get(sampleno);
			int failures = pingFailureSamples.get(sampleno).intValue();
			
			if (debug) System.out.println("sampleno " + sampleno.toString() + 
					" ping max = " + max.toString() + " , failures = " + failures);
			long millisecs = sampleno.longValue()*60000L;
			data.setAttribute("time", "" + millisecs);
			data.setAttribute("max", max.toString());
			data.setAttribute("fails", "" + failures);
			respDoc.getDocumentElement().appendChild(data);
		}
	}
	
	/**
	 * Returns max responses in [0] and failure counts in [1]. When idipTable is null, both entries
	 * stay null.
	 */
	public static TimeSeriesCollection[] createPingMaxDatasets(MysqlConnection ivConn, 
			Hashtable<Integer, String> idipTable, int lastSampleno, int numSamples) {
		TimeSeriesCollection[] tsCollection = new TimeSeriesCollection[2];
		
		boolean debug = false;
		
		if(idipTable == null)
			return tsCollection;
		
		// Just like the sums, we're only interested in the max ping value
		TimeSeries pingMaxSeries = new TimeSeries("Max Response");
		TimeSeries failureSeries = new TimeSeries("Ping Failures");
		
		// We need to be able to put the max in the proper list slot.  Create a null map first
		SortedMap<Integer, Double> pingMaxSamples = new TreeMap<Integer, Double>();
		SortedMap<Integer, Integer> pingFailureSamples = new TreeMap<Integer, Integer>();
		int first = lastSampleno - numSamples;
		for(int sample = 0; sample < numSamples; sample++) {
			pingMaxSamples.put(first + sample, 0.0D);
			pingFailureSamples.put(first + sample, 0);
		}
		
		// Now update it as we obtain data
		Enumeration e = idipTable.keys();
		while(e.hasMoreElements()) {
			Integer threshid = (Integer)e.nextElement();
			String ip = idipTable.get(threshid);
			PingThresholdUtil.getPingResponsesForDevice(ivConn, 
					1, pingMaxSamples, pingFailureSamples,
					threshid.intValue(), ip, lastSampleno, numSamples, "pingmax");
		}
		
		Iterator it = pingMaxSamples.keySet().iterator();
		while(it.hasNext()) {
			Integer sampleno = (Integer)it.next();
			Double max = pingMaxSamples.get(sampleno);
			int failures = pingFailureSamples.get(sampleno).intValue();
			
			long millisecs = sampleno.longValue()*60000L;
			Date d = new Date(millisecs);
			pingMaxSeries.add(new Minute(d), max);
			failureSeries.add(new Minute(d), failures);
		}
		
		// Done through the ping list; add the timeSeries to the Collection
		tsCollection[0] = new TimeSeriesCollection(pingMaxSeries);
		tsCollection[1] = new TimeSeriesCollection(failureSeries);
		
		return tsCollection;
	}

	
	/**
	 * Builds one Avg Response series over slots first..lastSampleno-1. A null idipTable gives an
	 * empty collection, not null.
	 */
	public static TimeSeriesCollection createPingAvgDataset(MysqlConnection ivConn, 
			Hashtable<Integer, String> idipTable, int lastSampleno, int numSamples) {
		TimeSeriesCollection tsCollection = new TimeSeriesCollection();
		
		if(idipTable == null)
			return tsCollection;
		
		// Just like the sums, we're only interested in the average ping value
		TimeSeries pingAvgSeries = new TimeSeries("Avg Response");
		
		// We need to be able to put the sum in the proper list slot.  Create a null map first
		SortedMap<Integer, Double> pingAvgSamples = new TreeMap<Integer, Double>();
		// We need a dummy argument
		SortedMap<Integer, Integer> dummySamples = new TreeMap<Integer, Integer>();
		int first = lastSampleno - numSamples;
		for(int sample = 0; sample < numSamples; sample++) {
			pingAvgSamples.put(first + sample, 0.0D);
		}
		
		// Now update it as we obtain data
		Enumeration e = idipTable.keys();
		while(e.hasMoreElements()) {
			Integer threshid = (Integer)e.nextElement();
			String ip = idipTable.get(threshid);
			PingThresholdUtil.getPingResponsesForDevice(ivConn, 
					1, pingAvgSamples, dummySamples,
					threshid.intValue(), ip, lastSampleno, numSamples, "pingavg");
		}
		
		Iterator it = pingAvgSamples.keySet().iterator();
		while(it.hasNext()) {
			Integer sampleno = (Integer)it.next();
			double sum = pingAvgSamples.get(sampleno).doubleValue();
			// Each slot's accumulated value is divided by numSamples, e.g. 120 over 60 samples
			// gives 2.0.
			double avg = sum/numSamples;
			long millisecs = sampleno.longValue()*60000L;
			Date d = new Date(millisecs);
			pingAvgSeries.add(new Minute(d), avg);
		}
		
		// Done through the ping list; add the timeSeries to the Collection
		tsCollection.addSeries(pingAvgSeries);
		
		return tsCollection;
	}

}
