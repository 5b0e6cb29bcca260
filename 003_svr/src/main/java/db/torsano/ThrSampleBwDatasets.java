/*
 * Builds bandwidth data for threshold graphs. BwThresholdUtil.getBwForDevice fills receive and
 * transmit maps for each device in idipTable, reading either through a MysqlConnection or from a
 * ThresholdMinuteDataManager. The filled maps are turned into either a JFreeChart
 * TimeSeriesCollection or data and device elements appended to the root element of a DOM document,
 * which must already exist. Every method treats a sample number as minutes since the epoch,
 * converted as sampleno × 60000 ms. Each passes a mode string, samplemax, devicemax or details,
 * that decides what getBwForDevice puts into the maps. The details methods first rank devices by
 * their devicemax values and then chart only the top ones.
 */
package db.torsano;

import torsano.threshold.BwThresholdUtil;
import torsano.threshold.ThresholdMinuteDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mysql.MysqlConnection;

import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

//  create threshold bandwidth graph data sets

public class ThrSampleBwDatasets {
    /**
     * Every method is static, so instances carry no state.
     */
    public ThrSampleBwDatasets() {}

    /**
     * Returns two series, Receive at index 0 and Transmit at index 1. Both cover the limit minutes
     * seeded below and are filled through samplemax queries for every device. A null idipTable
     * gives an empty collection with no series.
     */
    public static TimeSeriesCollection createBwMaxDataset(MysqlConnection ivConn,
                                    HashMap<Integer,String> idipTable,
                                    int lastSampleno, int limit){
        TimeSeriesCollection tsCollection = new TimeSeriesCollection();

        if(idipTable == null){
            return tsCollection;
        }

        TimeSeries recvSeries = new TimeSeries("Receive");
        TimeSeries xmitSeries = new TimeSeries("Transmit");

        Map<Integer, Double> recvSamples = new HashMap<Integer, Double>();
        Map<Integer, Double> xmitSamples = new HashMap<Integer, Double>();
        
        // The window ends one minute before lastSampleno. For example, lastSampleno 1000 and limit
        // 3 seed keys 997, 998 and 999 with 0 in both maps.
        int first = lastSampleno - limit;
        for(int sample = 0; sample < limit; sample++){
            recvSamples.put(first + sample, (double)0);
            xmitSamples.put(first + sample, (double)0);
        }

        for(int sample = 0; sample < limit; sample++){
            Iterator it = idipTable.keySet().iterator();
            while(it.hasNext()){
                Integer threshid = (Integer)it.next();
                String ip = idipTable.get(threshid);
                // The maps are HashMaps created just above, so the casts to HashMap succeed.
                BwThresholdUtil.getBwForDevice(ivConn, 1, (HashMap<Integer, 
                        Double>) recvSamples, (HashMap<Integer, Double>) xmitSamples, 
                        threshid, ip, lastSampleno, limit, "samplemax");
            }
        }

        // The loop walks the receive keys and looks up the transmit value under the same key; both
        // maps start with identical seeded keys.
        Iterator it = recvSamples.keySet().iterator();
        while( it.hasNext()){
            Integer sampleno = (Integer)it.next();

            Double recv = recvSamples.get(sampleno);
            Double xmit = xmitSamples.get(sampleno);
            // longValue is taken before multiplying so the product is computed in long. In int
            // arithmetic, anything past 35,791 minutes would overflow. For example, 28,000,000
            // minutes becomes 1,680,000,000,000 ms.
            long millisecs = sampleno.longValue()*60000;
            Date d = new Date(millisecs);
            // Comparing with 0 unboxes the Double. A minute with zero traffic gets no point in
            // either series, rather than a zero point.
            if(recv != 0){
                recvSeries.add(new Minute(d), recv);
            }

            if(xmit !=0){
                xmitSeries.add(new Minute(d), xmit);
            }
        }

        tsCollection.addSeries(recvSeries);
        tsCollection.addSeries(xmitSeries);

        return tsCollection;
    }

