/*
 * Serves the dashboard's XML endpoints from one servlet: processRequest reads an action parameter
 * and fills an XML document with properties, host status, garbage-collection figures or language
 * data, which the finally block writes to the response. init builds a single IvDashboard held in a
 * static field, loads its properties and starts its monitor thread. destroy stops that thread and
 * clears the field, and getIvdashboard hands the field to other classes. GET_APPLET_PROPERTIES
 * also stores the dashboard in the HTTP session, where HandleEvents reads it. Host status is
 * worked out fresh on each request from marker tables and event rows in the local MySQL database.
 */
package svr;

import dashboard.IvDashboard;

import torsano.DatabaseStates;
import torsano.ScannerStates;
import torsano.threshold.ThresholdUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import mysql.MysqlConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import util.MemUtil;
import util.TimeUtil;
import util.XmlUtil;

public class HandleDashboard extends HttpServlet
{

	/**
	 * Shared by all instances and by getIvdashboard. It is null before init and after destroy, so
	 * a call on it during that time throws NullPointerException.
	 */
	static IvDashboard ivDashboard = null;
	/**
	 * initStarted and initComplete make a repeated init call log and return without building a
	 * second dashboard. They are instance fields, so the guard holds per servlet instance.
	 */
	boolean initComplete = false;
	boolean initStarted = false;
	boolean debug = false;

	@Override
	public void init() throws ServletException
	{
		super.init();
		// A call made while the first init is still running, or after it has finished, returns
		// early, so the monitor thread is not started twice.
		if (initStarted && !initComplete)
		{
			log2("Attempt to init HandleDashboard when init is not complete, returning");
			return;
		}
		if (initStarted && initComplete)
		{
			log2("Attempt to init HandleDashboard when init has ALREADY been completed!!!!, returning");
			return;
		}
		initStarted = true;
		log2("At init: " + MemUtil.getMemoryString(Runtime.getRuntime()));
		// The dashboard is rooted at the container's catalina.base directory, and its properties
		// are loaded before the monitor thread is created.
		ivDashboard = new IvDashboard(System.getProperty("catalina.base"));
		ivDashboard.initProperties();

		ivDashboard.createMonitorThread();
		log2("end of init (" + ivDashboard.getInitTimeStamp() + ")  " + MemUtil.getMemoryString(Runtime.getRuntime()));
		log2("end of init (" + ivDashboard.getInitTimeStamp() + ")  dashboard thread running yet = " + ivDashboard.isThreadRunning());
		// Set only after the thread has been started, so a second init during startup takes the
		// not-complete branch above.
		initComplete = true;

	}

	@Override
	public void destroy()
	{
		log2("start destroy ");
		// The monitor thread is stopped before the static reference is dropped; afterwards
		// getIvdashboard returns null.
		ivDashboard.killMonitorThread();
		ivDashboard = null;
		log2("end destroy: " + MemUtil.getMemoryString(Runtime.getRuntime()));
	}

	private void log2(String message)
	{
		System.out.println(TimeUtil.getTimeStamp() + " HandleDashboard > " + message);
	}

	public static IvDashboard getIvdashboard()
	{
		return ivDashboard;
	}

