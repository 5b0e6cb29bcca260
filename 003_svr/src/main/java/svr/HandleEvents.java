/*
 * Answers event-list requests with XML, using the dashboard object that HandleDashboard's
 * GET_APPLET_PROPERTIES stores in the HTTP session under ivDashboard. processRequest first checks
 * for that session object, then for the ACTION parameter, matched case-insensitively. GETEVENTS
 * with a NETWORKID calls getEvents. That lists events from the dashboard's in-memory list for the
 * network, or, when the id is -1, the newest rows of the event table. Each successful reply ends
 * with an events element and a count element, and request problems are reported as error elements
 * in the document.
 */
package svr;

import dashboard.IvDashboard;

import torsano.db.IvEvent;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import mysql.MysqlConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import resource.ResourceMessageUtil;

import util.TimeUtil;
import util.XmlUtil;

public class HandleEvents extends HttpServlet
{
	private boolean debug=false;

	private void log2(String message)
	{
		System.out.println(TimeUtil.getTimeStamp() + " HandleEvents > " + message);
	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		response.setContentType("text/xml");
		PrintWriter out = response.getWriter();
		Document respDoc = XmlUtil.stringToDom("<HandleEvents/>");
		if (debug) log2("1 query > " + request.getQueryString());

		try
		{
			HttpSession session = request.getSession();
			if (session == null)
			{
				log2("session is null, returning without action!");
				XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_SESSION_ATTRIBUTE,
						"session attribute is null, returning without action!");
				out.print(XmlUtil.domToString(respDoc));
				out.close();
				return;
			}
			// Without an earlier GET_APPLET_PROPERTIES call in this session the attribute is
			// absent, and the reply is a SERVLET_ERROR element.
			IvDashboard ivd = (IvDashboard)session.getAttribute("ivDashboard");
			if (ivd == null)
			{
				log2("ivDashboard is null, returning without action!");
				XmlUtil.createErrorElement(respDoc, XmlUtil.SERVLET_ERROR,
						"ivDashboard is null, returning without action!");
				out.print(XmlUtil.domToString(respDoc));
				out.close();
				return;
			}
			if (debug) log2("ivd info " + ivd.toString());

			String action = request.getParameter("ACTION");
			respDoc = XmlUtil.stringToDom("<HandleEvents/>");

			if (action == null)
			{
				log2("no action parameter");
				XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "no action parameter");
			}
			else
			{
				action = action.toUpperCase();
				if (action.equals("GETEVENTS"))
				{
					int networkid = -1;
					String snetworkid = request.getParameter("NETWORKID");
					if (snetworkid != null)
					{
						// A non-numeric NETWORKID makes parseInt throw NumberFormatException,
						// which is not caught here. A value of -1 selects the database path in
						// getEvents.
						networkid = Integer.parseInt(snetworkid);
						respDoc = XmlUtil.stringToDom("<eventinfo/>");
						getEvents(ivd, respDoc, networkid);
					}
					else
						XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "Request did not contain a networkid");
				}
				else
				{
					XmlUtil.createErrorElement(respDoc, XmlUtil.UNKNOWN_PARAMETER, "unknown action parameter, "
							+ action);
				}
			}
		}
		finally
		{
			if (respDoc != null) out.print(XmlUtil.domToString(respDoc));
			out.close();
		}
	}

	// <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the
	// code.">
	/**
	 * Handles the HTTP <code>GET</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException
	{
		processRequest(request, response);
	}

	/**
	 * Handles the HTTP <code>POST</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException
	{
		processRequest(request, response);
	}

	/**
	 * Returns a short description of the servlet.
	 * 
	 * @return a String containing servlet description
	 */
	@Override
	public String getServletInfo()
	{
		return "Short description";
	}// </editor-fold>

	/**
	 * count tallies only real events. The placeholder event added for an empty list, a failed
	 * connection or an SQLException leaves it at 0.
	 */
	private void getEvents(IvDashboard ivd, Document respDoc, int networkid)
	{
		int count = 0;
		Element eventsElement = respDoc.createElement("events");
		if (networkid != -1)
		{
			// get the events held by the dashboard for this network
			IvEvent[] events = ivd.getEventsForNetwork(networkid);
			if (events.length == 0)
			{
				// An empty list still yields one event element with zeroed ids, whose text comes
				// from the NO_EVENTS_FOR_NETWORK resource message.
				IvEvent event = new IvEvent(0, 0, TimeUtil.getNowAsTimestamp(), "",
						ResourceMessageUtil.getResourceString(IvDashboard.resourceMessages, "NO_EVENTS_FOR_NETWORK"), 0, 0);
				Element eE = respDoc.createElement("event");
				event.toXmlElement(eE);
				eventsElement.appendChild(eE);
			}
			else
			{
				// walk the events from the last one backwards
				for (int e = (events.length - 1); e >= 0; e--)
				{
					IvEvent event = events[e];
					Element eE = respDoc.createElement("event");
					event.toXmlElement(eE);
					eventsElement.appendChild(eE);
					count++;
				}
			}
		}
		else
		{
			// get from MySQL
			MysqlConnection conn = new MysqlConnection("torsano", ivd.mysql_user, ivd.mysql_pw);

			try
			{
				if (!conn.getConnection("127.0.0.1"))
				{
					System.out.println("Failed mysql connection. user=" + ivd.mysql_user);
					IvEvent event = new IvEvent(0, 0, TimeUtil.getNowAsTimestamp(), "",
							"Failed to get mysql connection for events", 0, 0);
					Element eE = respDoc.createElement("event");
					event.toXmlElement(eE);
					eventsElement.appendChild(eE);
				}
				else
				{
					StringBuilder sql = new StringBuilder();
					sql.append("select e.eventid, e.descid, e.Occurred, e.ipaddress, e.Description, e.type, e.class ");
					sql.append("from event as e ");
					// Only rows with descid above 3 are listed, capped at the 8 with the highest
					// eventid. For example, 20 qualifying rows give 8 event elements and count 8.
					sql.append("where e.descid>3 ");
					sql.append(" ORDER BY e.eventid DESC LIMIT 8");
					if (debug) log2("getEvents SQL > " + sql.toString());
					Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery(sql.toString());
					// newest events come first
					while (rs.next())
					{
						IvEvent event = new IvEvent(rs.getInt(1), rs.getInt(2), rs.getTimestamp(3), rs.getString(4), rs.getString(5),
								rs.getInt(6), rs.getInt(7));
						Element eE = respDoc.createElement("event");
						event.toXmlElement(eE);
						eventsElement.appendChild(eE);
						count++;
					}
					rs.close();
					stmt.close();
				}
				// Reached on both the connected and the unconnected path, so the connection is
				// closed before the try is left normally.
				conn.close();
			}
			catch (SQLException ex)
			{
				log2("getTorsanoConn SQLException " + ex.getMessage());
				IvEvent event = new IvEvent(0, 0, TimeUtil.getNowAsTimestamp(), "",
						"MySQL Exception getting events", 0, 0);
				Element eE = respDoc.createElement("event");
				event.toXmlElement(eE);
				eventsElement.appendChild(eE);
				conn.close();
				conn = null;
			}
		}
		respDoc.getDocumentElement().appendChild(eventsElement);
		Element c = respDoc.createElement("count");
		c.setAttribute("value", "" + count);
		respDoc.getDocumentElement().appendChild(c);
	}
}