    /**
     * Uses the same seeded window and samplemax query as createBwMaxDataset, but makes one data
     * element per key, zeros included. Each element carries time in ms and the recv and xmit
     * values. Elements follow HashMap key order, which need not be time order. A null idipTable
     * prints a message and adds nothing.
     */
    public static void createBwMaxDatasets(Document doc, MysqlConnection ivConn, 
                                    HashMap<Integer,String> idipTable, 
                                    int lastSampleno, int limit){
        boolean debug = false;

        if(idipTable == null){
            System.out.println("createBwMaxDatasets: idipTable is null, returning.");
            return;
        }

        Map<Integer, Double> recvSamples = new HashMap<Integer, Double>();
        Map<Integer, Double> xmitSamples = new HashMap<Integer, Double>();

        int first = lastSampleno - limit;
        for(int sample = 0; sample < limit; sample++){
            recvSamples.put(first + sample, (double)0);
            xmitSamples.put(first + sample, (double)0);
        }

        Iterator it1 = idipTable.keySet().iterator();
        while(it1.hasNext()){
            Integer threshid = (Integer)it1.next();
            String ip = idipTable.get(threshid);
            // Runs one samplemax pass per device, letting getBwForDevice write into the shared
            // recv and xmit maps.
            BwThresholdUtil.getBwForDevice(ivConn, 1, (HashMap<Integer, 
                    Double>) recvSamples, (HashMap<Integer, Double>) xmitSamples, 
                    threshid, ip, lastSampleno, limit, "samplemax");
        }

        Iterator it = recvSamples.keySet().iterator();
        while(it.hasNext()){
            Integer sampleno = (Integer)it.next();

            Double recv = recvSamples.get(sampleno);
            Double xmit = xmitSamples.get(sampleno);
            if(debug )
                System.out.println("createBwMaxDatasets:  sampleno " + sampleno.toString() + " recv = " + 
                        recv.toString() + ", xmit = " + xmit.toString() );
            long millisecs = sampleno.longValue()*60000;

            Element data = doc.createElement("data");
            data.setAttribute("time", "" + millisecs);
            // String concatenation uses Double.toString, so values read like 0.0, or 1.5E7 once
            // they reach ten million.
            data.setAttribute("recv", "" + recv);
            data.setAttribute("xmit", "" + xmit);

            doc.getDocumentElement().appendChild(data);
        }
    }

    /**
     * Produces the same elements as the overload above, but takes the values from tmdMgr instead
     * of a database query. A null idipTable returns without a message.
     */
    public static void createBwMaxDatasets(Document doc, ThresholdMinuteDataManager tmdMgr, 
            HashMap<Integer,String> idipTable, 
            int lastSampleno, int limit){
        boolean debug = false;

        if(idipTable == null){
            return;
        }

        Map<Integer, Double> recvSamples = new HashMap<Integer, Double>();
        Map<Integer, Double> xmitSamples = new HashMap<Integer, Double>();

        int first = lastSampleno - limit;
        for(int sample = 0; sample < limit; sample++){
            recvSamples.put(first + sample, (double)0);
            xmitSamples.put(first + sample, (double)0);
        }

        Iterator it1 = idipTable.keySet().iterator();
        while(it1.hasNext()){
            Integer threshid = (Integer)it1.next();
            String ip = idipTable.get(threshid);
            BwThresholdUtil.getBwForDevice(tmdMgr, (HashMap<Integer, Double>) recvSamples, 
                    (HashMap<Integer, Double>) xmitSamples, 
                    threshid, ip, lastSampleno, limit, "samplemax");
        }

        Iterator it = recvSamples.keySet().iterator();
        while(it.hasNext()){
            Integer sampleno = (Integer)it.next();

            Double recv = recvSamples.get(sampleno);
            Double xmit = xmitSamples.get(sampleno);

            // recv is null only when a null value was stored under the key. xmit is also null when
            // a key exists in recvSamples but not in xmitSamples. Either case is written as 0
            // instead of failing on unboxing.
            if(recv == null){                
                recv = Double.valueOf("0");
                System.out.println("createBwMaxDatasets: got null from recvSamples on sampleno " + sampleno);
            }

            if(xmit == null){                
                xmit = Double.valueOf("0");
                System.out.println("createBwMaxDatasets: got null from recvSamples on sampleno " + sampleno);
            }

            if(debug )
                System.out.println("createBwMaxDatasets:  sampleno " + sampleno.toString() + " recv = " + 
                        recv.toString() + ", xmit = " + xmit.toString() );
            long millisecs = sampleno.longValue()*60000;

            Element data = doc.createElement("data");
            data.setAttribute("time", "" + millisecs);
            data.setAttribute("recv", "" + recv);
            data.setAttribute("xmit", "" + xmit);

            doc.getDocumentElement().appendChild(data);
        }
    }

