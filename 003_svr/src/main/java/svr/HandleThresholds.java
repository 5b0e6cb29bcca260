/*
 * Serves threshold charts and data for the dashboard object kept in the caller's HTTP session. GET
 * and POST both go through processRequest, which checks the action, the session and the dashboard,
 * reads the shared lastSample and samples parameters, and then branches. GET_IMAGE draws a ping or
 * bandwidth maximum chart and sends it as a JPEG. GET_DATA sends threshold datasets as XML. Each
 * branch opens its own connection to the "torsano" MySQL database through getTorsanoConn and
 * closes it before returning. A lastSample of 0 is turned into a concrete sample number before any
 * dataset is built.
 */
package svr;

import dashboard.IvDashboard;

import db.torsano.ThrSampleBwDatasets;
import db.torsano.ThrSamplePingDatasets;

import torsano.threshold.BwThresholdUtil;
import torsano.threshold.PingThresholdUtil;
import torsano.threshold.ThresholdUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jfree.ThresholdSummaryChart;

import mysql.MysqlConnection;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.w3c.dom.Document;

import util.TimeUtil;
import util.XmlUtil;

/**
 * The two flags are instance fields, so every request this servlet instance handles shares them;
 * both start false and only switch extra logging on.
 */
public class HandleThresholds extends HttpServlet {
    /**
     * When true, the elapsed milliseconds between dataset-building steps are logged.
     */
    boolean logDetailTiming = false;
    boolean debug = false;

    /**
     * Writes a timestamped line to standard output, tagged with the servlet name so the lines can
     * be picked out of a shared server log.
     */
    private void log2(String message) {
        System.out.println(TimeUtil.getTimeStamp() + " HandleThresholds > " + message);
    }