	/**
	 * Each action branch builds or fills respDoc and returns. The finally block then serializes
	 * whatever respDoc holds at that point, so branches that swap in a new root
	 * (ivdashboard_properties, hoststatus) drop anything the old root held. Problems are reported
	 * as error elements inside the document rather than as HTTP status codes.
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// text/html stays the content type for every action except the LANGUAGES xml branch, which
		// resets it to text/xml.
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		Document respDoc = null;
		try
		{
			if (debug)
				log2("query > " + request.getQueryString());

			String action = request.getParameter("action");
			// make the output document
			respDoc = XmlUtil.stringToDom("<HandleDashboard/>");
			// A missing action still yields a HandleDashboard document holding one
			// MISSING_PARAMETER error.
			if (action == null)
			{
				log2("no action parameter");
				XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "no action parameter");
				return;
			}
			// force upper case
			action = action.toUpperCase();
			// parse the action parameter

			// **************************************************************
			// ****************Get properties ************
			// **************************************************************
			if (action.equals("GET_APPLET_PROPERTIES"))
			{
				// Upper-casing above makes action matching case-insensitive, so get_status matches
				// GET_STATUS. With no running monitor thread, the reply is an error carrying the
				// thread status text instead of properties.
				if (!ivDashboard.isThreadRunning())
				{
					log2("thread not running");
					XmlUtil.createErrorElement(respDoc, XmlUtil.SERVLET_ERROR, ivDashboard.getThreadStatus());
					return;
				}

				// Swapping the root drops the HandleDashboard element, so the properties, locale
				// and authorization elements all sit under ivdashboard_properties.
				respDoc = XmlUtil.stringToDom("<ivdashboard_properties/>");
				getAppletProperties(respDoc);

				// put aside the ivDashboard object in the session so other servlets can use it
				HttpSession session = request.getSession();
				// HandleEvents looks the dashboard up under this exact attribute name, so this
				// action has to run in a session before event requests there can succeed.
				session.setAttribute("ivDashboard", ivDashboard);
				log2("ivd stored to session!  info " + ivDashboard.toString());

				// Get authorization code

				getHostAuthorization(respDoc);

				return;
			}
			// **************************************************************
			// ****************Get Status ************
			// **************************************************************
			if (action.equals("GET_STATUS"))
			{
				// Same running-thread check as for properties. On failure the error goes into the
				// original HandleDashboard root.
				if (!ivDashboard.isThreadRunning())
				{
					XmlUtil.createErrorElement(respDoc, XmlUtil.SERVLET_ERROR, ivDashboard.getThreadStatus());
					return;
				}
				respDoc = XmlUtil.stringToDom("<hoststatus/>");
				getHostStatus(respDoc);
				return;
			}
			// **************************************************************
			// ****************Run Garbage collection ************
			// **************************************************************
			if (action.equals("RUNGC"))
			{
				// Memory figures are taken around an explicit System.gc(), and each line is both
				// logged and added as a DEBUG_MESSAGE element. Entries 0 and 1 of the
				// getFreeTotalUsed array are the ones passed to makeMemoryString.
				Runtime javaRuntime = Runtime.getRuntime();
				long[] rtStats = MemUtil.getFreeTotalUsed(javaRuntime);
				String s = "Before GC   " + MemUtil.makeMemoryString(rtStats[0], rtStats[1]);
				log2(s);
				XmlUtil.createErrorElement(respDoc, XmlUtil.DEBUG_MESSAGE, s);
				long tgc1 = System.currentTimeMillis();
				System.gc();
				long tgc2 = System.currentTimeMillis();
				rtStats = MemUtil.getFreeTotalUsed(javaRuntime);
				s = "After GC   " + MemUtil.makeMemoryString(rtStats[0], rtStats[1]);
				log2(s);
				XmlUtil.createErrorElement(respDoc, XmlUtil.DEBUG_MESSAGE, s);
				// Elapsed milliseconds of System.gc() alone.
				s = "gc time = " + (tgc2 - tgc1);
				log2(s);
				XmlUtil.createErrorElement(respDoc, XmlUtil.DEBUG_MESSAGE, s);
				return;
			}
			// **************************************************************
			// ****************XML dump of languages ************
			// **************************************************************

			if (!action.equals("LANGUAGES"))
			{
				// Any action other than the three above and LANGUAGES ends here, with an error
				// naming the upper-cased action.
				String s = "unknown action parameter, " + action;
				XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, s);
				log2(s);
				return;
			}

			// LANGUAGES needs a type parameter. Only type xml produces output; any other value
			// leaves respDoc with just its empty root.
			String type = request.getParameter("type");
			if (type == null)
			{
				XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "no type parameter");
				return;
			}
			try
			{
				if (debug)
					log2("type " + type);

				DashboardLanguages dl = new DashboardLanguages();
				if (type.equals("xml"))
				{
					// Clears buffered output and headers, the charset too, so the reply is sent as
					// UTF-8 text/xml instead of text/html.
					response.reset();
					response.setContentType("text/xml;charset=UTF-8");
					try
					{
						String task = request.getParameter("task");
						// get the dashboard directory
						String dashdir = ivDashboard.getDashboardFolder();
						// With no task, the current locale's language info is listed.
						// changeLanguage and createNew both take their target from the new
						// parameter and add a results element with result=success when they
						// succeed. Any other task value adds nothing before the document is
						// written.
						if (task == null)
						{
							dl.getInfo(respDoc, ivDashboard.currentLocale.getLanguage(), dashdir);
						}
						else if (task.equals("changeLanguage"))
						{
							boolean ok = DashboardLanguages.changeLanguage(respDoc, ivDashboard, request.getParameter("new"));
							if (!ok)
								XmlUtil.createErrorElement(respDoc, XmlUtil.SERVLET_ERROR, "Failed to change language");
							else
							{
								Element e = respDoc.createElement("results");
								e.setAttribute("result", "success");
								respDoc.getDocumentElement().appendChild(e);
							}
						}
						else if (task.equals("createNew"))
						{
							boolean ok = DashboardLanguages.createNew(respDoc, ivDashboard, request.getParameter("new"));
							if (!ok)
								XmlUtil.createErrorElement(respDoc, XmlUtil.SERVLET_ERROR, "Failed to change language");
							else
							{
								Element e = respDoc.createElement("results");
								e.setAttribute("result", "success");
								respDoc.getDocumentElement().appendChild(e);
							}
						}

						// After the reset, the document is written through a freshly fetched
						// writer, which is closed here.
						PrintWriter xmlOut = response.getWriter();
						xmlOut.print(XmlUtil.domToString(respDoc));
						xmlOut.close();
					}
					catch (IOException ex)
					{
						XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, "XML report had IOException " + ex.getMessage());
					}
				}
			}
			catch (Exception ex)
			{
				// Any exception from the language tasks is caught and reported in the document, so
				// processRequest still reaches the finally block and sends a reply.
				String s = "Exception in Languages, " + ex.getMessage();
				XmlUtil.createErrorElement(respDoc, XmlUtil.MISSING_PARAMETER, s);
				log2(s);
				ex.printStackTrace();
			}
		} // try-finally for respDoc
		finally
		{
			// respDoc stays null only when building the first document did not complete.
			if (respDoc != null)
			{
				if (debug)
				{
					System.out.print("------- respDoc start --------");
					System.out.print(XmlUtil.domToString(respDoc));
					System.out.print("------- respDoc end --------");
				}
				out.print(XmlUtil.domToString(respDoc));
			}
			else
			{
				System.out.print("------- respDoc  IS NULL --------");
			}
			out.close();
		}
	}

	// <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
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
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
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
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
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
		return "ivDashboard provides a graphical status of TorsaNo networks";
	}// </editor-fold>

	/**
	 * Appends one status element. No connection gives NOMYSQL. Otherwise the zzmarker table must
	 * exist and hold a row with dummy=1, and then whether aamarker has any row decides ONLINE or
	 * OFFLINE. Scanner freshness and the first event date are looked up only once past the
	 * zzmarker checks.
	 */
	private void getHostStatus(Document respDoc)
	{
		Element status = respDoc.createElement("status");

		MysqlConnection conn = new MysqlConnection("torsano", ivDashboard.mysql_user, ivDashboard.mysql_pw);

		// set values at start to something in case SQLExceptuion
		// or error is checked for
		status.setAttribute("scanner", "" + ScannerStates.INVALID);
		status.setAttribute("database", "" + DatabaseStates.INVALID);
		status.setAttribute("dbstart", "0");
		status.setAttribute("lastSample", "0");
		// Set before the try, so this attribute is present even when the database cannot be
		// reached.
		status.setAttribute("lastDatabaseChangeTime", "" + ivDashboard.getLastDatabaseChangeTime());

		try
		{
			// Always connects to the local host, using the user and password held by the
			// dashboard.
			if (!conn.getConnection("127.0.0.1"))
			{
				System.out.println("Failed mysql connection. user=" + ivDashboard.mysql_user);
				status.setAttribute("scanner", "" + ScannerStates.NOMYSQL);
				status.setAttribute("database", "" + DatabaseStates.NOMYSQL);
			}
			else
			{
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("show tables like 'zzmarker' ");
				if (!rs.next())
					status.setAttribute("database", "" + DatabaseStates.NO_ZZMARKER);
				else
				{
					rs.close();
					rs = stmt.executeQuery("select dummy from zzmarker where dummy=1 ");
					if (!rs.next())
						status.setAttribute("database", "" + DatabaseStates.ZZMARKER_NOTVALID);
					else
					{
						rs.close();
						rs = stmt.executeQuery("select dummy from aamarker");
						if (!rs.next())
							status.setAttribute("database", "" + DatabaseStates.OFFLINE);
						else
							status.setAttribute("database", "" + DatabaseStates.ONLINE);
						rs.close();
						// first see if scanner is going
						int lastSample = ThresholdUtil.getLastSampleno(conn, 1);
						// Sample numbers are compared with minutes since the epoch, so more than
						// three minutes without a sample marks the scanner stale. With minuteNow
						// 1000, a lastSample of 996 gives 1000 > 999, which is STALE; 997 gives
						// 1000 > 1000, which is false, so CURRENT.
						int minuteNow = (int)(System.currentTimeMillis() / 60000L);
						if (minuteNow > lastSample + 3)
							status.setAttribute("scanner", "" + ScannerStates.STALE);
						else
							status.setAttribute("scanner", "" + ScannerStates.CURRENT);
						status.setAttribute("lastSample", "" + lastSample);

						// get the date of the first event
						rs = stmt.executeQuery("SELECT MIN(eventId) FROM event");

						// MIN over an empty table still returns one row holding NULL, which getInt
						// reads as 0. The next query then looks for eventId 0, and dbstart keeps
						// its initial 0 when no such row exists.
						if (rs.next())
						{
							int id = rs.getInt(1);
							rs.close();
							rs = stmt.executeQuery("SELECT occurred FROM event where eventId=" + id);
							if (rs.next())
							{
								Timestamp ts1 = rs.getTimestamp(1);
								// Timestamp.toString puts the date before a space and the time
								// after it, so element 0 is the date alone.
								String[] datetime = ts1.toString().split(" ");
								status.setAttribute("dbstart", datetime[0]);
							}
						}
					}
				}
				stmt.close();
				conn.close();
			} // else (conn is valid)
		}
		catch (SQLException ex)
		{
			// On SQLException the status keeps whatever attributes were set before the failure.
			log2("getTorsanoConn SQLException " + ex.getMessage());
			conn.close();
			conn = null;
		}

		respDoc.getDocumentElement().appendChild(status);
	}