   /**
    * Picks up to graphLines devices by their devicemax values, then writes one device element for
    * each pick. Each device element holds the ip, a running index, and one data element per minute
    * returned by a details query.
    */
   public static void createBwDetailsDatasets(Document detailsDoc, MysqlConnection ivConn,
                    HashMap<Integer, String> idipTable, int lastSampleno,
                    int limit,
                    int maxToDisplay,
                    String type){
       boolean debug = false;


        if(idipTable == null){
            return;
        }

        // A maxToDisplay of 0 means every device, and values above the device count are capped to
        // it. With 10 devices, 0 gives 10, 4 gives 4, and 25 gives 10.
        int totalDevices = idipTable.size();
        if (maxToDisplay == 0)
            maxToDisplay = totalDevices;

        int graphLines = maxToDisplay;

        if (graphLines > totalDevices)
            graphLines = totalDevices;

        if(debug){
            System.out.println("createBwDetailsDatasets: DEBUG ON lastSampleno " + lastSampleno + " limit " + 
                limit + " max2display " + maxToDisplay + " graphLines "  + graphLines);
        }

        //  get the topN
        Map<Integer, Double> descidMaxRecvMap = new HashMap<Integer, Double>();
        Map<Integer, Double> descidMaxXmitMap = new HashMap<Integer, Double>();

        Iterator it = idipTable.keySet().iterator();
        while (it.hasNext()) {
            Integer descid = (Integer) it.next();

            String ip = idipTable.get(descid);
            if (ip != null) {
                // Devices whose ip is null or the text "null" are skipped, so they can't enter the
                // ranking.
                if(ip.equals("null")){
                    continue;
                }
                if(debug){
                    System.out.println("createBwDetailsDatasets: calling getBwForDevice for ip " + ip);
                }
                // In devicemax mode the maps are keyed by device id rather than sample number. The
                // code below reads those keys back as descids.
                BwThresholdUtil.getBwForDevice(ivConn, 1, 
                        (HashMap<Integer, Double>) descidMaxRecvMap, 
                        (HashMap<Integer, Double>) descidMaxXmitMap, descid, ip, 
                        lastSampleno, limit, "devicemax");
            }
        }

        //  sort and get the highest
        List<Map.Entry> listOfMaxs = new ArrayList(descidMaxRecvMap.entrySet());
        // Sorts in descending order of value, so the entry with the highest receive value comes
        // first.
        Collections.sort(listOfMaxs, new Comparator<Map.Entry>() {

            @Override
            public int compare(Map.Entry e1, Map.Entry e2) {
                Double i1 = (Double) e1.getValue();
                Double i2 = (Double) e2.getValue();
                return i2.compareTo(i1);       //   high lows
            }
        });

        // Holds the chosen descids in order: first the receive ranking, then transmit picks that
        // are not already in the list.
        ArrayList<Integer> listOfHighest = new ArrayList<Integer>();
        int count = 0;
        for (Map.Entry e2 : listOfMaxs) {
            if (count >= graphLines) {
                break;
            }
            Integer Idescid = (Integer) e2.getKey();
            listOfHighest.add(Idescid);

            count++;

            if (debug) {
                String ip = idipTable.get(Idescid);
                System.out.println("createBwDetailsDatasets in RECV highest " + ip +
                        "  " + Idescid + " " + e2.getValue());
            }
        }

        //  sort and get the highest
        listOfMaxs = new ArrayList(descidMaxXmitMap.entrySet());
        Collections.sort(listOfMaxs, new Comparator<Map.Entry>() {

            @Override
            public int compare(Map.Entry e1, Map.Entry e2) {
                Double i1 = (Double) e1.getValue();
                Double i2 = (Double) e2.getValue();
                return i2.compareTo(i1);       //   high lows
            }
        });

        // Fills only the slots the receive pass left empty, and skips devices already chosen, so a
        // device can appear at most once. For example, with graphLines 3, receive giving A,B and
        // transmit giving D,A, the result is A,B,D.
        for (Map.Entry e2 : listOfMaxs) {
            if (graphLines <= count) {
                break;
            }
            Integer Idescid = (Integer) e2.getKey();
            if (listOfHighest.contains(Idescid)) {
                continue;
            }
            listOfHighest.add(Idescid);
            count++;

            if (debug) {
                String ip = idipTable.get(Idescid);
                System.out.println("createBwDetailsDatasets in XMIT highest and not RECV " + ip +
                        "  " + Idescid + " " + e2.getValue());
            }
        }

        int size = listOfHighest.size();
        if(debug){
            System.out.println("createBwDetailsDatasets: DEBUG listOfHighest size " + size);
        }
        TimeSeriesCollection tsCollection = new TimeSeriesCollection();
        int index = 0;
        for (int s = 0; s < size; s++) {

            Element device = detailsDoc.createElement("device");

            Integer Ithreshid = listOfHighest.get(s);
            String ip = idipTable.get(Ithreshid);
            // A device whose ip is the text "null" gets no element, and index doesn't advance, so
            // the written index attributes stay consecutive from 0.
            if (ip != null && ip.equals("null")) {
                if (debug) {
                    System.out.println("createBwDetailsDatasets: null ip at 2 descid " + Ithreshid);
                }
                continue;
            }

            device.setAttribute("ip", ip);
            device.setAttribute("index", "" + index++);
             if (debug) {
                System.out.println("createBwDetailsDatasets:  ip " + ip + " threshid " + Ithreshid);
            }
            Map<Integer, Double> samplenoRecvMap = new HashMap<Integer, Double>();
            Map<Integer, Double> samplenoXmitMap = new HashMap<Integer, Double>();

            // A fresh pair of maps per device keeps each device's data elements limited to its own
            // minutes. Details mode fills them keyed by sample number.
            BwThresholdUtil.getBwForDevice(ivConn, 1, (HashMap<Integer, Double>) samplenoRecvMap,
                (HashMap<Integer, Double>) samplenoXmitMap, Ithreshid, ip, lastSampleno, limit, "details");

            List<Map.Entry> samples = new ArrayList(samplenoRecvMap.entrySet());
            for (Map.Entry e3 : samples) {
                Integer sampleno = (Integer) e3.getKey();

                // The transmit map has to hold every minute the receive map holds, because the
                // value is unboxed at once and a missing key would throw.
                double recv = samplenoRecvMap.get(sampleno).doubleValue();
                double xmit = samplenoXmitMap.get(sampleno).doubleValue();


                if (debug) {
                    System.out.println("createBwDetailsDatasets: sampleno " + sampleno.toString() + " recv = " + recv);
                }

                long millisecs = sampleno.longValue() * 60000;

                Element data = detailsDoc.createElement("data");
                data.setAttribute("time", "" + millisecs);
                data.setAttribute("xmit", "" + xmit);
                data.setAttribute("recv", "" + recv);

                device.appendChild(data);
            }
            // The device element is appended even when it received no data children.
            detailsDoc.getDocumentElement().appendChild(device);
        }
   }