    /**
     * Each early-exit check builds an error element in respDoc, prints the document through the
     * writer, closes it and returns, so a rejected request still gets a well-formed XML body.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // XML is the default so the error responses below are labelled correctly; GET_IMAGE later
        // switches to image/jpeg before it takes the output stream.
        response.setContentType("text/xml");
        Document respDoc = null;

        if (debug) log2("1 query > " + request.getQueryString());

        String action = request.getParameter("action");

        // Root element that createErrorElement attaches error entries to; GET_DATA replaces it
        // with its own root.
        respDoc = XmlUtil.stringToDom("<HandleThresholds/>");

        if (action == null) {
            log2("no action parameter");
            XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "no action parameter");
            PrintWriter out = response.getWriter();
            out.print(XmlUtil.domToString(respDoc));
            out.close();
            return;
        }
        // Upper-casing makes action matching case-insensitive, e.g. "get_data" selects the
        // GET_DATA branch.
        action = action.toUpperCase();

        /*
         * get dashboard
         */
        HttpSession session = request.getSession();
        if (session == null) {
            log2("session is null, returning without action!");
            XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_SESSION_ATTRIBUTE, "session attribute is null, returning without action!");
            PrintWriter out = response.getWriter();
            out.print(XmlUtil.domToString(respDoc));
            out.close();
            return;
        }

        // The dashboard must already be stored under the session key "ivDashboard"; any other type
        // stored there makes the cast throw ClassCastException.
        IvDashboard ivd = (IvDashboard) session.getAttribute("ivDashboard");

        if (ivd == null) {
            log2("ivDashboard is null, returning without action!");
            XmlUtil.createErrorElement(respDoc, XmlUtil.SERVLET_ERROR, "ivDashboard is null, returning without action!");
            PrintWriter out = response.getWriter();
            out.print(XmlUtil.domToString(respDoc));
            out.close();
            return;
        }
        // Requests are refused while the dashboard's thread is not running, even though the
        // dashboard object exists.
        if (!ivd.isThreadRunning()) {
            log2("IvDashboard is not running, aborting");
            XmlUtil.createErrorElement(respDoc, XmlUtil.SERVLET_ERROR, "IvDashboard is not running, aborting");
            PrintWriter out = response.getWriter();
            out.print(XmlUtil.domToString(respDoc));
            out.close();
            return;
        }

        Properties ivdProps = ivd.getProperties();
        boolean lastZeroIsNow = false;
        // The property defaults to "0", and only the exact string "1" sets lastZeroIsNow. It
        // decides whether sample 0 means the current time or the newest stored sample.
        if (ivdProps.getProperty("dashboard.lastSampleIsNow", "0").equals("1")) {
            lastZeroIsNow = true;
        }

        String lastSample = request.getParameter("lastSample");
        if (lastSample==null) lastSample = "0";
        // A missing lastSample becomes 0, meaning "most recent". A non-numeric value throws
        // NumberFormatException out of processRequest.
        int lastSampleno  = new Integer(lastSample);

        // When the parameter is absent, samples keeps its default of 60; the assignment to s does
        // not affect samples.
        int samples = 60;
        String s = request.getParameter("samples");
        if (s==null) {
            log2("!!!!! Request did not have a samples parameter , setting 60");
            s = "60";
        }
        else {
            samples = new Integer(s);
        }

        if (action.equals("GET_IMAGE")) {
            StringBuilder sError = new StringBuilder();
            MysqlConnection conn = null;
            try {
                // set content type
                response.setContentType("image/jpeg");
                // Once the output stream is taken, the XML writer can no longer be used for this
                // response, so this branch reports problems only inside the image itself.
                OutputStream oStream = response.getOutputStream();
                JFreeChart chart = null;
                
                int descid = -1;
                String sdescid = request.getParameter("descid");
                // If descid is absent it stays -1; the message is recorded, but whether a chart is
                // attempted depends only on type.
                if (sdescid != null) descid = Integer.parseInt(sdescid);
                else sError.append("Request did not contain a descid");

                String title = request.getParameter("title");
                if (title==null) title = "Missing Title";
                
                String type = request.getParameter("type");
                if (type==null) sError.append("Request did not contain a type");
                
                // Without a type no connection is opened and nothing is written to the stream.
                if (type != null) {
                    conn = getTorsanoConn(ivd);
                    if (conn==null) {
                        sError.append("failed to get connection to Torsano database");
                    }
                    else {                    
                        int lastSampleno2use;

                        // Example: with no lastSample and dashboard.lastSampleIsNow=1, the current
                        // time converted to a sample number is used. Otherwise the newest sample
                        // stored for source 1 is read from the database.
                        if (lastSampleno == 0) {
                            if (lastZeroIsNow)
                                lastSampleno2use = (int) TimeUtil.getNowAsSampleno();
                            else
                                lastSampleno2use = ThresholdUtil.getLastSampleno(conn, 1);

                            lastSampleno = lastSampleno2use;
                        }

                        // Here the type is matched case-sensitively, unlike GET_DATA, which uses
                        // equalsIgnoreCase.
                        if (type. equals("pingmax")) {
                            chart = getPingMaxGraphImage(ivd, descid, title, lastSampleno, samples);
                        }
                        else if (type.equals("bwmax")) {
                            chart = getBwMaxGraphImage(ivd, descid, title, lastSampleno, samples);
                        }
                        else {
                            sError.append("Request contains un-handled type, " + type);
                        }

                        // A null chart comes from an unknown type or from the chart builders. If
                        // no message was recorded, a generic no-data note is used instead.
                        if (chart == null) {
                            if (sError.length()<1)
                                sError.append("No data (yet?) for chart");

                            // need to create an 'error' chart for message...
                            log2("chart was null,  need to create an 'error' chart for message");
                            DefaultCategoryDataset   dataset = new DefaultCategoryDataset();
                            // The empty bar chart carries the error text as its category-axis
                            // label, so the message appears in the image in place of data.
                            chart = ChartFactory.createBarChart("Error found", sError.toString(), "Value", dataset, PlotOrientation.VERTICAL, false, false, false);
                        }

                        // Defaults give a 501 by 151 image; e.g. height=200 with no width yields
                        // 501 by 200. A non-numeric value throws NumberFormatException.
                        int height = 151;
                        String sHeight = request.getParameter("height");
                        if (sHeight != null) height = Integer.parseInt(sHeight);

                        int width = 501;
                        String sWidth = request.getParameter("width");
                        if (sWidth != null) width = Integer.parseInt(sWidth);

                        ChartUtilities.writeChartAsJPEG(oStream, chart, width, height);

                        // respDoc is dropped because this branch's whole body is the JPEG.
                        respDoc = null;
                        oStream.close();
                        conn.close();
                    }
                }
            }
            catch (IOException ioe) {
                // The message is logged; sError is not drawn into an image after this point.
                sError.append("Getting image:  FAILED with IOException: " + ioe.getMessage());
                log2("Getting image:  FAILED with IOException: " +  ioe.getMessage());
            }
            finally {
                // also on an exception, such as a non-numeric height or width
                if (conn != null) conn.close();
            }
        } // end GET_IMAGE
        else
            if (action.equals("GET_DATA")) {
            // GET_DATA gathers every missing-parameter error into one document before deciding
            // whether to query, so a client sees all of its problems at once.
            boolean error = false;
            PrintWriter out = response.getWriter();
            // The response root becomes <data/>, and error elements added below attach to it.
            respDoc = XmlUtil.stringToDom("<data/>");

            String type = request.getParameter("type");
            if (type == null) {
                XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "request did not contain an type parameter");
                error = true;
            }

            String limit = request.getParameter("limit");
            if (limit == null) {
                // limit stays a string and is parsed with Integer.parseInt at each use, so a
                // non-numeric value throws only when a branch reads it.
                limit = "60";
                log2("GETDATA: " + type + " missing 'limit', set to 60");
            }

            String descid = request.getParameter("descid");
            if (descid == null) {
                XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "request did not contain a 'descid' parameter");
                error = true;
            }

            String maxDevices = request.getParameter("devices");
            if (maxDevices == null) {
                // The devices count defaults to "0" and is passed only to the two details dataset
                // builders.
                maxDevices = "0";
                log2("GETDATA: " + type + " missing 'devices', set to 0");
            }

            // The connection is opened even when parameters are missing; the else branch below
            // closes it in that case.
            MysqlConnection conn = getTorsanoConn(ivd);
            if (conn==null) {
                XmlUtil.createErrorElement(respDoc, XmlUtil.SERVLET_ERROR, "failed to get connection to Torsano database");
                error = true;
            }

            if (!error) {
                int source = 1;

                // Resolves sample 0 with the same rule as GET_IMAGE, reading the newest stored
                // sample for source 1.
                if (lastSampleno == 0) {
                    if (lastZeroIsNow) lastSampleno = (int) TimeUtil.getNowAsSampleno();
                    else
                        lastSampleno = ThresholdUtil.getLastSampleno(conn, source);
                }

                
                /*
                 * Type can be...
                 * pingdetails
                 * bwdetails
                 * pingmax
                 * bwmax
                 */
                long t2 = System.currentTimeMillis();
                // The details types first read from the database a map of threshold ids to IP
                // strings for the network given by descid. The datasets are then written into
                // respDoc from that map.
                if (type.equalsIgnoreCase("pingdetails")) {
                    HashMap<Integer,String> idIpTable = PingThresholdUtil.getNetworkPingThreshidsAndIps(ivd.getTopology(), 1, conn, Integer.parseInt(descid));

                    long t3 = System.currentTimeMillis();
                    if (logDetailTiming) log2("time for getNetworkPingThreshidsAndIps() " + (t3-t2));
                    ThrSamplePingDatasets.createPingDetailsDatasets(respDoc, conn, idIpTable, lastSampleno, Integer.parseInt(limit), Integer.parseInt(maxDevices));

                    long t4 = System.currentTimeMillis();
                    if (logDetailTiming) log2("time for createPingDetailsDatasets() " + (t4-t3));
                }
                else if (type.equalsIgnoreCase("bwdetails")) {
                    // After building the bandwidth map, this branch prints it to the log on every
                    // request, whatever the debug flag says.
                    HashMap<Integer,String> idIpTable = BwThresholdUtil.getNetworkBwThreshidsAndIps(ivd.getTopology(), 1, conn, Integer.parseInt(descid));

                    long t3 = System.currentTimeMillis();
                    if (logDetailTiming) log2("time for getNetworkPingThreshidsAndIps() " + (t3-t2));
                    log2("------- idipTable debug, DATA descid " + descid + " ---------");
                    BwThresholdUtil.printIdIpTable(idIpTable);
                    log2("------- idipTable debug end ---------------");
                    
                    // t3 is reset so the logged build time leaves out the table printing above.
                    t3 = System.currentTimeMillis();
                    ThrSampleBwDatasets.createBwDetailsDatasets(respDoc, conn, idIpTable, lastSampleno, Integer.parseInt(limit), Integer.parseInt(maxDevices), type);
                    long t4 = System.currentTimeMillis();
                    if (logDetailTiming) log2("time for createBwDetailsDatasets() " + (t4-t3));
                }
                else if (type.equalsIgnoreCase("pingmax")) {
                    // The max types replace respDoc with a new root, <pingdata/> or <bwdata/>.
                    // They read from the dashboard's in-memory minute data manager and its
                    // id-to-IP table, not from conn.
                    respDoc = XmlUtil.stringToDom("<pingdata/>");
                    ThrSamplePingDatasets.createPingMaxDatasets(respDoc, ivd.getThresholdMinuteDataManager(), ivd.getPingIdIpTable(Integer.parseInt(descid)), lastSampleno, Integer.parseInt(limit));
                }
                else if (type.equalsIgnoreCase("bwmax")) {
                    respDoc = XmlUtil.stringToDom("<bwdata/>");
                    ThrSampleBwDatasets.createBwMaxDatasets(respDoc, ivd.getThresholdMinuteDataManager(), ivd.getBwIdIpTable(Integer.parseInt(descid)), lastSampleno, Integer.parseInt(limit));
                }
           
                // The connection is closed for the max types too, even though they do not use it.
                conn.close();
            } // end of ! error
            else if (conn != null) {
                conn.close();
            }
            // Whether it holds errors, data or an empty root for an unrecognised type, respDoc is
            // printed here, and this path always closes the writer.
            out.print(XmlUtil.domToString(respDoc));
            out.close();
        } // end GET_DATA
        else  {
            // An unknown action is only logged, so the client gets an empty text/xml body.
            log2("unknown action parameter, " + action);
        }

    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /** 
     * Handles the HTTP
     * <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST take the same path, so parameters may come from the query string or a form
        // body.
        processRequest(request, response);
    }

    /** 
     * Handles the HTTP
     * <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Same delegation as doGet.
        processRequest(request, response);
    }

    /** 
     * Returns a short description of the servlet.
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }// </editor-fold>


    // *****************************
    // UTILITY ROUTINES
    // *****************************
    private MysqlConnection getTorsanoConn(IvDashboard ivd) {
        // A new connection object is made on every call, using the database name "torsano" and the
        // credentials held by the dashboard.
        MysqlConnection conn = new MysqlConnection("torsano", ivd.mysql_user, ivd.mysql_pw);

        try {
            // It connects to the local host and returns null both when getConnection reports false
            // and when it throws SQLException, so callers only need a null check.
            if (conn.getConnection("127.0.0.1")) {
                return conn;
            }
            else System.out.println("Failed mysql connection. user=" + ivd.mysql_user);
        }
        catch (SQLException ex) {
            log2("getTorsanoConn SQLException " + ex.getMessage());
        }
        
        return null;
    }

    /**
     * Builds a chart by writing the ping maximum data into a <pingdata/> document and then reading
     * that document back into the chart's time series. The result of createChart is returned; the
     * caller draws an error chart if it is null.
     */
    private JFreeChart getPingMaxGraphImage(IvDashboard ivd, int nwDescid, String title, int lastSampleno, int sampleLimit) {
        JFreeChart chart = null;
        // A new summary object per call keeps these display settings from carrying over between
        // requests.
        ThresholdSummaryChart summary = new ThresholdSummaryChart();

        // hide legends, rangelabel, etc
        summary.setLegends(false);
        summary.setTooltips(false);
        summary.setURLs(false);
        summary.setDomainLabel(false);
        summary.setRangeLabel(false);

        Document dataDoc=null;
        /*
         * Here, we create the XML document that has the data,
         * and then scan it to put the data into the chart series.
         */
        dataDoc = XmlUtil.stringToDom("<pingdata/>");
        long t3 = System.currentTimeMillis();
        // The dataset comes from the dashboard's minute data manager and the ping id-to-IP table
        // for nwDescid, ending at lastSampleno and limited to sampleLimit samples.
        ThrSamplePingDatasets.createPingMaxDatasets(dataDoc, ivd.getThresholdMinuteDataManager(), ivd.getPingIdIpTable(nwDescid), lastSampleno, sampleLimit);

        long t4 = System.currentTimeMillis();
        if (logDetailTiming) log2("time for createPingMaxDatasets() " + (t4-t3));
        // The series must be filled from dataDoc before createChart is called; the timings around
        // it are logged only when logDetailTiming is set.
        summary.createPingMaxTimeSeriesCollections(dataDoc);

        long t5 = System.currentTimeMillis();
        if (logDetailTiming) log2("time for createPingMaxAndFailuresTimeSeriesCollections() " + (t5-t4));

        chart = summary.createChart(title);
        long t6 = System.currentTimeMillis();
        if (logDetailTiming) log2("time for createChart() " + (t6-t5));

        return chart;
    }

    /**
     * Same sequence as getPingMaxGraphImage, using the bandwidth document root, the bandwidth
     * id-to-IP table and the bandwidth series builder.
     */
    private JFreeChart getBwMaxGraphImage(IvDashboard ivd, int nwDescid, String title, int lastSampleno, int sampleLimit) {
        JFreeChart chart = null;
        ThresholdSummaryChart summary = new ThresholdSummaryChart();

        // hide legends, rangelabel, etc
        summary.setLegends(false);
        summary.setTooltips(false);
        summary.setURLs(false);
        summary.setDomainLabel(false);
        summary.setRangeLabel(false);

        Document dataDoc=null;
        /*
         * Here, we create the XML document that has the data,
         * and then scan it to put the data into the chart series.
         */
        dataDoc = XmlUtil.stringToDom("<bwdata/>");
        long t3 = System.currentTimeMillis();
        // Reads the in-memory minute data, not the database, so this chart does not use the
        // connection opened by the caller.
        ThrSampleBwDatasets.createBwMaxDatasets(dataDoc, ivd.getThresholdMinuteDataManager(), ivd.getBwIdIpTable(nwDescid), lastSampleno, sampleLimit);

        long  t4 = System.currentTimeMillis();
        if (logDetailTiming) log2("time for createBwMaxDatasets() " + (t4-t3));
        // As with ping, dataDoc must be fully built before it is scanned into series.
        summary.createBwMaxTimeSeriesCollections(dataDoc);
        
        long t5 = System.currentTimeMillis();
        if (logDetailTiming) log2("time for createBwTimeSeriesCollections() " + (t5-t4));

        chart = summary.createChart(title);
        long t6 = System.currentTimeMillis();
        if (logDetailTiming) log2("time for createChart() " + (t6-t5));

        return chart;
    }

}
