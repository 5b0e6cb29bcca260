/*
 * Serves XML to the dashboard UI for both GET and POST, choosing the work by the case-insensitive
 * action parameter: the list of Torsano networks, the whole device topology, or counts of device
 * connection states. Each request needs an IvDashboard stored in the HTTP session under
 * "ivDashboard"; it supplies both the cached topology and the MySQL credentials. The respDoc
 * variable holds the reply: each action may replace it with a document of its own root, and the
 * finally block in processRequest prints whatever respDoc holds and closes the writer.
 */
package svr;

import dashboard.IvDashboard;

import torsano.ChildInfo;
import torsano.topology.TorsanoNetworkInfo;
import torsano.topology.Networks;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import mysql.MysqlConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import util.TimeUtil;
import util.XmlUtil;

/**
 * Handle Torsano network information for use by UI
 *  1. get Torsano networks
 *  2. get Torsano devices topology
 *  3. get connection status counts
 */
public class HandleNetworks extends HttpServlet {

    /**
     * Writes to standard output, prefixing each message with a timestamp and the servlet name so
     * these lines can be told apart in the server log.
     */
    private void log2(String message) {
        System.out.println(TimeUtil.getTimeStamp() + " HandleNetworks > " + message);
    }

    /**
     * Processes requests for both HTTP
     * <code>GET</code> and
     * <code>POST</code> methods.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Set this to true to log the raw query string and the dashboard state of each request.
        boolean debug = false;
        response.setContentType("text/xml");
        PrintWriter out = response.getWriter();
        // Root for replies that fail before an action is chosen; any error element below is added
        // to this document.
        Document respDoc = XmlUtil.stringToDom("<HandleNetworks/>"); // resp
        MysqlConnection conn = null;
        if (debug) log2("1 query > " + request.getQueryString());
        try {
            HttpSession session = request.getSession();
            if (session == null) {
                log2("session is null, returning without action!");
                XmlUtil.createErrorElement(respDoc,
                        XmlUtil.MISSING_SESSION_ATTRIBUTE,
                        "session attribute is null, returning without action!");
                out.print(XmlUtil.domToString(respDoc));
                out.close();
                return;
            }
            // The dashboard object must already be in the session; without it there are no
            // credentials or topology, so the request ends with an error reply.
            IvDashboard ivd  = (IvDashboard) session.getAttribute("ivDashboard"); // session info
            if (ivd == null) {
                log2("ivDashboard is null, returning without action!");
                XmlUtil.createErrorElement(respDoc,
                        XmlUtil.SERVLET_ERROR,
                        "ivDashboard is null, returning without action!");
                out.print(XmlUtil.domToString(respDoc));
                out.close();
                return;
            }
            if (debug) log2("ivd info " + ivd.toString());
            String action = request.getParameter("action");
            if (action == null) {
                log2("no action parameter");
                XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "no action parameter");
            } else {
                // Upper-casing makes the match case-insensitive, so "getNetworks" and
                // "GETNETWORKS" both select the first branch.
                action = action.toUpperCase();
                if (action.equals("GETNETWORKS")) {
                    // The reply gets a new root here, so the networks element is added under
                    // networkinfo, not under the HandleNetworks root.
                    respDoc = XmlUtil.stringToDom("<networkinfo/>");  // resp
                    getNetworks(ivd, respDoc);
                } else if (action.equals("GETTOPOLOGY")) {
                    // The topology document becomes the whole reply; if it is null, the finally
                    // block prints nothing.
                    respDoc = getIvTopology(ivd);
                } else if (action.equals("GET_CONNECTION_STATUS")) {
                    respDoc = XmlUtil.stringToDom("<connectioninfo/>");
                    // A null connection means the database could not be reached, and the reply
                    // carries only an error element.
                    conn = getTorsanoConn(ivd);
                    if (conn == null) {
                        XmlUtil.createErrorElement(respDoc, XmlUtil.SERVLET_ERROR, "failed to get connection to Torsano database");
                    } else {
                        // Minus one tells getNetworkConnectionStatus not to filter by network.
                        int networkid = -1;
                        String snetworkid = request.getParameter("networkid");
                        // A non-numeric networkid throws NumberFormatException out of this method.
                        // The finally block still closes conn and writes the connectioninfo
                        // document built so far.
                        if (snetworkid != null)
                            networkid = Integer.parseInt(snetworkid);
                        else
                            XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "Request did not contain a networkid");
                        
                        // When networkid was missing, an error element has already been added, yet
                        // the counts still run with -1, so the reply holds both the error and the
                        // totals for all devices.
                        getNetworkConnectionStatus(conn, respDoc, ivd, networkid);
                    }
                    if (conn != null) conn.close();
                } else
                    XmlUtil.createErrorElement(respDoc, XmlUtil.UNKNOWN_PARAMETER, "unknown action parameter, " + action);
            }
        } finally {
            // Runs on every exit after the session checks, including exceptions, so the connection
            // is released and the client still gets the document built so far.
            if (conn != null) conn.close();
            if (respDoc != null) out.print(XmlUtil.domToString(respDoc));
            out.close();

        }
    }

    /**
     * Handles the HTTP
     * <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST both go through processRequest, so either method takes the same parameters
        // and gets the same reply.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP
     * <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }


    /**
     * Returns an open connection to the torsano database on the local host. Returns null when the
     * connection fails or throws SQLException, so callers must check for null.
     */
    private MysqlConnection getTorsanoConn(IvDashboard ivd) {
        MysqlConnection conn = new MysqlConnection("torsano", ivd.mysql_user, ivd.mysql_pw);
        try {
        if (conn.getConnection("127.0.0.1")) {
            return conn;
        } else {
            System.out.println("Failed mysql connection. user=" + ivd.mysql_user);
            return null;
        }
        } catch (SQLException ex) {
            log2("getTorsanoConn SQLException " + ex.getMessage());
        }
        return null;
    }
    /**
     * Adds one nwInfo element per Torsano network under a single networks element. With no
     * networks, an empty networks element is still added.
     */
    private void getNetworks( IvDashboard ivd, Document respDoc) {
        // Each network writes its own fields into its nwInfo element through toXmlElement. The
        // elements follow the order of the list, and the networks element is attached once, after
        // the loop.
        ArrayList<TorsanoNetworkInfo> networksList = ivd.getTopology().getTorsanoNetworks();
        Element networks = respDoc.createElement("networks");
        for (int nw = 0; nw < networksList.size(); nw++) {
            TorsanoNetworkInfo nwInfo = networksList.get(nw);
            Element nwE = respDoc.createElement("nwInfo");
            nwInfo.toXmlElement(nwE);
            networks.appendChild(nwE);
        }            
        respDoc.getDocumentElement().appendChild(networks);
        
    }

