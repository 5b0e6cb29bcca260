/*
 * Boots the dashboard applet: init fetches startup properties from the server on the event
 * dispatch thread, builds the top and bottom panels, and, when the authorization code is accepted,
 * starts a background timer thread. That thread polls GET_STATUS every few cycles and turns
 * changes in scanner status, sample numbers and database change times into events sent through the
 * static DashboardStateController. The applet's start and stop calls pause and resume the thread
 * through pauseLock, and destroy ends it. Much of the state is public and static, so other classes
 * read locale, colors, defaults and the latest status without an applet reference.
 */
package dashboard.applet;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;
import resource.UTF8Control;

import util.ErrorMessagePane;
import util.TimeUtil;
import util.XmlUtil;

public class DashboardApplet extends JApplet
{
	/**
	 * Set in init; the static getters return null until then, so every URL built from the codebase
	 * depends on init having run first.
	 */
	static URL codebase;
	static AppletContext appCtx;

	BottomPanel bottomPanel;
	TopPanel topPanel;

    public static Color ivColor = new Color(152,207,204);
    public static Color ivCompColor = new Color(102,255,153);
    public static Color ivCompColor2 = new Color(185,231,229);
    public static Color ivAltColor = new Color(222,247,247);

    public static Color unColor = new Color(255,227,165);
    public static Color verColor = new Color(181,219,255);
	public static Color connColor = new Color(42,255,42);
    public static Color discColor = new Color(255,42,42);
    public static Color grayColor = new Color(192,192,192);


	/**
	 * getProperties resets these to 40 devices and 6 hours before parsing, so the 4 here only
	 * holds until the first properties request.
	 */
	private static int defaultMaxDevices =  40;
    private static int defaultGraphHours = 4;
	public static boolean useDashboardScrollPanel = true;



	/**
	 * The timer thread runs runWork; noStopRequested is volatile so that thread sees the write
	 * made by stopThread, and paused is read and changed under pauseLock in setPaused and
	 * waitWhilePaused.
	 */
	private Thread timerThread;
    private volatile boolean noStopRequested;
    private boolean paused;
    private final Object pauseLock = new Object();


	/**
	 * Written by getProperties; after the retry loop in init it reflects only the last attempt.
	 */
	private boolean initFailure = false;
	private String initFailureString = "";

	/**
	 * Status values start at -3 and are overwritten by getStatusFromHost; a status request that
	 * yields no usable status element sets scannerStatus and dbStatus to -2. Because
	 * lastScannerSample starts at -3, the first sample number the server reports compares as
	 * greater and counts as new.
	 */
	public static int scannerStatus = -3;
	public static String dbStart = "";
	public static int dbStatus = -3;
	public static int lastScannerSample = -3;
	/**
	 * runWork compares these two: when the server's change time passes the saved one, the first
	 * occurrence is only recorded and later ones raise a dialog and a networks-changed event.
	 */
	public long lastDatabaseChangeTime = 0;
    public long lastSavedDatabaseChangeTime = 0;

    /**
     * Set true by getStatusFromHost when the sample number grows and cleared by runWork when it
     * acts on it.
     */
    private boolean newSamplesAvailable = false;


    static Font appletFont = new Font("Arial",Font.BOLD,12);

	public static DashboardStateController stateController;
	public static boolean debugPainting = false;


	public static String topParentIp = "startup ip";
	public static String nwName = "startup";

	public static int topDescid = -1;
	public static int networkId = -1;
    public static int networkShowNumber = -1;

    public static int versionCode = -1;
    public static int authCode = -1;
    public String authMessage = "no message";   // should not see this:)
    public static String versionName = "";
    public static String versionNumber = "";
    public static String language = "en";
    public static Locale currentLocale;
    public static ResourceBundle resourceMessages;

