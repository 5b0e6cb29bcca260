/*
 * Holds the dashboard's shared state: the working folder, the properties loaded from that folder,
 * the message bundle for the chosen locale, the topology snapshot, per-network events, and the
 * per-network maps of threshold id to IP. The constructor copies any user-defined language bundles
 * into the server. After that, initProperties must run before createMonitorThread, because the
 * thread is handed the loaded Properties and the file path. The thread and its database connection
 * are then reached through this object. updateTopology rescans the topology from a given
 * connection and rebuilds the ping and bandwidth maps that getPingIdIpTable and getBwIdIpTable
 * serve, one map per network descid.
 */
package dashboard;

import authentication.DashboardAuthenticator;

import torsano.db.IvEvent;
import torsano.threshold.BwThresholdUtil;
import torsano.threshold.PingThresholdUtil;
import torsano.threshold.ThresholdMinuteDataManager;
import torsano.topology.TorsanoNetworkInfo;
import torsano.topology.TorsanoTopology;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import mysql.MysqlConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;
import resource.UTF8Control;

import svr.DashboardLanguages;

import util.TimeUtil;
import util.XmlUtil;

public class IvDashboard {
	
	private Properties ivdProperties;
	private String propFilename;
	private DashboardThread dashboardThread = null;
	private long initTime = 0l;
	/**
	 * Starts at 0 in the constructor; only the getter in this class reads it.
	 */
	protected long lastDatabaseChangeTime;
	private  String initTimestamp;
	
	protected TorsanoTopology ivTopo = null;
	protected DashboardNetworkEvents nwEvents;  // events for all networks
	protected ThresholdMinuteDataManager thresholdDataManager = null;
	
	public String mysql_user;
	public String mysql_pw;
	// the superuser account that creates the ivdashboard database, and a second password to try
	public String mysql_root_user;
	public String mysql_root_pw;
	public String mysql_root_pw2;
	public String ivd_sql_user;
	public String ivd_sql_pw;
	boolean debugProps = false;
	boolean recordTiming = false;
	
	/**
	 * Each value is the map from PingThresholdUtil for one network, keyed by its descid;
	 * updateTopology rebuilds the whole table.
	 */
	private HashMap<Integer, HashMap> pingIdIpTables = new HashMap<Integer, HashMap>();  // primary key is networkid
	private HashMap<Integer, HashMap> bwIdIpTables = new HashMap<Integer, HashMap>();    // primary key is networkid
	
	String versionNumber = "1.0.2";
	String versionDate = "2012.11.11";
	
	public String catalinaBase;
	/**
	 * Major, minor and patch parsed from release.properties by getTorsanoSoftwareVersion; each
	 * stays 0 when the file is missing or cannot be parsed.
	 */
	public int[] torsanoSoftwareVersionNumbers = new int[3];
	public String torsanoSoftwareVersionString = "0.0.0";
	protected int authorizationCode = -1;   
	
	boolean threadDebug = false;
    /**
     * Static, so a locale change made through any instance replaces the bundle for every caller.
     */
    public static ResourceBundle resourceMessages;
    public Locale currentLocale;
	
	long propFileLastModified = 0l;
	String dashboardFolder = "";
	boolean isPlug = false;
	
	public IvDashboard (String catalinaBase) {
		
		this.catalinaBase = catalinaBase;
		lastDatabaseChangeTime = 0;   // start fresh
		initTime = System.currentTimeMillis();
		initTimestamp = TimeUtil.getTimeStampFromLong(initTime);
		// log2 reads initTimestamp, so the timestamp must be set before the first log call.
		log2("initTime " + initTime + " version " + versionNumber +  ", " + versionDate);
		
		ivTopo = new TorsanoTopology();	
		nwEvents = new DashboardNetworkEvents(initTime);
		
		copyUserLanguages();
		
		log2("CODE 3");	

	
	}
	