    /**
     * Prints the last update time and the topology summary to standard output, then returns the
     * topology's own XML document as the reply.
     */
    private Document getIvTopology(IvDashboard ivd) {
        System.out.println(" last update " + ivd.getTopology().getLastUpdate());
        System.out.println(ivd.getTopology().getInfo());
        return ivd.getTopology().toXml();

    }

    /**
     * Counts devices by connection state and adds one connections element whose attributes hold
     * each count, the total and the requested networkId.
     */
    private void getNetworkConnectionStatus(MysqlConnection conn, Document respDoc, IvDashboard ivd, int networkid) {
        boolean debugCS = false;
        try {
             Networks networks = new Networks(); // for call to get the connection status

            // One call fetches the state of every device, keyed by descid; both branches below
            // only read this map.
            HashMap<Integer, Integer> descidStates = networks.getConnectionVerifiedStateForAllDevices(conn);
            // Only these four state codes are counted: 0 goes to unDisconn, 1 to unConn, 10 to
            // verDisconn and 11 to verConn. Any other code is skipped and is left out of the
            // total.
            int uDisc_state = 0;
            int uConn_state = 1;
            int vDisc_state = 10;
            int vConn_state = 11;

            int uDisc = 0;
            int uConn = 0;
            int vDisc = 0;
            int vConn = 0;
            // With -1, every device in the state map is counted. For example, states {0, 1, 11,
            // 11, 5} give unDisconn 1, unConn 1, verConn 2, verDisconn 0 and total 4, because
            // state 5 is skipped.
            if (networkid == -1) {
                Iterator it = descidStates.keySet().iterator();
                while (it.hasNext()) {
                    Integer descid = (Integer) it.next();
                    Integer iState = descidStates.get(descid);
                    if (debugCS) log2("DEBUG CS descid " + descid);
                    int state = iState.intValue();
                    if (state == uDisc_state) {
                        uDisc++;
                        continue;
                    }
                    if (state == uConn_state) {
                        uConn++;
                        continue;
                    }
                    if (state == vDisc_state) {
                        vDisc++;
                        continue;
                    }
                    if (state == vConn_state) {
                        vConn++;
                    }
                }
            } else {
                // With a real network id, only that network's devices from the cached topology are
                // counted, matched to the map by descid.
                ArrayList<ChildInfo> deviceList = ivd.getTopology().getDevicesInNetwork(networkid);
                Iterator itr = deviceList.iterator();
                while (itr.hasNext()) {
                    ChildInfo ci = (ChildInfo) itr.next();
                    Integer descid = ci.descid;
                    // A device that has no entry in the state map adds to no counter.
                    if (descidStates.containsKey(descid) ) {
                        Integer iState = descidStates.get(descid);
                        if (debugCS) log2("DEBUG CS descid " + descid);
                        int state = iState.intValue();
                        if (state == uDisc_state) {
                            uDisc++;
                            continue;
                        }
                        if (state == uConn_state) {
                            uConn++;
                            continue;
                        }
                        if (state == vDisc_state) {
                            vDisc++;
                            continue;
                        }
                        if (state == vConn_state) {
                            vConn++;
                        }
                    }
                }
            }

            Element connections = respDoc.createElement("connections");
            connections.setAttribute("networkId", "" + networkid);
            connections.setAttribute("unConn", "" + uConn);
            connections.setAttribute("unDisconn", "" + uDisc);
            connections.setAttribute("verConn", "" + vConn);
            connections.setAttribute("verDisconn", "" + vDisc);


            // The total is the sum of the four counters, not the number of devices looked at,
            // since unknown states and unmatched devices are left out.
            int total = uConn + uDisc + vConn + vDisc;
            connections.setAttribute("total", "" + total);
            respDoc.getDocumentElement().appendChild(connections);
 
        } catch (Exception ex) {
              log2(" getNetworkConnectionStatus Exception " + ex.getMessage());
        }
        return;
    }
}
