/*
 * Serves dashboard reports over HTTP: doGet and doPost both call processRequest, which reads the
 * IvDashboard from the session, opens a connection to the local torsano MySQL database and reads
 * the networkid and type parameters. It then branches on the report parameter to build
 * disconnected-device, threshold, statistics, splash or help output as a String. outputData writes
 * that String as an HTML page, as XML wrapped in a data element, or as a CSV download; the one
 * exception is disconnected with type jsp, which includes a JSP instead. Problems are collected as
 * paragraphs in an HtmlErrorPage. The finally block of processRequest closes the connection and
 * prints that page when it reports errors.
 */
package svr;

import static util.HtmlUtil.escapeMarkup;

import dashboard.IvDashboard;

import torsano.DisconnectedDeviceInfo;
import torsano.DisconnectedDevices;
import torsano.ParentInfo;
import torsano.threshold.BwThresholdUtil;
import torsano.threshold.PingThresholdUtil;
import torsano.threshold.ThresholdMinuteDataManager;
import torsano.topology.TorsanoNetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Scanner;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import mysql.MysqlConnection;
import mysql.WbcSqlConnection;

import reports.SplashScreenReport;
import reports.StatisticsReports;

import resource.ResourceMessageUtil;

import util.HtmlErrorPage;
import util.HtmlUtil;
import util.TimeUtil;

/**
 * Produces all the requested Reports.
 * <br>
 * Report Types are currently:
 * <table border="1">
 * <tr><td>"statistics"</td><td> A valid networkid must accompany a statistics report request.<br>
 * Supported Out Types are CSV, XML and HTML. The default orderby is time.</td></tr>
 * <tr><td>"disconnected"</td><td>Supported Out Types are JSP, HTML, CSV and XML</td></tr>
 * <tr><td>"thresholds"</td><td>outType must be CSV.</td></tr>
 * <tr><td>"splash"</td><td>The dashboard splash screen as HTML</td></tr>
 * <tr><td>"help"</td><td>Uses the resource /webapps/ivDashboard/HelpMain.html</td></tr>
 * </table>
 */
public class HandleReports extends HttpServlet {



    /**
     * Used three ways in the CSV path of outputData: as the response buffer size, as the size of
     * both stream buffers, and as the length of the copy array.
     */
    private static final int DEFAULT_BUFFER_SIZE = 10240; // 10KB.
    /**
     * Writes to standard output with a timestamp prefix, while getHelpHtmlData writes through the
     * servlet container log.
     */
    private void log2(String msg) {
        System.out.println(TimeUtil.getTimeStamp() + " HandleReports > " + msg);
    }