	public void init()
	{
		// invokeAndWait runs the whole startup sequence, including the 2-second sleeps between
		// retries, on the event dispatch thread while init's thread waits for it.
		try
		{
			log("Applet CODE 1");
			codebase = getCodeBase(); // applet origin
			appCtx = getAppletContext();
			Font appFont = new Font("Arial", Font.BOLD, 12);
			FontUIResource uiFont = new FontUIResource(appFont);
			// Fonts are swapped before any panel is created, so the components built later pick up
			// the bold Arial font.
			setUIFont(uiFont);

			stateController = new DashboardStateController();



            // get startup information from HandleDashboard GET_APPLET_PROPERTIES
            EventQueue.invokeAndWait(new Runnable()
            {
                    @Override
                public void run()
                {
                    try
                    {
                        // Up to three attempts; a failure sleeps 2 seconds and retries, and
                        // setting x to 999 ends the loop after a success.
                        for(int x = 0; x < 3; x++)
                        {
                            if(!getProperties())
                            {
                                log("Failed to get properties, trying upto 3 times, " + x + ", " + initFailureString);
                                Thread.sleep(2000);
                            }
                            else
                            {
                                x = 999; //done, get out
                            }
                        }
                        if(initFailure)
                        {
                            log("Failed to init, work thread will not start !!! ");
                            String message = initFailureString + "\r\n\r\n" + "IVDASHBOARD_DID_NOT_START.";
                            ErrorMessagePane.showError(message, "APPLET_FAILED_TO_INITIALIZE", JOptionPane.ERROR_MESSAGE);
                        }
                        else
                        {
                            // Only codes 1 through 4 are accepted and copied to versionCode. Any
                            // other value, including the initial -1 when the server sends no
                            // auth.code, sets versionCode to 0 and shows the authorization dialog.
                            // The panels are still built, but the timer thread is not started.
                            if(authCode >= 1 && authCode <= 4)
                            {

                                versionCode = authCode;    // ivdashboard limiting.
                            }
                            else
                            {
                                versionCode =0;
                                String message = ResourceMessageUtil.getResourceString(resourceMessages, "FAILED_TO_DETERMINE_BASIC_OR_PRO_VERSION") + "\r\n\r\n" + authMessage;
                                ErrorMessagePane.showError(message, ResourceMessageUtil.getResourceString(resourceMessages, "IVDASHBOARD_AUTHORIZATION_FAILURE"), JOptionPane.ERROR_MESSAGE);
                            }


                            log("Starting Timer");
                            // Panels must exist before the timer starts, because runWork calls
                            // bottomPanel.isFirstReady on its first cycle.
                            extraComponents();
                            if(authCode >= 1 && authCode <= 4)
                                startTimerThread();
                        }
                    }
                    catch(Exception ex)
                    {
                        // Any exception from the sequence ends it here, including a
                        // NumberFormatException from parsing a property in getProperties; it is
                        // logged, no further retry happens and no panels are built.
                        Logger.getLogger(DashboardApplet.class.getName()).log(
                            Level.SEVERE, null, ex);
                    }
                }
            });

		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	private void extraComponents()
	{
		// Top panel goes NORTH and bottom panel fills the CENTER; BottomPanel receives whatever
		// height the applet reports at this moment.
		setLayout(new BorderLayout());
		setBackground(ivColor);

		topPanel = new TopPanel();
		bottomPanel = new BottomPanel(getAppletHeight());

		add(topPanel, BorderLayout.NORTH);
		add(bottomPanel, BorderLayout.CENTER);

		validate();
		setVisible(true);

	}


    public AppletContext getDashboardContext()
    {
        // Asks the applet for its context each call, unlike getAppCtx, which returns the value
        // cached in init.
        return getAppletContext();
    }


	public static  AppletContext getAppCtx()
	{
		return appCtx;
	}

    /**
     * Invoked to determine if version is basic or pro.
     *
     * @return boolean
     */
    protected boolean getProperties()
    {
        // Requests GET_APPLET_PROPERTIES and reads four element kinds from the XML reply: error,
        // locale, p and authorization. It returns false only for a null document or any error
        // element, which is what the retry loop in init checks.
        URL url = null;
        String sUrl =  "/ivDashboard/HandleDashboard?action=GET_APPLET_PROPERTIES";

        defaultMaxDevices =  40;  // default
        defaultGraphHours =  6;
        try
        {
            // The leading slash makes the path absolute on the codebase's host and port, replacing
            // whatever directory the codebase points to.
            url = new URL(getCodebase(), sUrl);
            Document respDoc = XmlUtil.urlToDom(url);
            if (respDoc == null)
            {
                log("GET_APPLET_PROPERTIES doc is null");
                initFailure = true;
                initFailureString = "Initialization properties document was null, can't start";
                return false;
            }
            NodeList enl;

			int count = 0;
            NodeList nl;
			Element el;
            StringBuilder sb = new StringBuilder();
			// Every error element's error attribute is appended with no separator; one or more of
			// them marks the attempt as failed with the joined text.
			enl = respDoc.getElementsByTagName("error");
            int l = enl.getLength();
            for(int i = 0; i < l; i++)
            {

                el = (Element) enl.item(i);
                log("DashboardApplet:getProperties error > " + el.getAttribute("error") );
                sb.append(el.getAttribute("error"));
                count++;
            }
            if(count > 0)
            {
                initFailure = true;
                initFailureString = sb.toString();
                return false;
            }
            initFailure = false;


            // The language is taken only when there is exactly one locale element; zero or several
            // keep "en".
            String result = "en"; // default
            nl = respDoc.getElementsByTagName("locale");
            if(nl.getLength() == 1)
            {
                el = (Element) nl.item(0);
                if(el.hasAttribute("language"))
                    result = el.getAttribute("language");
            }
            // The bundle must be loaded before the two lookups below, which give the version
            // fields their fallback text until a p element overrides them.
            setLanguage(result);
            versionNumber = ResourceMessageUtil.getResourceString(resourceMessages, "NO_VERSION!");
            versionName = ResourceMessageUtil.getResourceString(resourceMessages, "NO_VERSION_NAME!");

			// Each p element is checked against the keys in this order and only the first one it
			// carries is used, so an element with both the max-devices and hours attributes sets
			// only max devices; servlet.home is only logged.
			nl = respDoc.getElementsByTagName("p");
            int l1 = nl.getLength();
            for (int i = 0; i < l1; i++)
            {

                el = (Element) nl.item(i);
                if (el.hasAttribute("applet.threshold.graphs.default.max.devices"))
                {

                    defaultMaxDevices = Integer.parseInt(el.getAttribute("applet.threshold.graphs.default.max.devices"));
                }
                else if (el.hasAttribute("applet.threshold.graphs.default.hours"))
                {

                    defaultGraphHours = Integer.parseInt(el.getAttribute("applet.threshold.graphs.default.hours"));
                }
                else if (el.hasAttribute("servlet.home"))
                {
                    log("IvDashboard Applet uses the servlet at "+ el.getAttribute("servlet.home"));
                }
                else if (el.hasAttribute("ivdashboard.version.number"))
                {

                    versionNumber = el.getAttribute("ivdashboard.version.number");
                }
                else if(el.hasAttribute("ivdashboard.version.name"))
                {

                    versionName = el.getAttribute("ivdashboard.version.name");
                }
            }
            // Read only when there is exactly one authorization element; a missing attribute
            // leaves the previous authCode or authMessage in place.
            nl = respDoc.getElementsByTagName("authorization");
            if(nl.getLength() == 1)
            {

                el = (Element) nl.item(0);
                if(el.hasAttribute("auth.code"))
                {

                    authCode = Integer.parseInt(el.getAttribute("auth.code"));
                }
                if(el.hasAttribute("auth.message"))
                {

                    authMessage = el.getAttribute("auth.message");
                }
            }


            log(versionName + "  " + versionNumber);


        }
        catch (MalformedURLException ex)
        {
            log("DashboardApplet.getProperties MalformedURLException > " + ex.getMessage());
        }
        return true;

    }

    public static void setLanguage(String lang)
    {
        // Static and global: every later getResourceString call in the applet uses the bundle
        // loaded here, read through UTF8Control.
        language = lang;

        currentLocale = new Locale(language);
        resourceMessages = ResourceBundle.getBundle("ivdashboard_bundle",currentLocale, new UTF8Control());

    }

    public static int getDefaultGraphHours()
    {
        return defaultGraphHours;
    }

    public static int getDefaultMaxDevices()
    {
        return defaultMaxDevices;
    }


	public static URL getCodebase()
	{
		return codebase;
	}

	public static AppletContext getContext()
	{
		return appCtx;
	}

	public int getAppletHeight()
	{
		return getHeight();
	}

	// TODO add to logging
	public static void logTime(String msg)
	{
		System.out.println(TimeUtil.getTimeStamp() + "  " + msg);
	}

	// TODO add to logging
	private static void log(String msg)
	{
		System.out.println("DashboardApplet:  " + msg);
	}


	/**
	 * Opens the given export URL, resolved against the codebase, in a new browser window
	 * so the report file can be saved locally.
	 */
	public static void callExportInReports(String exportUrl)
	{
		try
		{
			// A relative exportUrl is resolved against the codebase; appCtx is the context cached
			// in init and opens the result in a new window through the "_blank" target.
			URL url = new URL(DashboardApplet.getCodebase(), exportUrl);
			log("URL TEST 1 [" + exportUrl + "]");
			log("URL TEST 2 [" + url.toString() + "]");
			appCtx.showDocument(url,"_blank");
		} catch(MalformedURLException ex)
		{
			log("callExportInReports: MalformedURLException > " + ex.getMessage());
		}
	}


	/**
	 * The browser calls start after init, which releases the timer thread that startTimerThread
	 * left paused; stop pauses it again without ending it.
	 */
	public void start()
	{
		logTime("Applet start called.");
		setPaused(false);
	}

	public void stop()
	{
		logTime("Applet stop called.");
		setPaused(true);
	}

    public void destroy()
	{
		logTime("Applet destroy called.");
		// Clearing the flag ends the loop at its next check, and the interrupt wakes a thread
		// blocked in sleep or in the pause wait with InterruptedException, so it exits at once.
		stopThread();
	}



private void startTimerThread()
	{
		// The thread is created paused, so runWork waits in waitWhilePaused until start calls
		// setPaused(false).
		paused = true;
		noStopRequested = true;

                Runnable r = new Runnable()
                {

                    @Override
				public void run()
                    {
                      runWork();
            }
                };

		timerThread = new Thread(r, "DashboardTimer");
		timerThread.start();
	}

	private void stopThread()
	{
        	noStopRequested = false;
        	if(timerThread != null)
            		timerThread.interrupt();
        }

	/**
	 * Loops every 5 seconds until stopThread is called. The status counter starts at 0 and is
	 * incremented after each pass, so it reaches 3 on the fourth pass and a status request goes
	 * out roughly every 15 seconds, about three sleeps apart. The samples event can only fire
	 * after a status request has marked new samples, so dashboard updates follow the status
	 * cadence.
	 */
	private void runWork()
	{
    	boolean debugRun = false;
    	int appletSleepInterval = 5 * 1000; // 5 seconds
        int intervalsPerDashboardUpdate = 12; // 12 * 5 seconds = once per minute
        int intervalsPerStatusCheck = 3; // 3 * 5 seconds = once per 15 seconds

        int updateInterval = 0;
    	int statusInterval = 0;

    	boolean checkForSetFirstNetwork = true; //once set, will no longer check

        boolean bIgnoreInitialDbChange = true;

        try
        {
            while (noStopRequested)
            {
                // Blocks here for as long as the applet is stopped; the counters do not advance
                // while paused.
                waitWhilePaused();

                // Fires TYPE_SET_INITIAL_NETWORK_SEL exactly once, on the first pass after the
                // bottom panel reports ready, then never checks again.
                if(checkForSetFirstNetwork)
                {
                    if(bottomPanel.isFirstReady())
                    {
                        stateController.createEvent(this, DashboardStateEvent.TYPE_SET_INITIAL_NETWORK_SEL);
                        checkForSetFirstNetwork = false;
                    }
                }


                if(statusInterval >= intervalsPerStatusCheck)
                {
                    // looks at the "status" information got from the host and
                    // sends the events required to make the state change happen

                    if(debugRun)
                        logTime("DashboardApplet GETTING STATUS");
                    getStatusFromHost();
                    statusInterval = 0;

                    // The scanner status event is sent after every status request, whether or not
                    // the values changed, so listeners read the static status fields themselves.
                    stateController.newScannerStatusEvent(this);

                    // lastSavedDatabaseChangeTime starts at 0, so any positive change time from
                    // the first status reply passes this test; that first one is only recorded.
                    // Example: the first reply brings 1000, which is saved with no dialog; a later
                    // reply with 2000 shows the dialog, fires the networks-changed event and saves
                    // 2000.
                    if(lastDatabaseChangeTime > lastSavedDatabaseChangeTime)
                    {
                        if(bIgnoreInitialDbChange)
                        {
                            bIgnoreInitialDbChange = false;
                            lastSavedDatabaseChangeTime = lastDatabaseChangeTime;
                        }
                        else
                        {

                            ErrorMessagePane.showError(ResourceMessageUtil.getResourceString(resourceMessages, "DB_CHANGE_DETECTEDD"), ResourceMessageUtil.getResourceString(resourceMessages, "DATABASE_CHANGE_DETECTED"), JOptionPane.ERROR_MESSAGE);
                            stateController.newScannerNetworkChangedEvent(this);
                            lastSavedDatabaseChangeTime = lastDatabaseChangeTime;
                        }
                    }
                }

                // Requires a positive sample number, so the -3 start value or a zero from the
                // server never triggers an update; the flag is cleared even when the database is
                // offline, so those samples are skipped rather than retried.
                if(newSamplesAvailable && lastScannerSample > 0)
                {
                    newSamplesAvailable = false;
                    if(dbStatus > 0)
                    {
                        if(debugRun)
                            logTime("DashboardApplet UPDATING DASHBOARD DATA");
                        stateController.newSamplesEvent(this);
                    }
                else
                    {
                        if(debugRun)
                            logTime("DashboardApplet NOT UPDATING DASHBOARD DATA, because database is not online");
                }
                    updateInterval = 0;
            }


                updateInterval ++;
                statusInterval ++;

                // ---------------- Sleep ---------------------
                Thread.sleep(appletSleepInterval);
                // ---------------- End Sleep ---------------------

            }
        }
        catch (InterruptedException x)
        {
            // Restores the interrupt flag that sleep or wait cleared, then lets the thread end.
            Thread.currentThread().interrupt();
            logTime("DashboardApplet.getProperties  interrupt and return from run");
        }
    }

	/**
	 * Reaches out to the server via HandleDashboard GET_STATUS to get the status of the scanner and dbase
	 *
	 */
	private void getStatusFromHost()
	{
		// found turns true only after every status attribute has been parsed; any earlier exit
		// leaves it false and triggers the -2 fallback at the end.
		boolean found = false;
		boolean debug = false;

		try
		{
			URL url = null;
			try
			{
				String sUrl = "/ivDashboard/HandleDashboard?action=GET_STATUS";

				url = new URL(DashboardApplet.getCodebase(), sUrl);

			}
			catch (MalformedURLException ex)
			{
				logTime("getStatusFromHost MalformedURLException > " + ex.getMessage());
			}
			Document doc = XmlUtil.urlToDom(url);

			if(doc == null)
			{
				logTime("GET_STATUS doc is null");
			}
			else
			{
				if(debug)
				{
					log("getStatusFromHost analyze data from host");
				}

				NodeList nl = doc.getElementsByTagName("error");

				// Only the first error element is shown in the dialog; no status fields are
				// updated, so the fallback at the end applies.
				if (nl.getLength() > 0)
				{
					Element el = (Element) nl.item(0);

					String title = ResourceMessageUtil.getResourceString(resourceMessages, "ERROR_FROM_SERVER");
					logTime("Error getting HostStatusInfo: " + el.getAttribute("error"));
					ErrorMessagePane.showError(el.getAttribute("error"), title, JOptionPane.ERROR_MESSAGE);
				}
				else
				{

					NodeList nlC = doc.getElementsByTagName("status");

					// If the reply has no status element, item(0) returns null and the next call
					// throws, which the outer catch turns into the not-found fallback.
					Element elC = (Element) nlC.item(0);

					if(elC.hasAttributes())
					{
						// A parse failure on any of these attributes also falls through to the
						// outer catch; lastScannerSample and lastDatabaseChangeTime keep their
						// previous values in that case.
						scannerStatus = Integer.parseInt(elC.getAttribute("scanner"));
						dbStart = elC.getAttribute("dbstart");
						dbStatus = Integer.parseInt(elC.getAttribute("database") );
						int lastSample = Integer.parseInt(elC.getAttribute("lastSample") );

						// A higher sample number is recorded. An equal one means nothing new. A
						// lower one shows the dialog once and is recorded too, so later samples
						// count from it.
						if(lastSample > lastScannerSample)
						{
							lastScannerSample = lastSample;
							newSamplesAvailable = true;
						}
						else if(lastSample == lastScannerSample)
						{
							newSamplesAvailable = false;
						}
						else // samples went backwards, the database may have changed
						{
							logTime(" LastSample, " + lastSample + " is less than last recorded sample, " + lastScannerSample + " !!  Did database change??");

							ErrorMessagePane.showError(ResourceMessageUtil.getResourceString(resourceMessages, "DB_CHANGE_DETECTEDD"),  ResourceMessageUtil.getResourceString(resourceMessages, "DATABASE_CHANGE_DETECTED"), JOptionPane.ERROR_MESSAGE);
							lastScannerSample = lastSample;
							newSamplesAvailable = false;
							logTime(" !!!!!  Need to stop this message from happening at startup or restart after network change");
						}

						// Parsed after the sample comparison, so runWork sees the new change time
						// on the same cycle as the new sample flag.
						lastDatabaseChangeTime = Long.parseLong(elC.getAttribute("lastDatabaseChangeTime"));

						if(debug)
							logTime("scannerStatus " + scannerStatus + " dbStatus " + dbStatus + " age " + dbStart + " lastScannerSample " + lastScannerSample + ", lastDatabaseChangeTime " + lastDatabaseChangeTime );

						found = true;
					}
					else
					{
						logTime("getStatusFromHost does not have attributes for status");
					}
				}
			}
		}
		catch ( Exception e )
		{
			logTime("getStatusFromHost Exception > " + e.getMessage());
			e.printStackTrace(System.out);
		}

		// Leaves lastScannerSample and newSamplesAvailable untouched; only scanner and database
		// status and the start text are reset.
		if(!found)
		{
			scannerStatus = -2;
			dbStart = "";
			dbStatus = -2;
		}

	}


	private void setPaused(boolean newPauseState)
	{
		// Only an actual change of state notifies waiters, so repeated start or stop calls do
		// nothing.
		synchronized(pauseLock)
		{
			if(paused != newPauseState)
			{
				paused = newPauseState;
				pauseLock.notifyAll();
			}
		}
	}

	private void waitWhilePaused() throws InterruptedException
	{
		synchronized(pauseLock)
		{
			// The loop rechecks paused after every wake-up, so a notify or spurious wake-up while
			// still paused blocks again.
			while (paused)
            {
				pauseLock.wait();             // blocks

        }
		}
	}

    /**
     * Sets the UIFont to the input Font f.
     * @param f
     */
    public static void setUIFont (FontUIResource f)
    {
        //to change the dialog font of whatever component is called after this.
        Enumeration keys = UIManager.getDefaults().keys();
        // Replaces every UIManager default whose value is a FontUIResource with f; non-font
        // defaults and fonts that are not FontUIResource stay as they are, and components created
        // earlier keep their old fonts.
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Object value = UIManager.get (key);
            if (value instanceof FontUIResource)
            {
                UIManager.put (key, f);
            }
        }
    }


}
