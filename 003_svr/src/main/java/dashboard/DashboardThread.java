package dashboard;

import db.dashboard.DashboardDatabaseFactory;

import torsano.db.IvDatabase;
import torsano.db.IvEvent;
import torsano.threshold.ThresholdMinuteDataManager;
import torsano.threshold.ThresholdUtil;
import torsano.topology.TorsanoNetworkInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import mysql.MysqlConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.MemUtil;
import util.TimeUtil;
import util.XmlUtil;

public class DashboardThread implements Runnable {
    
    IvDashboard ivd;
    volatile boolean runFlag = false;
    
    /**
     * Milliseconds to wait between passes of the run loop.
     */
    long sleepTime = 15000;
    boolean debug = false;
    boolean recordTiming = false;
    boolean showMemory = false;
    Properties dashboardProperties;
    String propertyFile;
    
    boolean flagTopoChanged = false;
    /**
     * 15 * 60000 ms = 900000 ms between forced topology rebuilds.
     */
    long maxTimeBeforeNewTopo = 15 * 60000;  //15 minutes
    long lastTopoUpdatedTime = 0;
    
    Runtime javaRuntime;

    int lastEventProcessed = 0;
    int lastSampleRetrieved = 0;
    
    String threadStatus = "";
    
    static int SOURCE_TORSANO = 1;
    
    MysqlConnection dashboardConn = null;
   
    int lastSavedNetworkCount = 0;

    public DashboardThread(IvDashboard ivd, Properties props, String propertyFile)  {
        
        dashboardProperties = props;
        this.propertyFile = propertyFile;
        this.ivd = ivd;
        javaRuntime = Runtime.getRuntime();

        // Loads the current properties, including debug, before run() starts.
        this.checkPropertiesFile();
        
        this.threadStatus = "CTOR done";
    }

    private void log2(String msg) {
        System.out.println(  TimeUtil.getTimeStamp() + " DashboardThread (" + ivd.getInitTimeStamp() + ") > "+ msg);
    }
    