   /**
    * Works like the MysqlConnection overload, with the devicemax and details values taken from
    * tmdMgr instead of a query.
    */
   public static void createBwDetailsDatasets(Document detailsDoc, ThresholdMinuteDataManager tmdMgr,
                    HashMap<Integer,String>idipTable, int lastSampleno,
                    int limit,
                    int maxToDisplay,
                    String type){
       boolean debug = false;


        if(idipTable == null){
            return;
        }

        int totalDevices = idipTable.size();
        if (maxToDisplay == 0)
            maxToDisplay = totalDevices;

        int graphLines = maxToDisplay;

        if(graphLines > totalDevices){
            graphLines =  totalDevices;
            // Keeps maxToDisplay equal to graphLines, because the transmit selection loop below
            // stops on maxToDisplay rather than graphLines.
            maxToDisplay = graphLines;
        }

        if(debug){
            System.out.println("createBwDetailsDatasets: DEBUG ON lastSampleno " + lastSampleno + " limit " + 
                limit + " max2display " + maxToDisplay + " graphLines "  + graphLines);
        }

        // Holds the descids to chart, in pick order; only devices in this list get elements.
        ArrayList<Integer> listOfHighest = new ArrayList<Integer>();

        //  if the table has at least max2display entries, sort values and find max2display
        if(idipTable.size() >= maxToDisplay){
            //  get the topN
            Map<Integer, Double> descidMaxRecvMap = new HashMap<Integer, Double>();
            Map<Integer, Double> descidMaxXmitMap = new HashMap<Integer, Double>();

            Iterator it = idipTable.keySet().iterator();
            while (it.hasNext()) {
                Integer descid = (Integer) it.next();

                String ip = idipTable.get(descid);
                if (ip != null) {
                    if(ip.equals("null")){
                        continue;
                    }
                    if(debug){
                        System.out.println("createBwDetailsDatasets: calling getBwForDevice for ip " + ip);
                    }
                    BwThresholdUtil.getBwForDevice(tmdMgr, 
                            (HashMap<Integer, Double>) descidMaxRecvMap, 
                            (HashMap<Integer, Double>) descidMaxXmitMap, 
                            descid, ip, lastSampleno, limit, "devicemax");
                }
            }

            //  sort and get the highest
            List<Map.Entry> listOfMaxs = new ArrayList(descidMaxRecvMap.entrySet());
            Collections.sort(listOfMaxs, new Comparator<Map.Entry>() {

                @Override
                public int compare(Map.Entry e1, Map.Entry e2) {
                    Double i1 = (Double) e1.getValue();
                    Double i2 = (Double) e2.getValue();
                    return i2.compareTo(i1);       //   high lows
                }
            });

            int count = 0;
            for (Map.Entry e2 : listOfMaxs) {
                if (count >= graphLines) {
                    break;
                }
                Integer Idescid = (Integer) e2.getKey();
                listOfHighest.add(Idescid);

                count++;

                if (debug) {
                    String ip = idipTable.get(Idescid);
                    System.out.println("createBwDetailsDatasets in RECV highest " + ip +
                            "  " + Idescid + " " + e2.getValue());
                }
            }

            //  sort and get the highest
            listOfMaxs = new ArrayList(descidMaxXmitMap.entrySet());
            Collections.sort(listOfMaxs, new Comparator<Map.Entry>() {

                @Override
                public int compare(Map.Entry e1, Map.Entry e2) {
                    Double i1 = (Double) e1.getValue();
                    Double i2 = (Double) e2.getValue();
                    return i2.compareTo(i1);       //   high lows
                }
            });

            for (Map.Entry e2 : listOfMaxs) {
                // After the capping above this limit equals graphLines. For example, 10 devices
                // and maxToDisplay 25 set both to 10.
                if (maxToDisplay <= count) {
                    break;
                }
                Integer Idescid = (Integer) e2.getKey();
                if (listOfHighest.contains(Idescid)) {
                    continue;
                }
                listOfHighest.add(Idescid);
                count++;

                if (debug) {
                    String ip = idipTable.get(Idescid);
                    System.out.println("createBwDetailsDatasets in XMIT highest and not RECV " + ip +
                            "  " + Idescid + " " + e2.getValue());
                }
            }
        }
        else{
            //  use all in table
            maxToDisplay = idipTable.size();
            Iterator it = idipTable.keySet().iterator();
            while (it.hasNext()) {
                Integer Idescid = (Integer) it.next();
                listOfHighest.add(Idescid);
            }
        }
        
        if(debug){
            System.out.println("createBwDetailsDatasets: DEBUG listOfHighest size " + listOfHighest.size());
        }

        // Counts only device elements actually written, so the index attribute runs 0, 1, 2 and so
        // on.
        int index = 0;
        // Writes the devices picked above; entries with no data or a null ip leave the list
        // shorter than maxToDisplay.
        for (int s = 0; s < listOfHighest.size(); s++) {

            Element device = detailsDoc.createElement("device");


            Integer Ithreshid = listOfHighest.get(s);
            String ip = idipTable.get(Ithreshid);
            if (ip != null && ip.equals("null")) {
                if (debug) {
                    System.out.println("createBwDetailsDatasets: null ip at 2 descid " + Ithreshid);
                }
                continue;
            }

            device.setAttribute("ip", ip);
            device.setAttribute("index", "" + index++);
             if (debug) {
                System.out.println("createBwDetailsDatasets:  ip " + ip + " threshid " + Ithreshid);
            }
            Map<Integer, Double> samplenoRecvMap = new HashMap<Integer, Double>();
            Map<Integer, Double> samplenoXmitMap = new HashMap<Integer, Double>();

            // Details mode fills both maps keyed by sample number for this device alone.
            BwThresholdUtil.getBwForDevice(tmdMgr, 
                    (HashMap<Integer, Double>) samplenoRecvMap,
                    (HashMap<Integer, Double>) samplenoXmitMap, Ithreshid, ip, lastSampleno, limit, "details");

            List<Map.Entry> samples = new ArrayList(samplenoRecvMap.entrySet());
            for (Map.Entry e3 : samples) {
                Integer sampleno = (Integer) e3.getKey();

                // As in the other overload, every receive minute needs a transmit entry, or
                // unboxing the null value throws.
                double recv = samplenoRecvMap.get(sampleno).doubleValue();
                double xmit = samplenoXmitMap.get(sampleno).doubleValue();


                if (debug) {
                    System.out.println("createBwDetailsDatasets: sampleno " + sampleno.toString() + " recv = " + recv);
                }

                long millisecs = sampleno.longValue() * 60000;

                Element data = detailsDoc.createElement("data");
                data.setAttribute("time", "" + millisecs);
                data.setAttribute("xmit", "" + xmit);
                data.setAttribute("recv", "" + recv);

                device.appendChild(data);
            }
            // Each device is appended after its data children are attached, in listOfHighest
            // order.
            detailsDoc.getDocumentElement().appendChild(device);
        }
   }
}
