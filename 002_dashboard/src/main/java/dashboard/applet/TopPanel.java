/*
 * Builds the dashboard header, with a large title line above a horizontal status strip. The strip
 * shows database and scanner state and has buttons that open the network browser page and the help
 * page in a new window. The strip registers with DashboardApplet.stateController. On
 * scanner-status or network-list events it rebuilds both label texts from the shared static fields
 * dbStatus, dbStart, scannerStatus and lastScannerSample. Both labels and the strip background are
 * always recoloured together by status level, and the strip starts red until the first update.
 */
package dashboard.applet;

import torsano.DatabaseStates;
import torsano.ScannerStates;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import resource.ResourceMessageUtil;

import util.DecimalFormatWbc;

/** 
 *    Panel at top of dashboard - id and host status.
 */
public class TopPanel
  extends JPanel
{
  StatusPanel    statusPanel;
  /**
   * Only gates the diagnostic log calls in StatusPanel; it is never changed in the shown code, so
   * those calls stay silent.
   */
  boolean        debugColor = false;


  public TopPanel() {
    setBackground(DashboardApplet.ivColor);

    setLayout( new BoxLayout(this,BoxLayout.Y_AXIS) );

    JLabel title = new JLabel("i v D a s h b o a r d   -  " + DashboardApplet.versionName);
    Font font = new Font("Arial", Font.BOLD, 24);
    title.setFont(font);
    title.setHorizontalTextPosition(JLabel.CENTER);

    add(title);

    // StatusPanel is a non-static inner class, so it reads this panel's debugColor; adding it
    // after the title places it below the title in the vertical box.
    statusPanel = new StatusPanel();

    add(statusPanel);
    setVisible(true);
  }

  private static void log(String s) {
    DashboardApplet.logTime("TopPanel (1):  " + s);
  }

  private class StatusPanel
    extends JPanel
    implements DashboardStateListener
  {
    JLabel   hostStatus;
    JLabel   hostTime;
    /**
     * Levels passed to setStatusColors; any value other than NORMAL or WARNING is drawn as an
     * alarm.
     */
    int      NORMAL=0;
    int      WARNING=1;
    int      ALARM=2;


    // Constructor
    public StatusPanel() {
      if (debugColor) {
        log("ctor start");
      }

      setBackground(DashboardApplet.ivCompColor);

      // two labels with glue, browse and help buttons between
      setLayout( new BoxLayout(this,BoxLayout.X_AXIS) );
      
      Font statFont = new Font("Arial", Font.BOLD, 18);
      hostStatus = new JLabel();
      hostStatus.setFont(statFont);
      hostStatus.setText( ResourceMessageUtil.getResourceString(
          DashboardApplet.resourceMessages,"INITIALIZING") );

      // JLabel is not opaque by default, so without this the background colour set next would not
      // be painted.
      hostStatus.setOpaque(true);
      hostStatus.setBackground(Color.yellow);

      add(hostStatus);
      add(Box.createHorizontalGlue());

      JButton browseNetworkButton = new JButton(
          ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"BROWSE_NETWORK"));

      browseNetworkButton.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          browseButtonActionPerformed(evt);
        }
      } );
      add(browseNetworkButton);

      add(Box.createHorizontalGlue());

      JButton helpButton = new JButton(
          ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"HELP"));

      helpButton.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          helpButtonActionPerformed(evt);
        }
      } );
      add(helpButton);
      add(Box.createHorizontalGlue());

      hostTime = new JLabel();
      hostTime.setFont(statFont);
      hostTime.setText("");

      hostTime.setOpaque(true);
      hostTime.setBackground(Color.yellow);
      add(hostTime);

      // After this, dashboardStateChanged receives every event from the controller and filters out
      // the ones it does not need.
      DashboardApplet.stateController.addDashboardStateListener( this );

      if (debugColor) {
        log("DEBUG 99 StatusPanel CTOR s/b yellow. ");
      }
      // Overrides the yellow set on the labels above, so the strip is red until updateStatus first
      // runs.
      setStatusColors(ALARM);

      if (debugColor) {
        log("ctor end");
      }
    }


    /**
     *  Show help in different frame
     */
    private void helpButtonActionPerformed(ActionEvent evt) {
      StringBuilder sUrl = new StringBuilder();

      // The help page is addressed as a fixed file name appended to the codebase text.
      sUrl.append( DashboardApplet.getCodebase() );
      sUrl.append( "ivDashboardHelp.html" );
      try {
        URL url = new URL( sUrl.toString() );
        DashboardApplet.getAppCtx().showDocument(url, "_blank");
      } catch (MalformedURLException e) {
        System.out.println("help action exception > " + e.getMessage());
      } 
    }

    /**
     *  Open the iv2 JSP in a new window
     */
    private void browseButtonActionPerformed(ActionEvent evt) {

      // the scanner's web server is on the host and port of the codebase
      URL codebase = DashboardApplet.getCodebase();
      // Keeps the protocol, host and port of the codebase but drops its path, so the iv2 page is
      // addressed from the server root.
      String sBase = codebase.getProtocol() + "://" + codebase.getAuthority();
      String sUrl = "";

      // A networkId of -1 opens the page with no selection; otherwise the page gets
      // networkShowNumber as n, not networkId.
      if (DashboardApplet.networkId == -1) {
        // this is "top" network selected, no specific selection
        sUrl = sBase + "/iv2/ivue.jsp";
      } else {
        // network was selected, so request appropriate display in iv2 jsp
        sUrl = sBase + "/iv2/ivue.jsp?n=" + DashboardApplet.networkShowNumber;
      }

      try {
        URL url = new URL( sUrl );
        DashboardApplet.getAppCtx().showDocument(url, "_blank");
      } catch (MalformedURLException e) {
        System.out.println("browse action exception > " + e.getMessage());
      } 
    }

    /**
     *  Sets background color of the status labels and the panel
     *  according to the status level.
     *
     *  @param status  NORMAL, WARNING or ALARM
     */
    private void setStatusColors( int status)
    {
      if (debugColor) {
        log("DEBUG 99 setStatusColors status " + status);
      }

      if (status == NORMAL) {
        hostStatus.setBackground(Color.green);
        hostTime.setBackground(Color.green);
        setBackground(Color.green);
      }
      else if (status == WARNING) {
        hostStatus.setBackground(Color.yellow);
        hostTime.setBackground(Color.yellow);
        setBackground(Color.yellow);
      }
      else {
        // default
        hostStatus.setBackground(Color.red);
        hostTime.setBackground(Color.red);
        setBackground(Color.red);
      }
    }

    /**
     * Both event types lead to the same full refresh; all other event types are ignored.
     */
    public void dashboardStateChanged( DashboardStateEvent event) {
      if (event.type == DashboardStateEvent.TYPE_SCANNER_STATUS_CHANGE) {
        // updated host attrs (time or status) have arrived
        updateStatus();
      }
      else if (event.type == DashboardStateEvent.TYPE_NETWORKS_CHANGED) {
        updateStatus();
      }
    }

    /*
     *  Update label with latest host time and status info
     */
    public void updateStatus() {
      // An INVALID or NOMYSQL database shows only a message, clears the time label and goes red;
      // scanner state is not shown in this case.
      if (DashboardApplet.dbStatus == DatabaseStates.INVALID) {
        hostStatus.setText( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,
            "INVALID_STATUS_FROM_HOST") );
        hostTime.setText( "" );
        setStatusColors( ALARM);
        return;
      }
      else if (DashboardApplet.dbStatus == DatabaseStates.NOMYSQL) {
        hostStatus.setText( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,
            "NO_CONNECTION_TO_MYSQL_DATABASE") );
        hostTime.setText( "" );
        setStatusColors( ALARM);
        return;
      }

      StringBuilder sb  = new StringBuilder();
      sb.append( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"DATABASE_STATUS") );
      sb.append( ": " );
      // Only ONLINE and OFFLINE continue past this point; any other value shows INVALID in red and
      // returns.
      if (DashboardApplet.dbStatus == DatabaseStates.ONLINE) 
        sb.append( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"ONLINE"));
      else if (DashboardApplet.dbStatus == DatabaseStates.OFFLINE) 
        sb.append( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"OFFLINE") );
      else {
        // for safety if something unexpected sent back
        hostStatus.setText( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"INVALID") );
        hostTime.setText( "" );
        setStatusColors( ALARM);
        return;
      }

      // The database status and its start value go into hostTime, the right-hand label, while the
      // scanner status goes into hostStatus.
      sb.append(" ");
      sb.append(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"START"));
      sb.append(" = ");
      sb.append(DashboardApplet.dbStart);
      hostTime.setText( sb.toString() );


      sb = new StringBuilder();
      sb.append( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,
          "SCANNER_STATUS") );
      sb.append( ": " );
      if (DashboardApplet.scannerStatus == ScannerStates.CURRENT) {
        sb.append( ResourceMessageUtil.getResourceString(
                   DashboardApplet.resourceMessages,"RUNNING"));
        // Past the database checks, colour depends only on scanner state, so an OFFLINE database
        // with a current scanner still shows green.
        setStatusColors( NORMAL);
      }
      else if (DashboardApplet.scannerStatus == ScannerStates.STALE) {
        int last = DashboardApplet.lastScannerSample;

        // A lastScannerSample of 0 is treated as no sample ever received, and no elapsed time is
        // shown.
        if (last == 0) {
          sb.append( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,
              "NOT_CURRENT_NO_NETWORKS") );

        } else {
          sb.append( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,
              "NOT_CURRENT_FOR") );
          sb.append(" ");

          // compute time scanner absent
          int minuteNow = (int)(System.currentTimeMillis()/60000 );
          int minutes = minuteNow - last;
  
          // Under 120 minutes shows minutes; under 4320 (three days) shows hours, such as 150
          // minutes giving 2.5; anything longer shows days, such as 4500 giving 3.125 before
          // formatting.
          if (minutes < 60*2) {
            sb.append("" + minutes + 
              ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"MINUTES") );
          }
          else if (minutes < 60*24*3) {
            String hrs = DecimalFormatWbc.format( "###.#", minutes/60.0 );
            sb.append("" + hrs + 
              ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"HOURS") );
          }
          else {
            String days = DecimalFormatWbc.format("###.#", minutes/1440.0);
            // Only the days unit is separated from its number by a space; minutes and hours follow
            // the number directly.
            sb.append("" + days + " ");
            sb.append( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"DAYS"));
          }
        }
        // Any stale scanner shows yellow, whether or not a last sample time exists.
        setStatusColors( WARNING);
      }
      else {
        // for safety if something unexpected sent back
        sb.append( ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"STATE_UNKNOWN"));
        setStatusColors( ALARM);
      }

      hostStatus.setText( sb.toString() );

    } // end updateStatus
  } // end StatusPanel 
} // end top panel