	/**
	 * Adds one p element per setting, each with a single attribute named after the setting. The
	 * two graph settings fall back to 60 and 6 when absent from the dashboard properties. The
	 * catalina.base path, the dashboard version, the first three entries of
	 * torsanoSoftwareVersionNumbers and the version string follow. Last comes a locale element
	 * whose language comes from the locale property.
	 */
	private void getAppletProperties(Document respDoc)

	{
		Properties props = ivDashboard.getProperties();

		Element prop = respDoc.createElement("p");
		String propName = "applet.threshold.graphs.default.max.devices";
		String value = props.getProperty(propName, "60");
		prop.setAttribute(propName, value);
		respDoc.getDocumentElement().appendChild(prop);

		prop = respDoc.createElement("p");
		propName = "applet.threshold.graphs.default.hours";
		value = props.getProperty(propName, "6");
		prop.setAttribute(propName, value);
		respDoc.getDocumentElement().appendChild(prop);

		prop = respDoc.createElement("p");
		propName = "servlet.home";
		prop.setAttribute(propName, System.getProperty("catalina.base"));
		respDoc.getDocumentElement().appendChild(prop);

		prop = respDoc.createElement("p");
		propName = "ivdashboard.version.number";
		prop.setAttribute(propName, ivDashboard.getVersionNumber());
		respDoc.getDocumentElement().appendChild(prop);

		prop = respDoc.createElement("p");
		propName = "ivdashboard.version.name";
		prop.setAttribute(propName, ivDashboard.getVersionName());
		respDoc.getDocumentElement().appendChild(prop);

		// include possible version number of torsano executable
		prop = respDoc.createElement("p");
		prop.setAttribute("torsano.version.major", "" + ivDashboard.torsanoSoftwareVersionNumbers[0]);
		respDoc.getDocumentElement().appendChild(prop);

		prop = respDoc.createElement("p");
		prop.setAttribute("torsano.version.minor", "" + ivDashboard.torsanoSoftwareVersionNumbers[1]);
		respDoc.getDocumentElement().appendChild(prop);

		prop = respDoc.createElement("p");
		prop.setAttribute("torsano.version.step", "" + ivDashboard.torsanoSoftwareVersionNumbers[2]);
		respDoc.getDocumentElement().appendChild(prop);

		prop = respDoc.createElement("p");
		prop.setAttribute("torsano.version.string", ivDashboard.torsanoSoftwareVersionString);
		respDoc.getDocumentElement().appendChild(prop);

		prop = respDoc.createElement("locale");
		prop.setAttribute("language", props.getProperty("locale", "jj"));
		respDoc.getDocumentElement().appendChild(prop);
	}

	/**
	 * The same element gets both auth.code and auth.message. Appending it a second time only moves
	 * it to the end, so the document holds one authorization element carrying both attributes.
	 */
	private void getHostAuthorization(Document respDoc)

	{
		Element prop = respDoc.createElement("authorization");
		String propName = "auth.code";
		prop.setAttribute(propName, "" + ivDashboard.getAuthorizationCode());
		respDoc.getDocumentElement().appendChild(prop);

		propName = "auth.message";
		prop.setAttribute(propName, ivDashboard.getAuthorizationMessage());
		respDoc.getDocumentElement().appendChild(prop);

	}

}