	/**
	 * This runs from the constructor, so it sets dashboardFolder through getMakeDashboardDir first.
	 */
	private void copyUserLanguages() {
		
		// see if user has any languages they need
		HashMap<String, String> udMap = DashboardLanguages.getUserDefinedLanguages(getMakeDashboardDir());
		
		// Each user-defined language is copied into dashboardFolder, which getMakeDashboardDir has
		// just set; a failed copy is logged and the loop goes on with the next one.
		Iterator it = udMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String language = udMap.get(key);
			if (!DashboardLanguages.copyBundleToServer(dashboardFolder, language)) {
				log2("Failed to copy language for " + key + " , " + language);
			}
		}
	}
	
	public int getAuthorizationCode() {
		return authorizationCode;
	}
	
	public String getAuthorizationMessage() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(DashboardAuthenticator.getMessageForCode(currentLocale, authorizationCode));
		
		// Only for this code is the product key fetched from the local host and added to the
		// message.
		if (authorizationCode == 107) {
			sb.append("  ");
			sb.append(ResourceMessageUtil.getResourceString(resourceMessages, "HOST_PRODUCT_KEY_IS"));
			sb.append("  ");
			sb.append(getPkStringFromHost());
			
		}
		return sb.toString();
	}
	
	private String getPkStringFromHost() {
		
		String PK = ResourceMessageUtil.getResourceString(resourceMessages, "(PK_NOT_FOUND)");
		try {
		
			// Queries an HTTP service on the loopback interface and parses its reply as XML; a
			// null document means the host did not answer.
			URL url = new URL("http://127.0.0.1:8765/iv2/main");
			Document respDoc = XmlUtil.urlToDom(url);
			if (respDoc == null) {
				PK = ResourceMessageUtil.getResourceString(resourceMessages, "(NO_HOST_RESPONSE)");
			}
			else {
				StringBuilder sb = new StringBuilder();
			  
			  NodeList enl = respDoc.getElementsByTagName("pk");
			  // Zero or several pk elements both count as not found; only a single element is
			  // accepted, and its string attribute is returned in upper case.
			  if (enl.getLength() == 1) {
				  Element el = (Element)enl.item(0);
				  
				  PK = el.getAttribute("string").toUpperCase();
			  }
			  else {
				  PK = ResourceMessageUtil.getResourceString(resourceMessages, "(PK_NOT_IN_LIST)");
			  }
			}
		}
		catch  (MalformedURLException ex) {
			PK = ResourceMessageUtil.getResourceString(resourceMessages, "(URL_EXCEPTION)");
		}

		return PK;
		
	}
	
	public String getVersionString() {
		// Produces "number, name, date", with the name taken from getVersionName for the current
		// authorization code.
		return versionNumber + ", " + getVersionName() + ", " + versionDate;
	}
	
	public String getVersionNumber() {
		return versionNumber;
	}
	
	public String getVersionName() {
		// Codes outside 1 to 4, including the initial -1, keep this invalid-code message.
		String name = ResourceMessageUtil.getResourceString(resourceMessages, "(INVALID_AUTHORIZATION_CODE)");
		switch(authorizationCode) {
		case 1:
			name = ResourceMessageUtil.getResourceString(resourceMessages, "BASIC") + "  " + ResourceMessageUtil.getResourceString(resourceMessages, "DEMO");
			break;
		case 2:
			name = ResourceMessageUtil.getResourceString(resourceMessages, "BASIC");
			name = "Basic";
			break;
		case 3:
			name = ResourceMessageUtil.getResourceString(resourceMessages, "PRO") + "  " + ResourceMessageUtil.getResourceString(resourceMessages, "DEMO");
			break;
		case 4:
			name = ResourceMessageUtil.getResourceString(resourceMessages, "PRO");
			break;
		default:
			break;			
		}
		return name;
	}	
	
	public String getVersionDate() {
		return versionDate;
	}
	
	public long getLastDatabaseChangeTime() {
		return lastDatabaseChangeTime;
	}
	
	private void log2(String message) {
		
		// The init timestamp in each line shows which instance wrote it.
		System.out.println(TimeUtil.getTimeStamp() + " IvDashboard (" + initTimestamp + ") > " + message);
	}
	
	public String getMakeDashboardDir() {
		
		// catalinaBase must have at least two characters, or substring throws. The first two
		// characters are used to tell a Windows drive from a Unix path.
		String drive = catalinaBase.substring(0,2);

		if (!drive.substring(1,2).equals(":")) {
			// not Windows 
			if (drive.substring(0,1).equals("/")) {
				// linux
				drive = "/opt/torsano";
				isPlug = true;
			}
			else {
				log2("FAILED TO FIND DIR FOR DASHBOARD !!!!");
				drive = "c:/";
			}
		}
		
		String home = drive + "/ivDashboard";
		
		File homedir = new File(home);
		
		if (!homedir.exists()) {
			// mkdir creates only the last level, so on Linux /opt/torsano must already exist or
			// creation fails and is only logged.
			if (!homedir.mkdir()) {
				log2("FAILED TO MAKE homedir " + homedir.getAbsolutePath());
			}
		}
		
		// Set on every call, so getDashboardFolder is empty until this method has run once.
		dashboardFolder = home;
		
		log2("DEBUG XXXXXXXXX home is " + home);
		return home;
	}
	
	public String getDashboardFolder() {
		return dashboardFolder;
	}
	
	public void initProperties() {
		
		ivdProperties = new Properties();
		// Everything sits in one try block. An exception at any step, such as a non-numeric
		// max.events.per.network, skips all later steps: currentLocale, resourceMessages and the
		// version numbers may then stay unset.
		try {

			String home = getMakeDashboardDir();
				
			propFilename = home + "/ivDashboard.properties";
			File fProps = new File(propFilename);
			if (!fProps.exists()) {
				log2("prop file does not exist, creating new at " + home);
				// If the default cannot be copied, the FileInputStream below throws
				// FileNotFoundException, which the outer catch logs.
				copyDefaultPropFile(fProps);
			}

			InputStream is = new FileInputStream(fProps);
			try {
				ivdProperties.load(is);
			} finally {
				is.close();
			}
			
			mysql_user = ivdProperties.getProperty("torsano.mysql.user", "netvue");
			mysql_pw   = ivdProperties.getProperty("torsano.mysql.pw","<MYSQL_PASSWORD>");
			ivd_sql_user = ivdProperties.getProperty("ivdashboard.sql.user","netvue");
			ivd_sql_pw   = ivdProperties.getProperty("ivdashboard.sql.pw","<MYSQL_PASSWORD>");
			mysql_root_user = ivdProperties.getProperty("mysql.root.user", "root");
			mysql_root_pw   = ivdProperties.getProperty("mysql.root.pw", "");
			mysql_root_pw2  = ivdProperties.getProperty("mysql.root.pw2", "torsano");
			
			String temp = ivdProperties.getProperty("ivdashboard.thread.debug", "false");
			// Matched without regard to case, so "true", "True" and "TRUE" all enable it.
			if (temp.toUpperCase().equals("TRUE")) {
				threadDebug = true;
			}
			
			if (debugProps) { 
				log2("initProperties user " + mysql_user);
			}
			int max = Integer.parseInt(ivdProperties.getProperty("max.events.per.network","9"));
			// Caps how many events nwEvents holds per network; 9 when the property is absent.
			nwEvents.setMaxSize(max);
			
			temp = ivdProperties.getProperty("locale", "en");
			currentLocale = new Locale(temp);
			log2("Using language " + temp);
			
			if (!DashboardLanguages.checkAvailableLocale(home, currentLocale)) {
				log2("Failed to get requested locale bundle into webapps, " + currentLocale.toString());
			}
				
			// getBundle falls back to a less specific bundle when the requested one is missing,
			// and the checks below compare the bundle actually found with the request.
			resourceMessages = ResourceBundle.getBundle("ivdashboard_bundle", currentLocale, new UTF8Control());
			
			// For "en" the base bundle, whose locale prints as "", counts as a match; any other
			// locale must match exactly or a warning is logged.
			if (currentLocale.toString().equals("en")) {
				if (!resourceMessages.getLocale().toString().equals("")) {
					log2("!!!! ####  A Locale in property file, " + currentLocale + ", could not be set.  Using [" + resourceMessages.getLocale().toString() + "]");
				}
			}
			else {
				if (!resourceMessages.getLocale().toString().equals(currentLocale.toString())) {
					log2("!!!! #### Locale in property file, " + currentLocale + ", could not be set.  Using [" + resourceMessages.getLocale().toString() + "]");
				}
			}
		
			getTorsanoSoftwareVersion(catalinaBase);
			
			fProps = new File(propFilename);
			// This is read again after load, and again after each store in saveTorsanoProperty.
			propFileLastModified = fProps.lastModified();
		}
		catch (Exception ex) {
			log2("initProperties Exception " + ex.toString());
		}
	}
	
	public void printIvProperties(String txt) {
		
		System.out.println("ivdProperty dump " + txt + " ----------------------");
		for (String key: ivdProperties.stringPropertyNames()) {
			String value = ivdProperties.getProperty(key);
			System.out.println(key + "  =>  " + value);
		}
		System.out.println("dump end -----------------------------");
	}

	public void saveTorsanoProperty(String propName, String propValue) {
		
		try {
			// The in-memory value changes first, so it is kept even when the file is missing and
			// the write is skipped.
			ivdProperties.setProperty(propName, propValue);
			
			// A locale change reloads the bundle at once but does not call checkAvailableLocale
			// the way initProperties does.
			if (propName.equals("locale")) {
				currentLocale = new Locale(propValue);
				log2("Now Using language " + propValue);
				resourceMessages = ResourceBundle.getBundle("ivdashboard_bundle", currentLocale, new UTF8Control());
			}
			
			File fProps = new File(propFilename);
			if (!fProps.exists()) {
				log2("ERROR, severe, " + propFilename + " file does not exist for write.");
				log2("Propery " + propName + ", value " + propValue + ", not written.");
				return;
			}
			
			OutputStream os = new FileOutputStream(fProps);
			// store rewrites the whole file from ivdProperties with an empty header comment;
			// entries that were only in the file are lost if they were never loaded.
			ivdProperties.store(os, "");
			os.close();
			
			fProps = new File(propFilename);
			propFileLastModified = fProps.lastModified();

		}
		catch (Exception ex) {
			log2("saveTorsanoProperty Exception " + ex.toString());
		}
	}
	
	private void getTorsanoSoftwareVersion(String catalinaBase) {
		
		// Resets to zeros first, so a missing or unreadable file leaves version 0.0.0.
		torsanoSoftwareVersionString = "0.0.0";
		torsanoSoftwareVersionNumbers[0] = 0;
		torsanoSoftwareVersionNumbers[1] = 0;
		torsanoSoftwareVersionNumbers[2] = 0;
		String propFile = catalinaBase + "/webapps/iv2/release.properties";
		File fProps = new File(propFile);	
		Properties ivReleaseProperties = new Properties();

		try {

			if (!fProps.exists()) {
				if (debugProps) {					
					log2("release prop file does not exist");
				}
			}

			else {
				InputStream is = new FileInputStream(fProps);
				ivReleaseProperties.load(is);
				is.close();
				torsanoSoftwareVersionString = ivReleaseProperties.getProperty("ivserver.version", "0.0.0");
				
				System.out.println("software version = " + torsanoSoftwareVersionString);
				
				String[] parts = torsanoSoftwareVersionString.split("\\.");
				
				if (parts.length == 3) {
					// something like 2.5.4  or 2.5.4a  or 2.5.4b
					torsanoSoftwareVersionNumbers[0] = Integer.parseInt(parts[0]);
					torsanoSoftwareVersionNumbers[1] = Integer.parseInt(parts[1]);
					StringBuilder sb = new StringBuilder();
					int i = 0;
					// Keeps the leading digits of the patch part: "2.5.4b" gives 4. A patch part
					// that starts with a letter leaves sb empty, and parseInt then throws. The
					// catch logs it, with major and minor already set and patch still 0.
					while (i < parts[2].length()) {
						char c = parts[2].charAt(i++);
						if (c < '0' || c > '9') {
							break;
						}
						sb.append(c);
					}
					torsanoSoftwareVersionNumbers[2] = Integer.parseInt(sb.toString());
				}
				else if (parts.length == 2) {
					// something like 2.5
					torsanoSoftwareVersionNumbers[0] = Integer.parseInt(parts[0]);
					torsanoSoftwareVersionNumbers[1] = Integer.parseInt(parts[1]);
				}
			}
		}
		catch (Exception ex) {
			log2("getTorsanoSoftwareVersion Exception " +  ex.toString());
		}
		
		

	}
		
	public boolean isTorsanoVersionOk() {
		System.out.println("torsanoSoftwareVersionNumbers[0] " + torsanoSoftwareVersionNumbers[0] + "  torsanoSoftwareVersionNumbers[1] " + torsanoSoftwareVersionNumbers[1]);
		// True for 2.1 or later within major 2, and for any major above 2. For example, 2.0 and
		// 1.9 give false and 3.0 gives true.
		if (torsanoSoftwareVersionNumbers[0] == 2) {
			System.out.println("a");
			if (torsanoSoftwareVersionNumbers[1] >= 1) {
				System.out.println("b");
				return true;
			}
		}
		else if (torsanoSoftwareVersionNumbers[0] > 2){
			System.out.println("c");
			return true;
		}
		System.out.println("d");
		return false;
	}
	
	private void copyDefaultPropFile(File target) {
		
		InputStream in = null;
		try {
			// Reads the catalina.base system property rather than the catalinaBase field; the
			// default file is copied in 1024-byte chunks.
			String distribution = System.getProperty("catalina.base") + "/webapps/ivDashboard/WEB-INF/ivDashboard.properties";
			
			if (debugProps) {
				log2("copyDefaultPropFile start, propfile at " + distribution);
			}
			File temp = new File(distribution);
	
			in = new FileInputStream(temp);
			OutputStream out = new FileOutputStream(target);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
				
			in.close();
			out.close();

		}
		catch (FileNotFoundException fex) {
			log2("copyDefaultPropFile  FileNotFoundException " + fex.getMessage());
		}
		catch (IOException iex){   
			log2("copyDefaultPropFile  IOException " + iex.getMessage());   
		}
	}
	
	public Properties getProperties() {
		return ivdProperties;
	}
	
	public long getInitTime() {
		return this.initTime;
	}
	
	public String getInitTimeStamp() {
		return this.initTimestamp;
	}
	
	
	//------------- make new thread to gather statistics  ------------------------------
	
	public void createMonitorThread() {
		// Only one thread per instance. killMonitorThread nulls the field, so a new thread can
		// then be created.
		if (dashboardThread == null) {
			dashboardThread = new DashboardThread(this, ivdProperties,  propFilename);
			new Thread(dashboardThread).start();
		}
		else {
			log2("createMonitorThread called when thread already created !!!!!!");
		}
		
	}	
	
	public boolean isThreadRunning() {
		// Requires createMonitorThread to have run; otherwise dashboardThread is null and this
		// throws NullPointerException. The same holds for getThreadStatus and
		// getIvDashboardConnection.
		return dashboardThread.runFlag;
	}
	
	public String getThreadStatus() {
		return dashboardThread.threadStatus;
	}
	

	public void killMonitorThread() {
		
		if (dashboardThread != null) {
			log2("killMonitorThread called");
			// The field is cleared after kill, so a second call does nothing.
			dashboardThread.kill();
			dashboardThread = null;
			log2("killMonitorThread done");
		}
	}
	
	public MysqlConnection getIvDashboardConnection() {
		return dashboardThread.dashboardConn;
	}
	
	public TorsanoTopology getTopology() {
		return ivTopo;
	}
	
	public void updateTopology(MysqlConnection ivConn) {
		
			// Build a current snapshot of topology
		ivTopo.scanTopology(ivConn);
		
		long t1 = System.currentTimeMillis();
		
		Iterator it = pingIdIpTables.keySet().iterator();
		while (it.hasNext()) {
			Integer i = (Integer) it.next();
			HashMap hm = pingIdIpTables.get(i);
			// Inner maps are cleared, not just dropped. A map returned earlier by getPingIdIpTable
			// or getBwIdIpTable for a single network becomes empty here.
			hm.clear();
		}
		pingIdIpTables.keySet().clear();
		pingIdIpTables.clear();
		
		it = bwIdIpTables.keySet().iterator();
		while (it.hasNext()) {
			Integer i = (Integer) it.next();
			HashMap hm = bwIdIpTables.get(i);
			hm.clear();
		}
		bwIdIpTables.keySet().clear();
		bwIdIpTables.clear();
		
		long t2 = System.currentTimeMillis();
		
		long sPing = 0;
		long sBw = 0;
		
		HashMap<Integer,String> idIpTable = new HashMap<Integer, String>();
		
		ArrayList<TorsanoNetworkInfo> networksList = ivTopo.getTorsanoNetworks();
		// Each network in the fresh snapshot gets new ping and bandwidth maps keyed by its descid;
		// the time spent on each kind is summed for the timing log.
		for (int nw=0; nw<networksList.size(); nw++) {
			TorsanoNetworkInfo nwInfo = networksList.get(nw);
			// update the ping table for gathering only ping events for this topology (actually for one network)
			long s1 = System.currentTimeMillis();
			idIpTable = PingThresholdUtil.getNetworkPingThreshidsAndIps(ivTopo, 1, ivConn, nwInfo.descid);
			pingIdIpTables.put(nwInfo.descid, idIpTable);

			long s2 = System.currentTimeMillis();
			// update the bandwidth table for gathering only bandwidth events for this topology
			idIpTable = BwThresholdUtil.getNetworkBwThreshidsAndIps(ivTopo, 1, ivConn, nwInfo.descid);
			bwIdIpTables.put(nwInfo.descid, idIpTable);
			
			long s3 = System.currentTimeMillis();	
			
			sPing += (s2 - s1);
			sBw += (s3 - s2);
		}
		
		
		long t3 = System.currentTimeMillis();
		
		if (recordTiming) {
			log2("Time for new topology    = " + (t2 - t1));
		}
		if (recordTiming) {
			log2("Time for pingIdIpTables  = " + sPing);
		}
		if (recordTiming) {
			log2("Time for bwIdIpTables    = " + sBw);
		}
		
	}
	
	public ThresholdMinuteDataManager getThresholdMinuteDataManager() {
		return thresholdDataManager;
	}
	
	public HashMap<Integer, String> getBwIdIpTable(int networkDescid) {
		
		if (networkDescid != -1) {
			// Returns the stored map itself, or null for a descid that is not in the current
			// topology.
			return bwIdIpTables.get(networkDescid);
		}
		
		// if here get bandwidth ids and IPs for all networks
		HashMap<Integer, String> allBwIdIps = new HashMap<Integer,String>();
		Iterator it = bwIdIpTables.keySet().iterator();
		while (it.hasNext()) {
			Integer i = (Integer) it.next();
			HashMap hm = bwIdIpTables.get(i);
			allBwIdIps.putAll(hm);
		}
		return allBwIdIps;
	}
	
	public HashMap<Integer, String> getPingIdIpTable(int networkDescid) {
		if (networkDescid != -1) {
			return pingIdIpTables.get(networkDescid);
		}
		
		// if here get ping ids and IPs for all networks
		HashMap<Integer, String> allPingIdIps = new HashMap<Integer,String>();
		Iterator it = pingIdIpTables.keySet().iterator();
		while (it.hasNext()) {
			Integer i = (Integer) it.next();
			HashMap hm = pingIdIpTables.get(i);
			allPingIdIps.putAll(hm);
		}
		return allPingIdIps;
		
	}
	
	public IvEvent[] getEventsForNetwork(int nw) {
		// Delegates to nwEvents, whose capacity per network was set from max.events.per.network in
		// initProperties.
		return nwEvents.getEvents(nw);
	}

	@Override
	public String toString() {
		return "initTime " + initTime;
	}

}