     /**
      * Asks the local validation service for the authorization result. It always stores a code in
      * ivd.authorizationCode unless an unchecked exception escapes. It returns true whenever
      * exactly one validation element comes back, whatever its code.
      */
     private boolean getAuthorizationData()  {
        
        boolean success = false;
        int authCode = -1;
        Element el;
        URL url = null;
        
        try  {
            url = new URL("http://127.0.0.1:8765/DashboardAuthenticator/PkHandler?action=VALIDATE");
            //<validation code="-1" message="License key not valid!"/>
            Document respDoc = XmlUtil.urlToDom(url);
            if (respDoc == null)  {
                log2("getAuthorizationData: null resp doc.");
                authCode = 108;    //no response
                threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "AUTH_FAILED_NO_RESPONSE") ;
            }
            else  {
                StringBuilder stmt;
                stmt = new StringBuilder();
                NodeList enl = respDoc.getElementsByTagName("validation");
                if (enl.getLength() == 1)  {
                    el = (Element) enl.item(0);
                    // A code attribute that is not numeric throws NumberFormatException out of
                    // this method, skipping the assignment to ivd.authorizationCode. The generic
                    // catch in run() receives it.
                    authCode = Integer.parseInt(el.getAttribute("code"));
                    threadStatus = el.getAttribute("message");
                    success = true;
                }
                else  {
                    authCode = 109;   //no pks back from server
                    threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "AUTH_FAILED_NO_PKS") ;
                    log2 ("getAuthorizationData: no auth elements returned from server.");
                }
                log2 ("TEST:getAuthorizationData code "+ authCode + ", message " + threadStatus);
            }
        }
        catch (MalformedURLException ex)  {
            log2("Malformed url in getAuthorizationData: " + ex.getMessage());
            threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "AUTH_FAILED_BAD_URL") + ", "+ url.toString();
            authCode = 105;
        }

        ivd.authorizationCode = authCode;
         
        return success;
    }
      
    /**
     * The thread first checks authorization and the TorsaNo version. It then makes sure the
     * ivdashboard database and its tables exist, resets the dashboard state, and loops every
     * sleepTime ms until kill() clears runFlag. Each pass handles new events, rebuilds the
     * topology when needed and updates the thresholds.
     */
    public void run()  {
        
        threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "CHECKING_AUTHORIZATION") ;
         
        MysqlConnection ivConn = null;
    
        try  {
             
             // The return value is not used. Whether to go on is decided from
             // ivd.getAuthorizationCode() below.
             getAuthorizationData();
            
            if (debug)  {
                log2(ivd.toString() + ", run starting...");
            }
            
            this.checkPropertiesFile();

            if (! ivd.isTorsanoVersionOk()  )  {
                 threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "AUTH_FAILED_BAD_VERSION") + "  " + ivd.torsanoSoftwareVersionString;
                 return;
            }
            
             boolean fContinue;

             fContinue = false;
            
             // The body runs at most once. Codes 1 through 4 let the thread go on, and any other
             // code ends run().
             while (!fContinue)  {
                 int codeNow = ivd.getAuthorizationCode();
                 if (codeNow >=1 && codeNow <= 4)  {
                     fContinue = true;
                 }
                 else  {
                     log2("Dashboard Thread not continuing because not authorized, code "+ codeNow);
                     threadStatus = ivd.getAuthorizationMessage();
                     return;
                 }
            }

 
            ivConn = new MysqlConnection("torsano", ivd.mysql_user, ivd.mysql_pw);
            if (ivConn.getConnection("127.0.0.1"))  {
                threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "RUN_INITIALIZING") ;

                if (debug)  {
                    log2 ("after MySql connection");
                }
                
                boolean isDashboardDbNew = false;
                // If the first root login fails, a second root login is tried, both with the
                // account from the settings. If both fail, the thread stops before any dashboard work.
                MysqlConnection conn2 = new MysqlConnection("mysql", ivd.mysql_root_user, ivd.mysql_root_pw);
                
                if (! conn2.getConnection("127.0.0.1")) {
                    conn2 = new MysqlConnection("mysql", ivd.mysql_root_user, ivd.mysql_root_pw2);
                    if (! conn2.getConnection("127.0.0.1")) {
                        threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "STATUS_NO_ROOT_MYSQLCONN") ;
                        log2 ("Could not get a root connection to mysql to create/check ivdashboard db");
                        return;
                    }
                }
                        
                if (! DashboardDatabaseFactory.doesIvdashboardExist(conn2)) {
                    log2("The ivDashboard database does not exist, creating...");
                    boolean create = DashboardDatabaseFactory.createNewDatabase(conn2);
                    if (! create) {
                        threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "STATUS_CREATE_FAILED") ;
                        log2("Failed to create the ivDashboard database, not entering the run loop.");
                        conn2.close();
                        ivConn.close();
                        return;
                    }
                    log2("The ivDashboard database created.");
                    isDashboardDbNew = true;
                    Thread.sleep(1000);
                }
                
                conn2.close();

                dashboardConn = new MysqlConnection("ivdashboard", ivd.ivd_sql_user, ivd.ivd_sql_pw);
                if (! dashboardConn.getConnection("127.0.0.1"))  {
                    threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "STATUS_NO_MYSQLCONN") ;
                    log2 ("Failed to get a connection for the ivDashboard database, not entering the run loop. Using user "+ivd.ivd_sql_user);
                    ivConn.close();
                    return;
                }
                
                // Both failure paths close every connection opened so far before returning.
                if (! DashboardDatabaseFactory.createTables(dashboardConn, true)) {
                    threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "STATUS_FAIL_CREATETABLES") ;
                    log2("Failed to create tables for the ivDashboard database, not entering the run loop.");
                    ivConn.close();
                    dashboardConn.close();
                    return;
                }
                else  {
                    log2("dashboard tables created");
                    Thread.sleep(1000);
                }

                if (debug)  {
                    log2 ("after sql connections");
                }

                // rtStats holds free, total and used memory in that order
                long[] rtStats = MemUtil.getFreeTotalUsed(javaRuntime);
                long lastUsedMem = rtStats[2];
                if (showMemory)  {
                    log2("pre-run            :               "+MemUtil.makeMemoryString(rtStats[0], rtStats[1]));
                    lastUsedMem = rtStats[2];
                }

                long tgc1 = System.currentTimeMillis();
                if (showMemory)  {
                    System.gc();
                    rtStats = MemUtil.getFreeTotalUsed(javaRuntime);
                    log2 ("gc time = "+(System.currentTimeMillis() - tgc1));
                    log2("pre-run after gc()                "+MemUtil.makeMemoryDiffString(lastUsedMem, rtStats[0], rtStats[1]));
                }

                // Builds the topology, loads the recent events and sets lastEventProcessed before
                // the loop starts. The manager is left null, so the first pass initializes the
                // thresholds.
                handleDatabaseRestoreOrClean(ivConn, dashboardConn);
                
                // Taken after handleDatabaseRestoreOrClean, so the count reflects the topology
                // just built.
                lastSavedNetworkCount = ivd.ivTopo.getNetworkCount();
                
                rtStats = MemUtil.getFreeTotalUsed(javaRuntime);
                if (showMemory)  {
                    log2("At run start:                     " + MemUtil.makeMemoryString(rtStats[0], rtStats[1]));
                }
                lastUsedMem = rtStats[2];
                
                //RUN loop
                log2("Entering RUN loop");
                runFlag = true;
                threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "STATUS_RUNNING") ;

                while (runFlag)  {
                    
                    long r1 = System.currentTimeMillis();
                    this.checkPropertiesFile();
                    long r2 = System.currentTimeMillis();
                    
                    long r3 = System.currentTimeMillis();
                    
                    // While the database is invalid the loop polls every 10 seconds. kill() still
                    // takes effect, because runFlag is tested again after continue.
                    if (! IvDatabase.isDatabaseValid(ivConn)) {
                        log2("Database not valid, don't continue processing, wait...");
                        Thread.sleep(10000);
                        continue;
                    }
                        
                    long localLastChangedDbTime = ivd.lastDatabaseChangeTime;
                                                                                
                    // The call below sets a flag if a topology change occurs.  Use the var to do a new topo build
                    if (! getNewEvents(ivConn, dashboardConn)) {
                        //either database purge occurred or a restore. Need to rebuild everything via a reset.
                        handleDatabaseRestoreOrClean(ivConn, dashboardConn);
                        // Going straight to the next pass skips the sleep, so the rebuilt state is
                        // processed at once.
                        continue;
                    }   
                    
                    // hasEventChangedTopology stamps lastDatabaseChangeTime when getNewEvents
                    // meets a class 4 or 32 event, so a changed value here means a reset. The
                    // reset stamps the time again, but the copy is re-read at the top of every
                    // pass, so one change never causes a second reset.
                    if (localLastChangedDbTime != ivd.lastDatabaseChangeTime) { //this was updated by the call to read new events
                        handleDatabaseRestoreOrClean(ivConn, dashboardConn);
                        continue;
                    }
                   
                    if (showMemory && debug)  {
                        rtStats = MemUtil.getFreeTotalUsed(javaRuntime);
                        lastUsedMem = rtStats[2];
                    }
                    
                    //rebuild the topology if it changed or is too old
                    long r4 = System.currentTimeMillis();

                    if (flagTopoChanged)  {
                        if (debug)  {
                            log2("topo changed flag set, getting new topology");
                        }
                        ivd.updateTopology(ivConn);
                        lastTopoUpdatedTime = System.currentTimeMillis();

                        if (showMemory && debug)  {
                            rtStats = MemUtil.getFreeTotalUsed(javaRuntime);
                            log2("running after newTopology:         "+MemUtil.makeMemoryDiffString(lastUsedMem, rtStats[0], rtStats[1]));
                            lastUsedMem = rtStats[2];
                        }
                        flagTopoChanged = false;
                    }
                    else if ((lastTopoUpdatedTime + maxTimeBeforeNewTopo) < System.currentTimeMillis())  {
                        
                        if (debug)  {
                            log2("lastTopoUpdatedTime "+lastTopoUpdatedTime+", maxTimeBeforeNewTopo "+maxTimeBeforeNewTopo+" = "+(maxTimeBeforeNewTopo+lastTopoUpdatedTime) + " more than "+r4);
                        }
                        ivd.updateTopology(ivConn);
                        if (showMemory && debug)  {
                            rtStats = MemUtil.getFreeTotalUsed(javaRuntime);
                            log2("running after newTopology:         "+MemUtil.makeMemoryDiffString(lastUsedMem, rtStats[0], rtStats[1]));
                            lastUsedMem = rtStats[2];
                        }

                        lastTopoUpdatedTime = System.currentTimeMillis();
                    }                    
               
                    long r5 = System.currentTimeMillis();
                    if (null == ivd.thresholdDataManager)  {
                        //no thresholds yet, first run
                        int maxSeq = ThresholdUtil.getLastSampleno(ivConn, SOURCE_TORSANO);
                        if (0 < maxSeq)  {
                            if (debug)  { log2("samples available, TMDM being initialized."); }
                            initializeMinuteThresholds(ivConn, dashboardConn);
                            if (debug)  { log2("TMDM initialized."); }
                        }
                        else  {
                            if (debug)  { 
                                log2("No samples available, TMDM not initialized yet.");
                            }
                        }
                    }
                    else  {
                        //we have a manager, check for updates
                        updateNewThresholds(ivConn, dashboardConn);
                    }
                    long r6 = System.currentTimeMillis();
                    
                    // If we have stats, do we need to check for old hours to throw away before appending new? 
                    if (ivd.thresholdDataManager != null)  {
                        // Runs every pass once a manager exists, so old statistics are dropped
                        // before new ones are added.
                        ivd.thresholdDataManager.dropOldStatistics(dashboardConn);
                    }
                    
                    long theEnd = System.currentTimeMillis();
                    
                    if (recordTiming)  {
                        log2("Time to check properties   = "+(r2-r1));
                        log2("Time to check db changes   = "+(r3-r2));
                        log2("Time to check new events   = "+(r4-r3));
                        log2("Time to update thresholds  = "+(r6-r5));
                    }
                    
                    // An interrupt only ends the sleep early. Stopping depends on runFlag alone,
                    // so kill() takes effect after the current sleep of up to sleepTime ms.
                    try  {
                        Thread.sleep(sleepTime);
                    }
                    catch (InterruptedException ie)  {
                    }
                    if (showMemory)  {
                        System.gc();
                        rtStats = MemUtil.getFreeTotalUsed(javaRuntime);
                        log2("After  GC                         "+MemUtil.makeMemoryDiffString(lastUsedMem, rtStats[0], rtStats[1]));
                        lastUsedMem = rtStats[2];
                    }
                    
                }
                log2("run, runFlag "+runFlag +" ... closing up");
                ivConn.close();
                log2("closed connection to MySQL ");
                threadStatus = "STATUS_NORMAL_CLOSE";
            }
            else  {
                log2("failed to get mysql connection using "+ivd.mysql_user);
                threadStatus = ResourceMessageUtil.getResourceString(ivd.resourceMessages, "STATUS_MYSQL_FAIL_PROPERTIES") ;
            }
        } 
        catch (SQLException se)  {
            log2 ("run SqlException: "+se.toString() );
            threadStatus = "SqlException: "+se.toString();
        }
        catch (Exception ex)  {
            log2 ("run Exception: "+ex.toString() );
            ex.printStackTrace();
            threadStatus = "Exception: "+ex.toString();
        }
        finally  {
            // This runs on every early return as well as after the loop. It closes whichever
            // connections are still open and clears the topology data.
            ivd.ivTopo.clearData();
            System.gc();
            log2 ("in finally");
            if (ivConn != null && ivConn.isConnected())  {
                ivConn.close();
            }
            if (dashboardConn != null && dashboardConn.isConnected())  {
                dashboardConn.close();
            }
            log2 ("dashboardConn closed");
        }
        
        if (showMemory)  {
            log2 ("At finally: "+MemUtil.getMemoryString(javaRuntime));
        }
        
        log2 ("stopped  DONE!");
        
    }
    
    /**
     * Only clears runFlag. The loop finishes its current pass and sleep before closing.
     */
    public void kill() {
        log2("kill called");
        runFlag = false;
    }
    
    
    //Reloads the properties when the properties file has been modified since the last load.
    private void checkPropertiesFile()  {
        
        File f = new File(propertyFile);    
        if (ivd.debugProps)  {
           this.log2("propFileLastModified "+ivd.propFileLastModified+", file "+ f.lastModified() + " file = "+TimeUtil.getTimeStampFromLong(f.lastModified()));
        }
        // File.lastModified() is 0 for a missing file, so a missing file never triggers a reload.
        if (ivd.propFileLastModified < f.lastModified())  {
            log2("properties file has changed, reloading properties. propFileLastModified "+ivd.propFileLastModified+", last mod "+f.lastModified());
            ivd.initProperties();
            dashboardProperties = ivd.getProperties();
            // debug follows the properties only after a reload. Until then it keeps its initial
            // false.
            debug = ivd.threadDebug;
        }
        f = null;
    }

    /**
     * Processes every event after lastEventProcessed and sets flagTopoChanged when one alters the
     * topology. It returns false only when the stored id is ahead of the table, which needs a full
     * reset.
     */
    private boolean getNewEvents(MysqlConnection ivConn, MysqlConnection dashboardConn)  {
       
        // events - if we find events
        // set   lastEventProcessed to the event id.
        int last = DashboardNetworkEvents.getLastEventId(ivConn);
        if (debug)  { log2("getNewEvents: start. lastEventProcessed "+lastEventProcessed+" last= "+last); }
        
        if (lastEventProcessed < last)  {
            while (lastEventProcessed < last)  {
                // Ids are walked one at a time with a pre-increment. An id with no row still
                // advances lastEventProcessed, so it is never asked for again.
                IvEvent event = ivd.nwEvents.getEvent(ivConn, ++lastEventProcessed);
                if (event != null)  {
                    // The network id comes from the current topology. Events for a descid that was
                    // added since the last rebuild are looked up against the old topology.
                    int networkid = ivd.ivTopo.getNetworkidForDescid(event.descid);
                    ivd.nwEvents.addEvent(networkid, event);

                    //does event change topology?
                    if (hasEventChangedTopology(event))  {
                        flagTopoChanged = true;
                    }

                    if (ivd.thresholdDataManager != null)  {
                        ivd.thresholdDataManager.checkEventForNewStatistics(dashboardConn, networkid, event);
                    }
                }
            }
        }
        // There was a problem with the events table and dashboard's understanding versus the current state.
        // We either intentionally cleared the events table to help this process ramp up, or there was
        // a database restore occurring.
        else if(lastEventProcessed != last)  {
            log2("Last processed eventid "+lastEventProcessed + ", and last in db = "+last+".  Clearing all data and starting over via reset.");
            return false;  //flag to restart
        }
        return true;
    }
    
    //Returns true for event classes that alter the topology; database change events also mark the database as changed.
    private boolean hasEventChangedTopology(IvEvent event)  {
        int code = event.classtype;
        boolean flag = false;
 
        switch (code)  {
            // Database change events also count as topology changes. The timestamp set here makes
            // the run loop do a full reset after the current batch of events.
            case 4:         //database changed
            case 32:        //database changed
                //this is a special case.  The database was changed or restored. If the latter is the case,
                //all our network structures are possibly invalid 
                ivd.lastDatabaseChangeTime = System.currentTimeMillis();   //main run loop will see this and do "reset"
                log2("hasEventChangedTopology found database changed event.");
                flag = true;
                break;
                
            case 1:
            case 6:
            case 7:
            case 23:
            case 25:
            case 30:
            case 33:
            case 104:
                flag = true;
                break;
            default:
                flag = false;
        }
        return flag;
    }
    
    //Purpose:  All old tables must be cleared or cleaned up, along with maps and whatnot, and reset to empty.  Everything must be recreated,
    //possibly now inconsistent with the new data. This is more or less an adhoc reset or initialization procedure.
    private void handleDatabaseRestoreOrClean(MysqlConnection ivConn, MysqlConnection dashboardConn)  {
        
        log2 ("handleDatabaseRestoreOrClean: start. ");
        
        //clear old events because they can't be delta'ed with the new database
        //descid maps change so all new descids and networkids for the event lists along with thresholds need to be reset & rebuilt
        
        lastEventProcessed = 0;
        // Event ids and descid-to-network mappings from before the change cannot be matched to the
        // new data, so the stored events are discarded.
        ivd.nwEvents.clear();
        
        // Stamped here too, so the time is current even when called at startup rather than from
        // the run loop.
        this.ivd.lastDatabaseChangeTime = System.currentTimeMillis(); //already set but just in case called other than from run
        checkPropertiesFile();
        this.ivd.updateTopology(ivConn);
        lastTopoUpdatedTime = System.currentTimeMillis();
        this.initializeNetworkEvents(ivConn);    //save events for usage on the reports
        // Starting from the last id in the table keeps getNewEvents from handling the events that
        // initializeNetworkEvents has just loaded.
        lastEventProcessed = ivd.nwEvents.getLastEventInTable(ivConn);
       
        // force all future processing through the possibilty of a new statistics table, either by a first time through 
        // anyway, or by a new database.
        //The minute threshold manager is tied to network info and max samples retained.  If the data have changed underneath
        //us, must do something
        
        if (this.ivd.thresholdDataManager != null)  {
            this.ivd.thresholdDataManager.clearListsAndMaps(ivConn);
        }
        // A null manager makes the next pass of the run loop build a new one through
        // initializeMinuteThresholds, but only once samples exist. That call also resets
        // lastSampleRetrieved.
        this.ivd.thresholdDataManager = null;  //in run() this will get reset for new data
        
    }

    
    //Loads the latest events for every TorsaNo network.
    private void initializeNetworkEvents(MysqlConnection ivConn)  {
        if (debug) { log2 ("initializeNetworkEvents: start. "); }
        ArrayList<TorsanoNetworkInfo> networksList = ivd.getTopology().getTorsanoNetworks();
        // Cleared first, so each network's events are loaded into an empty store.
        ivd.nwEvents.clear();
        for (int nw=0; nw<networksList.size(); nw++)  {
            TorsanoNetworkInfo nwInfo = networksList.get(nw);
            int networkid = nwInfo.networkId;
            ivd.nwEvents.getLastEvents(ivConn, networkid);
        }
    }
    
    /**
     * Feeds the samples newer than lastSampleRetrieved to the existing manager. It does nothing
     * when the manager is null or no newer sample exists.
     */
    private void updateNewThresholds(MysqlConnection ivConn, MysqlConnection dashboardConn)  {
        if (debug) { log2 ("updateNewThresholds: start. "); }
        if (ivd.thresholdDataManager == null)  {
            log2(" updateNewThresholds: ThresholdManger is null, can't update");
            return;
        }
        int lastKnownSample = ThresholdUtil.getLastSampleno(ivConn, SOURCE_TORSANO);
        if (lastKnownSample > lastSampleRetrieved)  {
           int lastSampleInTmdm = ivd.thresholdDataManager.checkForNewSamples(ivConn, dashboardConn, ivd.getTopology().getChildInfoTable(), 
                   lastSampleRetrieved, SOURCE_TORSANO);
           // lastSampleRetrieved moves only when the manager reaches exactly the latest sample.
           // Otherwise the next pass asks again from the same starting point.
           if (lastSampleInTmdm == lastKnownSample)  {
               lastSampleRetrieved = lastSampleInTmdm;             
               if (debug)  {
                   log2("updateNewThresholds: got new samples, last "+lastSampleRetrieved);
               }
           }
           else  {
               StringBuilder sb = new StringBuilder();
               sb.append(" updateNewThresholds: Did not find a new sample set when it should have, lastSampleInTmdm ");
               sb.append(lastSampleInTmdm);
               sb.append(", lastKnownSample ");
               sb.append(lastKnownSample);
               sb.append(", lastSampleRetrieved ");
               sb.append(lastSampleRetrieved);
               log2(sb.toString());
           }
        }
        else  {
            if (debug)  {
                log2("updateNewThresholds: No new samples, lastKnownSample "+lastKnownSample + "  lastSampleRetrieved "+lastSampleRetrieved);
            }
        }    
    }
    
    
    /**
     * Replaces any existing manager with one filled from the latest sample. It returns false, with
     * no manager, when there are no samples or the fill fails.
     */
    private boolean initializeMinuteThresholds(MysqlConnection ivConn, MysqlConnection dashboardConn)  {
        
        if (debug)  {
            log2 ("initializeMinuteThresholds: start. ");
        };
        
        try {
            if (ivd.thresholdDataManager != null)  {
                ivd.thresholdDataManager.clearListsAndMaps(ivConn);
            }
            ivd.thresholdDataManager = null;
            
            int lastKnownSample = ThresholdUtil.getLastSampleno(ivConn, SOURCE_TORSANO);
            // Leaves the manager null, so the run loop tries again on a later pass once samples
            // appear.
            if (0 == lastKnownSample)  {
                //no samples.
                log2("initializeMinuteThresholds: no samples found in adjthrsmple, THIS SHOULD NOT BE AS THE CALLER SHOULD HAVE CHECKED !!!!! ");
                return false;
            }
        
            //Get a count of rows in last sample.  This will be our initial size.
            String sql = "select count(*) from adjthrsample where sampleno="+lastKnownSample;
            // Fallback size used when the count query returns no row.
            int initialSize = 100;
            Statement stmt;
            stmt = ivConn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next())  {
                // Sizes the manager at 5/4 of the rows in the latest sample, for example 80 rows
                // gives 100. Integer division rounds down, so 3 rows gives 3 and 0 rows gives 0.
                // The default of 100 applies only when the query returns no row.
                initialSize = (rs.getInt(1) * 5) / 4;
            }
            rs.close();
            stmt.close();
                    
            ivd.thresholdDataManager = new ThresholdMinuteDataManager(360, initialSize);
            log2("initializeMinuteThresholds:  BEFORE: >> "+ivd.thresholdDataManager.getTmdmSize());
            ivd.thresholdDataManager.fillInitialMinuteData(ivConn, dashboardConn, ivd.getTopology().getChildInfoTable(), lastKnownSample, SOURCE_TORSANO);
            log2("initializeMinuteThresholds:  AFTER:  >> "+ivd.thresholdDataManager.getTmdmSize());

            //statistics.
            ivd.thresholdDataManager.fillInitialStatisticsData(ivConn, dashboardConn, lastKnownSample);
            // Set only after both fills finish. If an SQLException comes earlier, the value stays
            // as it was.
            lastSampleRetrieved = lastKnownSample;
        }
        catch (SQLException se)  {
            log2("initializeMinuteThresholds:  SQLException: "+se.getMessage());
            // a half-filled manager is dropped, so the next pass of the run loop builds it anew
            ivd.thresholdDataManager = null;
            return false;
        }
        
        if (debug)  {
            log2("initializeMinuteThresholds: completed. ");
        };
        return true;
    }

}