    /**
     * Validates the session, the dashboard and the report parameter in that order and returns on
     * the first failure. It then opens conn, because every report branch reads the database or
     * passes conn along. Each branch either writes the response itself or passes a message to
     * errorPage, and the finally block decides from errorPage.hasErrors whether to print that
     * page.
     */
    protected void processRequest(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {
        // Compile-time constant, so every debug log line below is skipped unless this value is
        // changed.
        final boolean debug = false;

        // Default type only; outputData and the deviceCounts branch reset the response and set
        // their own type before writing.
        response.setContentType("text/html");
        // Collects error paragraphs across all branches; the finally block prints it when
        // hasErrors is set.
        HtmlErrorPage errorPage = new HtmlErrorPage("ivDashboard Error");
        StringBuilder html = new StringBuilder();
        // Starts as null so that the finally block can tell whether a connection was ever opened.
        MysqlConnection conn = null;

        if (debug) log2("1 query > " + request.getQueryString());
        try {
            // With no argument, getSession creates a session when none exists, so this null check
            // applies only to an unusual container.
            HttpSession session = request.getSession();
            if (session == null) {
                log2("session is null, returning without action!");
                printErrorPage(response.getWriter(), errorPage, "session is null, returning without action!");
                return;
            }

            // Topology, database credentials, the dashboard connection and the threshold manager
            // all come from this object, so no report can be built without it.
            IvDashboard ivd = (IvDashboard) session.getAttribute("ivDashboard");
            if (ivd == null) {
                log2("ivDashboard is null, returning without action!");
                printErrorPage(response.getWriter(), errorPage, "ivDashboard is null, returning without action! ");
                return;
            }
            if (debug) log2("ivd info " + ivd.getInitTimeStamp());

            String report = request.getParameter("report");
            if (report == null) {
                log2("no report parameter");
                // Returns before any connection is opened; conn is still null here, so the finally
                // block only handles the error page.
                errorPage.appendParagraph("no report parameter");
                return;
            }

            // A new connection is opened for each request and is null when the open failed.
            conn = getTorsanoConn(ivd);
            if (conn == null) {
                errorPage.appendParagraph("failed to get connection to Torsano database");
                return;
            }

            // -99 marks a request without networkid, -1 asks for all networks, and any other value
            // selects one network. For example, networkid=-1 leaves the device list null and sets
            // bGetAll in the disconnected branch.
            int networkid = -99;       //The "ALL" is -1
            String snetworkid = request.getParameter("networkid");
            if (snetworkid != null) {
                // A value that is not a number throws NumberFormatException. No catch handles it
                // in this method, so it leaves processRequest after the finally block has run.
                networkid = Integer.parseInt(snetworkid);
            } else {
                // Every report branch, splash and help included, sits inside the networkid check
                // below, so a request with no networkid produces only this error.
                errorPage.appendParagraph("Request did not contain a networkid");
            }
            String outType = request.getParameter("type");
            if (outType == null) {
                // The default is xml. Other values are lowercased so that the plain equals("html")
                // checks below also match mixed-case input.
                outType = "xml";
            } else {
                outType = outType.toLowerCase();
            }

            if (networkid!=-99) {
                // Stored as a request attribute so that the disconnected JSP can show the network
                // name.
                String networkName = request.getParameter("nwName");
                if (networkName==null) networkName = "unknown network name";
                request.setAttribute("networkName",networkName);
                if (report.equalsIgnoreCase("disconnected")) {
                    ArrayList<Integer> networkDevids = null;
                    // A null device list with bGetAll true asks for every disconnected device. A
                    // specific network instead passes its device ids from the topology with
                    // bGetAll false.
                    boolean bGetAll = true;

                    if (networkid != -1) {
                        networkDevids = ivd.getTopology().getDevidsForNetwork(networkid);
                        bGetAll = false;
                        if (networkDevids.isEmpty()) {
                            // printErrorPage writes the page and closes the writer, so nothing
                            // more can be written to this response.
                            printErrorPage(response.getWriter(),errorPage,"No devices found for a network with id = " + networkid);
                            conn.close();
                            return;
                        }
                    }
                    // The JSP receives typed DisconnectedDeviceInfo objects instead of
                    // preformatted text. include returns control here, which lets the connection
                    // be closed after the JSP renders.
                    if (outType.equalsIgnoreCase("jsp")) {
                        response.setContentType("text/html");
                        ArrayList<DisconnectedDeviceInfo> list = DisconnectedDevices.getDisconnected(conn, networkDevids, bGetAll);
                        request.setAttribute("devices", list);
                        request.setAttribute("dashboard", ivd);
                        request.setAttribute("networkid", "" + networkid);
                        String url = "/disconnected.jsp";
                        RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(url);
                        dispatcher.include(request, response);
                        conn.close();
                        return;
                    } else {
                        // The String form is built in the requested format; html output is turned
                        // into a table below.
                        String data = DisconnectedDevices.getDisconnected(conn, networkDevids, outType, bGetAll);
                        if (data.length() == 0) {
                            // Empty data counts as an error for csv and xml. For html, the
                            // resource text No_Disconnected_Devices is used instead so that a page
                            // is still produced.
                            if (!outType.equals("html")) {
                                log2("DisconnecteDevices returned 0 length data.");
                                printErrorPage(response.getWriter(), errorPage, "DisconnecteDevices returned 0 length data.");
                                conn.close();
                                return;
                            }
                            data = ResourceMessageUtil.getResourceString(
                                IvDashboard.resourceMessages, "No_Disconnected_Devices");
                        }
                        if (outType.equals("html")) {
                            //For HTML output, wrap the csv data in a page with a title header.
                            StringBuilder htmlsb = new StringBuilder();
                            String title = ResourceMessageUtil.getResourceString(
                                IvDashboard.resourceMessages, "All_Disconnected_Devices");
                            // The page header comes from HtmlUtil, and the data is then rendered
                            // as a table by convertCsvToHtmlTable.
                            htmlsb.append(HtmlUtil.getMetaData(title, "#98CFCC", true));
                            htmlsb.append("<h2>");
                            htmlsb.append(title);
                            htmlsb.append("</h2>");
                            htmlsb.append(HtmlUtil.convertCsvToHtmlTable(data));
                            data = htmlsb.toString();
                        }
                        // outputData returns an empty string on success; any message it returns is
                        // added to the error page, which the finally block then prints.
                        String result = outputData(outType, data, "disconnected", response);
                        if (result.length() > 0) {
                            errorPage.appendParagraph(result);
                        }
                    }
                } else if (report.equalsIgnoreCase("thresholds")) {
                    // Any type other than csv only adds an error paragraph, and no threshold data
                    // is read.
                    if (!outType.equalsIgnoreCase("csv")) {
                        errorPage.appendParagraph("Thresholds Report is only available as a CSV outType. Requested  " + escapeMarkup(report));
                    } else {
                        // Defaults of 360 samples and 1000 thresholds; the maxSamples and
                        // maxThresholds parameters override them and are parsed with the same
                        // NumberFormatException behaviour as networkid.
                        int maxSamples = 360;
                        String smaxSamples = request.getParameter("maxSamples");
                        if (smaxSamples != null) {
                            maxSamples = Integer.parseInt(smaxSamples);
                        }
                        int maxThresholds = 1000;
                        String smaxThresholds = request.getParameter("maxThresholds");
                        if (smaxThresholds != null) {
                            maxThresholds = Integer.parseInt(smaxThresholds);
                        }
                        // For all networks (-1) both maps stay empty and are passed empty to
                        // outputDataAsCSV; for one network they are filled from that network's
                        // descid.
                        HashMap<Integer,String> bwIdIpTable = new HashMap<Integer,String>();
                        HashMap<Integer,String> pingIdIpTable = new HashMap<Integer,String>(); // Used for IP addrs

                        // The name of this placeholder ends up in the download file name, giving
                        // "Thresholds All Networks.csv" when networkid is -1.
                        TorsanoNetworkInfo nwInfo = new TorsanoNetworkInfo("All Networks", -1, -1, "", -1);
                        if (networkid != -1) {
                            //Get a table of the bwthreshids and IP addresses that are in the network table we will use
                            nwInfo = ivd.getTopology().getNetworkInfoFromNetworkId(networkid);
                            if (nwInfo == null) {
                                errorPage.appendParagraph("Aborting, Could not get valid network from networkid = " + networkid);
                                // Returns with conn still open; the finally block closes it and
                                // prints the error page.
                                return;
                            }
                            bwIdIpTable = BwThresholdUtil.getNetworkBwThreshidsAndIps(
                                ivd.getTopology(), 1, conn, nwInfo.descid);
                            pingIdIpTable = PingThresholdUtil.getNetworkPingThreshidsAndIps(
                                ivd.getTopology(), 1, conn, nwInfo.descid);
                        }
                        ThresholdMinuteDataManager tmdm = ivd.getThresholdMinuteDataManager();
                        // maxThresholds, maxSamples and the two id-to-IP maps define the CSV; an
                        // empty result counts as a failure below.
                        String data = tmdm.outputDataAsCSV(maxThresholds, maxSamples, pingIdIpTable, bwIdIpTable);
                        if (data.length() == 0) {
                            log2("ThresholdMinuteDataManager returned 0 length data.");
                            printErrorPage(response.getWriter(), errorPage, "ThresholdMinuteDataManager returned 0 length data.");
                            conn.close();
                            return;
                        }
                        // The desc argument becomes the CSV file name, for example "Thresholds "
                        // plus the network's name.
                        String result = outputData(outType, data, "Thresholds " + nwInfo.name, response);
                        if (result.length() > 0) {
                            errorPage.appendParagraph(result);
                        }
                    }
                } else if (report.equalsIgnoreCase("statistics")) {
                    // Collects the message text so that the xml, csv and html error paths below
                    // can each use it in their own way.
                    StringBuilder errors = new StringBuilder();
                    //check for errors then run the statistics
                    if (!outType.equalsIgnoreCase("csv") &&
                        !outType.equalsIgnoreCase("xml") &&
                        !outType.equalsIgnoreCase("html")) {
                        errors.append("Statistics Report invalid outType.  Requested  " + escapeMarkup(outType));
                        errorPage.appendParagraph(errors.toString());
                    } else {
                        //get database connection
                        WbcSqlConnection dashConn = ivd.getIvDashboardConnection();
                        // Any exception from the statistics work is caught here and added to the
                        // error page, so it does not reach the servlet container.
                        try {
                            if (dashConn == null) {
                                errors.append("Failed to get a connection for the JavaDb database");
                                errorPage.appendParagraph(errors.toString());
                            } else {
                                //get statistics params
                                int maxSamples = 360;
                                String smaxSamples = request.getParameter("maxSamples");
                                if (smaxSamples != null) {
                                    maxSamples = Integer.parseInt(smaxSamples);
                                }
                                int maxThresholds = 1000;
                                String smaxThresholds = request.getParameter("maxThresholds");
                                if (smaxThresholds != null) {
                                    maxThresholds = Integer.parseInt(smaxThresholds);
                                }
                                String sOrder = "time";    //default order by time
                                String order = request.getParameter("orderby");
                                if ((order != null) && (order.length() > 0)) {
                                    sOrder = order;
                                }
                                // The default DeviceSummaryByType matches none of the reportType
                                // branches below. A request without reportType therefore leaves
                                // data empty and takes the zero-length path.
                                String sReportType = "DeviceSummaryByType"; //default report type
                                String reportType = request.getParameter("reportType");
                                if ((reportType != null) && (reportType.length() > 0)) {
                                    sReportType = reportType;
                                }

                                // For all networks the full parent info table is used; otherwise
                                // the topology gives a table limited to the selected network.
                                Hashtable<Integer,ParentInfo> piTable = new Hashtable<Integer,ParentInfo>();
                                TorsanoNetworkInfo nwInfo = new TorsanoNetworkInfo("All Networks", -1, -1, "", -1);
                                if (networkid == -1) {
                                    piTable = ivd.getTopology().getParentInfoTable();
                                } else {
                                    nwInfo = ivd.getTopology().getNetworkInfoFromNetworkId(networkid);
                                    // Each abort below follows the same pattern: xml gets the
                                    // message inside a data element, csv writes nothing, and html
                                    // prints the error page. conn is then closed before returning.
                                    if (nwInfo == null) {
                                        errors.append("Aborting, Could not get valid network from networkid = " + networkid);
                                        //check for output file type and produce page.
                                        if (outType.equalsIgnoreCase("xml")) {
                                            outputData(outType, errors.toString(), sReportType, response);
                                        } else if (outType.equalsIgnoreCase("csv")) {
                                            //TODO is there any other action to take with errors?
                                        } else if (outType.equalsIgnoreCase("html")) {
                                            errorPage.appendParagraph(errors.toString());
                                            printErrorPage(response.getWriter(), errorPage, "");
                                        }
                                        conn.close();
                                        return;
                                    }
                                    piTable = ivd.getTopology().getParentInfoTableForNetwork(networkid);
                                }
                                // A null table can come from either topology call above, so this
                                // check covers both the all-networks case and the single-network
                                // case.
                                if (piTable == null) {
                                    errors.append("Could not get valid parent info table, database being restored? Aborting.");
                                    //check for output file type and produce page.
                                    if (outType.equalsIgnoreCase("xml")) {
                                        outputData(outType, errors.toString(), sReportType + " " + nwInfo.name, response);
                                    } else if (outType.equalsIgnoreCase("csv")) {
                                        //TODO is there any other action to take with errors?
                                    } else if (outType.equalsIgnoreCase("html")) {
                                        errorPage.appendParagraph(errors.toString());
                                        printErrorPage(response.getWriter(), errorPage, "");
                                    }
                                    conn.close();
                                    return;
                                }
                                //get minute threshold manager
                                ThresholdMinuteDataManager tmdm = ivd.getThresholdMinuteDataManager();
                                // The manager holds the minute data that every statistics report
                                // is built from, so the request is aborted without it.
                                if (tmdm == null) {
                                    errors.append("Could not get valid ThresholdMinuteDataManager. no report.");
                                    //check for output file type and produce page.
                                    if (outType.equalsIgnoreCase("xml")) {
                                        outputData(outType, errors.toString(), sReportType + " " + nwInfo.name, response);
                                    } else if (outType.equalsIgnoreCase("csv")) {
                                        //TODO is there any other action to take with errors?
                                    } else if (outType.equalsIgnoreCase("html")) {
                                        errorPage.appendParagraph(errors.toString());
                                        printErrorPage(response.getWriter(), errorPage, "");
                                    }
                                    conn.close();
                                    return;
                                }
                                String data = "";
                                //do requested report
                                if (sReportType.equalsIgnoreCase("TypeSummaryByTime")) {
                                    // Produces CSV whose first line is a heading. Only xml output
                                    // is converted by convertStatisticsCsvToXml, and csv or html
                                    // output is passed on unchanged.
                                    data = tmdm.getStatisticsTypeSummaryByTime(dashConn, 36, 10, piTable);
                                    if (outType.equalsIgnoreCase("xml")) {
                                        data = convertStatisticsCsvToXml(data);
                                    }
                                } else if (sReportType.equalsIgnoreCase("deviceCounts")) {
                                    // This report is always written as XML, whatever outType asked
                                    // for; it is wrapped in the same data and info elements that
                                    // outputData uses.
                                    StatisticsReports sr = new StatisticsReports(" " + nwInfo.name);
                                    data = sr.getReport(dashConn, tmdm, piTable, networkid, sOrder, sReportType, outType);
                                    //Show only the XML from here
                                    response.reset(); //Clear the default settings
                                    response.setContentType("text/xml");
                                    PrintWriter out = null;
                                    try {
                                        out = response.getWriter();
                                        out.println("<data>");
                                        out.println("<info name=\"" + escapeMarkup(sReportType) + "\"/>");
                                        out.print(data);
                                        out.println("</data>");
                                        out.close();

                                    } catch (IOException ex) {
                                        log2("XML report had IOException " + ex.getMessage());
                                    }
                                    conn.close();
                                    return;
                                } else if (sReportType.equalsIgnoreCase("allstats") ||
                                    sReportType.equalsIgnoreCase("connectstats") ||
                                    sReportType.equalsIgnoreCase("disconnectstats") ||
                                    sReportType.equalsIgnoreCase("pingstats") ||
                                    sReportType.equalsIgnoreCase("failstats") ||
                                    sReportType.equalsIgnoreCase("movestats") ||
                                    sReportType.equalsIgnoreCase("changestats") ||
                                    sReportType.equalsIgnoreCase("bwstats")) {
                                    // The remaining stat types share StatisticsReports, which
                                    // receives sReportType and outType and formats its own output.
                                    StatisticsReports sr = new StatisticsReports(" " + nwInfo.name);
                                    data = sr.getReport(dashConn, tmdm, piTable, networkid, sOrder, sReportType, outType);
                                    // For html allstats, the disconnected-device output is
                                    // inserted before the first "</html>". For example,
                                    // "...</body></html>" becomes "...</body>" followed by the
                                    // device data and "</html></body>".
                                    if (outType.equalsIgnoreCase("html") && sReportType.equalsIgnoreCase("allstats")) {
                                        //for html, append the disconnected devices.
                                        ArrayList<Integer> networkDevids = null;
                                        boolean bGetAll = true;
                                        boolean gotError = false;
                                        if (networkid != -1) {
                                            networkDevids = ivd.getTopology().getDevidsForNetwork(networkid);
                                            bGetAll = false;
                                            // An empty device list only skips the insert; the
                                            // statistics page is still sent.
                                            if (networkDevids.isEmpty()) {
                                                gotError = true;
                                            }
                                        }
                                        if (!gotError) {
                                            String dddata = DisconnectedDevices.getDisconnected(conn, networkDevids, outType, bGetAll);
                                            StringBuilder sbNew = new StringBuilder();
                                            int index = data.indexOf("</html>");
                                            sbNew.append(data.substring(0, index));
                                            sbNew.append(dddata);
                                            sbNew.append("</html></body>");
                                            data = sbNew.toString();
                                        }
                                    }
                                } else if (sReportType.equalsIgnoreCase("no_networks")) {
                                    // Placeholder text, so that this type does not fall into the
                                    // zero-length error path.
                                    data = "No networks is selected";
                                }


                                // Any reportType that matched no branch also reaches this path,
                                // because data is still empty.
                                if (data.length() == 0) {
                                    errors.append("ThresholdMinuteDataManager returned 0 length data.");
                                    //check for output file type and produce page.
                                    if (outType.equalsIgnoreCase("xml")) {
                                        outputData(outType, errors.toString(), sReportType + " " + nwInfo.name, response);
                                    } else if (outType.equalsIgnoreCase("csv")) {
                                        //TODO is there any other action to take with errors?
                                    } else if (outType.equalsIgnoreCase("html")) {
                                        errorPage.appendParagraph(errors.toString());
                                        printErrorPage(response.getWriter(), errorPage, "");
                                    }
                                    conn.close();
                                    return;
                                }
                                // desc becomes the CSV file name or the XML info name, for example
                                // "pingstats All Networks" when networkid is -1.
                                String result = outputData(outType, data, sReportType + " " + nwInfo.name, response);
                                if (result.length() > 0) {
                                    errorPage.appendParagraph(result);
                                }
                            }
                        } catch (Exception se) {
                            // SQL errors and any other runtime error end up here; the message is
                            // escaped before it goes into the HTML error page.
                            log2("Exception: " + se.toString());
                            errorPage.appendParagraph("Handle Reports SqlException: " + escapeMarkup(se.toString()));
                            se.printStackTrace();
                        }
                    }
                } else if (report.equalsIgnoreCase("splash")) {
                    // Splash is always sent as html, whatever type was requested.
                    String data = SplashScreenReport.getHtmlData(ivd);
                    String result = outputData("html", data, "", response);
                    if (result.length() > 0) {
                        errorPage.appendParagraph(result);
                    }
                } else if (report.equalsIgnoreCase("help")) {
                    // Help is always sent as html; when the file is missing, the "File not found"
                    // text is sent in its place.
                    String data = getHelpHtmlData();
                    String result = outputData("html", data, "", response);
                    if (result.length() > 0) {
                        errorPage.appendParagraph(result);
                    }
                } else {
                    // The report value is escaped because it comes from the request and is written
                    // into the HTML error page.
                    errorPage.appendParagraph("unknown report parameter, " + escapeMarkup(report));
                }
            }
            // Every early return inside the report branches closes conn itself before leaving; the
            // finally below closes it on any other exit, an exception included.
            conn.close();
        } finally {
            // Runs after every return above, including the early ones that never opened a
            // connection, which is why conn is checked for null.
            if (conn != null) {
                conn.close();
            }
            // Printed only when some branch added a paragraph to the error page.
            if (errorPage.hasErrors) {
                printErrorPage(response.getWriter(), errorPage, "session is null, returning without action!");
            }
        }

    } // end processRequest

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST are handled the same way, so report parameters can arrive either way.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    public String getServletInfo() {
        return "Short description";
    }// </editor-fold>

    /**
     * Get and open the torsano mysql database.
     * @param ivd
     * @return the open connection, or null on failure
     */
    private MysqlConnection getTorsanoConn(IvDashboard ivd) {
        // Connects to the database named torsano on the local host, using the credentials held by
        // the IvDashboard.
        MysqlConnection conn = new MysqlConnection("torsano", ivd.mysql_user, ivd.mysql_pw);
        try {
            if (conn.getConnection("127.0.0.1")) {
                return conn;
            } else {
                System.out.println("Failed mysql connection. user=" + ivd.mysql_user);
                // getConnection reports failure by returning false, and that case returns null
                // just as the SQLException path does.
                return null;
            }
        } catch (SQLException ex) {
            log2("getTorsanoConn SQLException " + ex.getMessage());
            // Set to null so that the return below gives null and the caller sees one failure
            // value for both cases.
            conn = null;
        }
        return conn;
    }

    /**
     * close a stream, printing any IOException.
     * @param resource
     */
    private static void close(Closeable resource) {
        // Accepts null and prints any IOException instead of throwing it, so the CSV finally block
        // can close both streams even when one of them failed.
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add the message to the errorPage, close it off, print it and close the PrintWriter.
     * @param out
     * @param errorPage
     * @param message
     */
    private static void printErrorPage(PrintWriter out, HtmlErrorPage errorPage, String message) {
        // The message is appended before closePage, so it ends up inside the finished page. The
        // writer is closed afterwards, so the response cannot take further output.
        errorPage.appendParagraph(message);
        errorPage.closePage();
        out.print(errorPage);
        out.close();
    }

    /**
     * Send the output data in the requested format.
     * @param outType
     * @param data
     * @param desc simple description of the data
     * @param response
     * @return an error message, or an empty string on success
     */
    private String outputData(String outType, String data, String desc, HttpServletResponse response) {
        // Returns an empty string on success, or a message that the caller adds to the error page.
        // outType is matched case-insensitively, and an unknown value writes nothing.
        String result = "";
        if (outType.equalsIgnoreCase("html")) {
            // reset clears earlier headers and buffered content; under the servlet API it throws
            // IllegalStateException if the response is already committed.
            response.reset(); //Clear the default settings
            response.setContentType("text/html");
            PrintWriter out = null;
            try {
                out = response.getWriter();
                out.print(data);
                out.close();
            } catch (IOException ex) {
                result = "HTML report had IOException " + ex.getMessage();
            }
        } else if (outType.equalsIgnoreCase("xml")) {
            response.reset(); //Clear the default settings
            response.setContentType("text/xml");
            PrintWriter out = null;
            try {
                out = response.getWriter();
                out.println("<data>");
                // Only desc is escaped; data is inserted as it is, so callers pass ready-made XML
                // fragments or plain text.
                out.println("<info name=\"" + escapeMarkup(desc) + "\"/>");
                out.print(data);
                out.println("</data>");
                out.close();
            } catch (IOException ex) {
                result = "XML report had IOException " + ex.getMessage();
            }
        } else if (outType.equalsIgnoreCase("csv")) {
            // A download type plus the Content-Disposition header make the browser save the body
            // as desc with ".csv" added.
            response.setContentType("application/x-download");
            response.setBufferSize(DEFAULT_BUFFER_SIZE);
            response.setHeader("Content-Disposition", "attachment; filename=\"" + desc + ".csv\"");
            // StringBufferInputStream takes the low eight bits of each char, so the byte count it
            // produces equals data.length(), and this header matches the body.
            response.setHeader("Content-Length", String.valueOf(data.length()));

            BufferedInputStream input = null;
            BufferedOutputStream output = null;
            try {
                StringBufferInputStream dataStream = new StringBufferInputStream(data);
                // Open streams.
                input = new BufferedInputStream(dataStream, DEFAULT_BUFFER_SIZE);
                output = new BufferedOutputStream(response.getOutputStream(), DEFAULT_BUFFER_SIZE);

                // Write file contents to response.
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                int length;
                // Copies the data in chunks of up to 10240 bytes until read returns -1. For
                // example, 25000 characters arrive as 10240, 10240 and 4520 bytes.
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
            } catch (Exception ex) {
                result = "CSV filesave Exception " + ex.getMessage();
            } finally {
                // Gently close streams.
                close(output);
                close(input);
            }

        } else {
            // Escaped because the type comes straight from the request parameter.
            result = "Request did not contain a valid outType.  Contained " + escapeMarkup(outType);
        }
        return result;
    }

    /**
     * Converts statistics CSV to XML format.
     * The first line of the CSV is the heading and is skipped.
     * @param input
     * @return
     */
    private String convertStatisticsCsvToXml(String input) {
        // Skips the heading line and turns each remaining line into one stat element. Input that
        // is empty or holds only the heading gives an empty string.
        StringBuilder sb = new StringBuilder();
        Scanner csvScanner = new Scanner(input);
        int line = 0;
        while (csvScanner.hasNextLine()) {
            String data = csvScanner.nextLine();
            //skip the first line, it is the csv heading
            if (line < 1) {
                line++;
                continue;
            }
            sb.append(makeXmlLine(data));
            line++;
        }

        return sb.toString();
    }

    /**
     * Creates a statistics XML line based on the passed in statistics csv line.
     * @param csvText
     * @return
     */
    private String makeXmlLine(String csvText) {
        StringBuilder sb = new StringBuilder();

        // Reads exactly ten comma-separated fields in a fixed order and ignores any extra ones. A
        // line with fewer fields makes next throw NoSuchElementException, which the statistics
        // catch block then reports.
        Scanner lineScanner = new Scanner(csvText);
        lineScanner.useDelimiter(",");

        /////// return single XML line per CSV line. This isn't pretty printed
        sb.append("<stat ");
        sb.append("period=\"");
        // The field order is period, time, time2, fail, disc, conn, move, ping, bw, change. For
        // example, "1,a,b,0,2,3,0,4,5,6" gives period="1" and change="6".
        sb.append(lineScanner.next());
        sb.append("\" time=\"");
        sb.append(lineScanner.next());
        sb.append("\" time2=\"");
        sb.append(lineScanner.next());
        sb.append("\" fail=\"");
        sb.append(lineScanner.next());
        sb.append("\" disc=\"");
        sb.append(lineScanner.next());
        sb.append("\" conn=\"");
        sb.append(lineScanner.next());
        sb.append("\" move=\"");
        sb.append(lineScanner.next());
        sb.append("\" ping=\"");
        sb.append(lineScanner.next());
        sb.append("\" bw=\"");
        sb.append(lineScanner.next());
        sb.append("\" change=\"");
        sb.append(lineScanner.next());
        sb.append("\" />");
        // Each element ends with CRLF, so the XML has one stat per line.
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * return a string of html data, read from HelpMain.html.
     * @return
     */
    private String getHelpHtmlData() {
        StringBuilder data = new StringBuilder();
        Scanner scanner = null;
        // this is <catalina.base>/webapps/ivDashboard/HelpMain.html
        File datFile = new File(System.getProperty("catalina.base") + "/webapps/ivDashboard/HelpMain.html");
        if (!datFile.exists()) {
            // A missing file is not an error here; the message becomes the help content and is
            // sent as html.
            data.append("File not found " + datFile.getAbsolutePath());
        } else {
            try {
                scanner = new Scanner(datFile);
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    // Lines are joined without separators, so the newlines of the file are not
                    // kept in the output.
                    data.append(line);
                }
            } catch (FileNotFoundException fnf) {
                // Uses the servlet container log. The text read so far, possibly empty, is still
                // returned.
                log("getHelpHtmlData: " + datFile + " " + fnf.getMessage());
            } catch (Exception e1) {
                log("getHelpHtmlData: " + datFile + " " + e1.getMessage());
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
        }
        return data.toString();
    }
}
