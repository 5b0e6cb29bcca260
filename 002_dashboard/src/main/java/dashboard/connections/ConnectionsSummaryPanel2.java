/*
 * Shows a three-by-three grid of device counts for the selected network, with connected,
 * disconnected and total rows against admin-verified yes, no and total columns. It also offers a
 * button that opens an HTML report of disconnected devices. The constructor lays out fixed labels
 * with GridBagLayout and registers for dashboard events. On new samples or network changes,
 * getConnectionData requests an XML document from the HandleNetworks path on the codebase server
 * and reads four counts from the first connections element. It then writes those counts and their
 * row and column sums into the value labels, and enables the report button only when some device
 * is disconnected. The value labels stay blank until the first such event.
 */
package dashboard.connections;

import dashboard.applet.DashboardApplet;
import dashboard.applet.DashboardStateEvent;
import dashboard.applet.DashboardStateListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.ErrorMessagePane;
import util.XmlUtil;

/**
 *  Summary / table view of how many devices are Connected/Disconnected
 *  and Verified/not
 */
public class ConnectionsSummaryPanel2
    extends JPanel
    implements DashboardStateListener {

    Font numberFont = new Font( "Arial", Font.BOLD, 18 );
    Font labelFont = new Font( "Arial", Font.PLAIN, 18 );
    Font titleFont = new Font( "Arial", Font.PLAIN, 18 );
    static int NORMAL_SIZE=1;

    int labelHeight = 20;
    int labelWidth  = 80;
    /**
     * titleWidth, not labelWidth, sets the width of the row-name column through labelDim.
     */
    int titleWidth  = 150;
    int numberWidth = 40;

    Dimension labelDim;
    Dimension numberDim;

    /**
     * These are read once from the applet's statics when the panel is built, so later changes
     * there do not reach this panel.
     */
    Color  verifiedBackground    = DashboardApplet.verColor;
    Color  verifiedText          = new Color(0,0,0);
    Color  unverifiedBackground  = DashboardApplet.unColor;
    Color  unverifiedText        = new Color(0,0,0);
    Color  connectedBackground   = DashboardApplet.connColor;
    Color  connectedText         = new Color(0,255,0);
    Color  disconnectedBackground= DashboardApplet.discColor;
    Color  disconnectedText      = new Color(255,0,0);
    Color  totalBackground       = new Color(255,255,255);

    // connected / disconnected and verified / unverified
    JLabel connVerLabel    = new JLabel("",JLabel.CENTER);
    JLabel connUnverLabel  = new JLabel("",JLabel.CENTER);
    JLabel connTotalLabel  = new JLabel("",JLabel.CENTER);
    JLabel discVerLabel    = new JLabel("",JLabel.CENTER);
    JLabel discUnverLabel  = new JLabel("",JLabel.CENTER);
    JLabel discTotalLabel  = new JLabel("",JLabel.CENTER);
    JLabel totVerLabel     = new JLabel("",JLabel.CENTER);
    JLabel totUnverLabel   = new JLabel("",JLabel.CENTER);
    JLabel totTotalLabel   = new JLabel("",JLabel.CENTER);
    JButton disconnectedButton;

    public ConnectionsSummaryPanel2() {
        int verConn=0;
        int verDisconn=0;
        int unConn=0;
        int unDisconn=0;

        setBackground(DashboardApplet.ivColor);
        // Must run before any setupConnectionRow call, because those calls read labelDim and
        // numberDim.
        setSizes();

        setLayout( new GridBagLayout() );

        // Grid rows are: 0 title, 1 column headers, 2 connected, 3 disconnected, 4 totals, 5
        // report button.
        setupTitleRow(0);

        JLabel rowLabel = new JLabel(
            ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"ADMIN_VERIFIED") );
        JLabel yesLabel = new JLabel(
            ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"YES") );
        JLabel noLabel = new JLabel(
            ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"NO") );
        JLabel blankLabel = new JLabel();
        // In the header row, blankLabel is a blank cell above the total column.
        setupConnectionRow(1,rowLabel,yesLabel,noLabel,blankLabel);

        rowLabel = new JLabel(
            ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"CONNECTED") );
        setupConnectionRow(2,rowLabel,connVerLabel,connUnverLabel,connTotalLabel);

        rowLabel = new JLabel(
            ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"DISCONNECTED") );
        setupConnectionRow(3,rowLabel, discVerLabel,discUnverLabel,discTotalLabel);

        rowLabel = new JLabel(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"TOTAL"));
        setupConnectionRow(4,rowLabel, totVerLabel,totUnverLabel,totTotalLabel);

        DashboardApplet.stateController.addDashboardStateListener( this );


        disconnectedButton = new JButton(
            ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,"DISCONNECTED_REPORT"));
        disconnectedButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disconnectedButtonActionPerformed(evt);
            }
        } );

        disconnectedButton.setToolTipText(
            ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages,
            "SELECT_FOR_REPORT_OF_ALL_DISCONNECTED_DEVICES") );

        // The button sits under the row-name column, spanning the same two grid columns.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth=2;
        add(disconnectedButton,gbc);

    }

    private void log(String s) {
        DashboardApplet.logTime("ConnectionsSummaryPanel2 > " + s);
    }

    public void dashboardStateChanged(DashboardStateEvent event ) {
        // New samples, a different selected network or a changed network list all require fresh
        // counts; other events are ignored.
        if (event.type == DashboardStateEvent.TYPE_NEW_SAMPLES
                ||
                event.type == DashboardStateEvent.TYPE_SELECTED_NETWORK_CHANGED
                || event.type == DashboardStateEvent.TYPE_NETWORKS_CHANGED) {
            if (DashboardApplet.debugPainting) {
                System.out.println("ConnectionsSummaryPanel2:  DEBUG PAINTING new samples or new network");
            }
            getConnectionData();
        }
    }

    private void getConnectionData() {
        Document connectionStatusDoc = null;
        boolean  debug=false;

        try{
            URL url = null;
            try {
                // The leading slash makes URL(URL, String) resolve against the server root,
                // replacing the codebase path; networkId and topDescid select which counts the
                // server returns.
                String sUrl = "/ivDashboard/HandleNetworks?action=GET_CONNECTION_STATUS&networkid="
                               + DashboardApplet.networkId + "&descid=" + DashboardApplet.topDescid;
                url = new URL( DashboardApplet.getCodebase(), sUrl );
            } catch ( MalformedURLException ex ) {
                log( " MalformedURLException > " + ex.getMessage() );
            }
            if (debug) {
                log( "getConnectionData get Data for host > " + url.toString() );
            }

            connectionStatusDoc = XmlUtil.urlToDom( url );

            if (debug) {
                log( "getConnectionData got doc" );
            }

            // With no document, the previous counts and button state are kept and only a repaint
            // follows.
            if (connectionStatusDoc == null) {
                log( "GET_CONNECTION_STATUS doc is null" );

            } else {
                if (debug) {
                    log( "getConnectionData analyze data from host" );

                }
                // check for an error message from host
                NodeList nl = connectionStatusDoc.getElementsByTagName( "error" );

                // A server error element shows a dialog with its error attribute and leaves counts
                // and button state unchanged.
                if (nl.getLength() > 0) {
                    Element el = (Element)nl.item( 0 );
                    String title = ResourceMessageUtil.getResourceString(
                                             DashboardApplet.resourceMessages,"ERROR_FROM_SERVER" );
                    Integer.parseInt( el.getAttribute( "code" ) );
                    log( "Error getting HostStatusInfo: " + el.getAttribute("error") );
                    ErrorMessagePane.showError(  el.getAttribute("error"), title, JOptionPane.ERROR_MESSAGE);
                } else {
                    long startTime = System.currentTimeMillis();

                    NodeList nlC = connectionStatusDoc.getElementsByTagName( "connections" );
                    // Only the first connections element is read.
                    Element elC = (Element)nlC.item( 0 );
                    int unConn=0;
                    int unDisconn=0;
                    int verConn=0;
                    int verDisconn=0;
                    // Without attributes all four counts stay 0, so the grid shows zeros and the
                    // button is disabled. A missing or non-numeric attribute throws
                    // NumberFormatException instead, which the outer catch logs, and the labels
                    // stay as they were.
                    if (elC.hasAttributes() ) {
                        unConn = new Integer(elC.getAttribute("unConn")).intValue();
                        unDisconn = new Integer(elC.getAttribute("unDisconn")).intValue();
                        verConn = new Integer(elC.getAttribute("verConn")).intValue();
                        verDisconn = new Integer(elC.getAttribute("verDisconn")).intValue();

                    } else {
                        log( "getConnectionData does not have attributes for connections" );
                    }
                    if (debug) {
                        log( "getConnectionData  "+ DashboardApplet.nwName + " id " + DashboardApplet.networkId +" " + unConn + ", " +unDisconn + ", " + verConn + ", " + verDisconn );
                    }

                    // Example: with verConn 5, unConn 2, verDisconn 1 and unDisconn 3, the rows
                    // read 5,2,7 then 1,3,4 then 6,5,11, and the button is enabled because 4
                    // devices are disconnected.
                    updateConnectionRow(2,connVerLabel, ""+verConn, connUnverLabel, ""+unConn, connTotalLabel, ""+(verConn+unConn));
                    updateConnectionRow(3,discVerLabel, ""+verDisconn, discUnverLabel, ""+unDisconn, discTotalLabel, ""+(verDisconn+unDisconn));
                    updateConnectionRow(4,totVerLabel, ""+(verConn+verDisconn), totUnverLabel,""+(unConn+unDisconn),totTotalLabel, ""+(verConn+verDisconn+unConn+unDisconn));

                    int totDisconn = unDisconn + verDisconn; 
                    if (totDisconn > 0) {
                      disconnectedButton.setEnabled(true);
                    } else {
                      disconnectedButton.setEnabled(false);
                    }
                    if (debug) {
                        log( "getConnectionData Time to complete networks " + (System.currentTimeMillis() - startTime ));
                    }
                }
            }
            // Runs on every non-throwing path, including a null document or a server error.
            this.repaint();

        } catch (Exception e ) {
            // Any failure in fetching or parsing ends up here; the panel keeps its previous
            // values.
            log("getConnectionData Exception > " + e.getMessage());
            e.printStackTrace( System.out);
        }

    }

    public void setupTitleRow( int row ) {
        GridBagConstraints c = new GridBagConstraints();
        JLabel title = new JLabel(  ResourceMessageUtil.getResourceString(
                                    DashboardApplet.resourceMessages,"CONNECTION_SUMMARY")
                                    , JLabel.LEFT);
        title.setFont(titleFont);

        c.gridx = 0;
        c.gridy = row;
        // Spans grid columns 0 to 4, the full width used by the data rows.
        c.gridwidth = 5;
        add(title,c);

    }

    /**
      *  SetSize for items in each column, since all same sizes can
      *  be done separate from column labels setups.
      */
    private void setSizes() {

        // Gives a 150 by 20 name cell and 40 by 20 number cells.
        labelDim = new Dimension(titleWidth,labelHeight);
        numberDim = new Dimension(numberWidth,labelHeight);

    }

    // update fields in row with new values for each column
    public void updateConnectionRow(int row,
                                    JLabel columnB, String b,
                                    JLabel columnC, String c,
                                    JLabel columnD, String d) {

        columnB.setText( b);
        columnC.setText( c);
        columnD.setText( d);

    }

    /**
     * Column A spans grid columns 0 and 1, and B, C and D take columns 2, 3 and 4, so every row
     * lines up under the title.
     */
    public void setupConnectionRow(int row, JLabel columnA, JLabel columnB, JLabel columnC, JLabel columnD) {
        // without this all the colors come out grey
        columnA.setOpaque(true);
        columnB.setOpaque(true);
        columnC.setOpaque(true);
        columnD.setOpaque(true);

        columnA.setSize(labelDim);
        columnB.setSize(numberDim);
        columnC.setSize(numberDim);
        columnD.setSize(numberDim);

        // GridBagLayout sizes cells from the minimum and preferred sizes and overrides setSize, so
        // these calls are what actually fix the column widths.
        columnA.setMinimumSize(labelDim);
        columnB.setMinimumSize(numberDim);
        columnC.setMinimumSize(numberDim);
        columnD.setMinimumSize(numberDim);

        columnA.setPreferredSize(labelDim);
        columnB.setPreferredSize(numberDim);
        columnC.setPreferredSize(numberDim);
        columnD.setPreferredSize(numberDim);

        columnA.setFont(labelFont);
        columnB.setFont(numberFont);
        columnC.setFont(numberFont);
        columnD.setFont(numberFont);

        columnA.setBackground(DashboardApplet.ivColor);

        columnB.setBackground(verifiedBackground);
        columnC.setBackground(unverifiedBackground);

        // The header row uses the plain font for its Yes and No text; rows 2 to 4 give the total
        // column a white background, and any other row number leaves it at its default.
        if (row == 1) {
            columnB.setFont(labelFont);
            columnC.setFont(labelFont);

            // header row: total column takes the panel background
            columnD.setBackground(DashboardApplet.ivColor);

        } else if (row == 2) {
            columnD.setBackground(totalBackground);
        }
        else if (row == 3) {
            columnD.setBackground(totalBackground);
        }
        else if (row == 4) {
            columnD.setBackground(totalBackground);
        }

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth=2;
        add(columnA,gbc);

        gbc.gridx = 2;
        gbc.gridwidth=1;
        add(columnB,gbc);

        gbc.gridx = 3;
        add(columnC,gbc);

        gbc.gridx = 4;
        add(columnD,gbc);

    }

    private void disconnectedButtonActionPerformed(ActionEvent evt) {

        StringBuilder sUrl = new StringBuilder();

        // The report path is appended to the full codebase text, unlike the server-root path used
        // in getConnectionData.
        sUrl.append( DashboardApplet.getCodebase() );

        sUrl.append( "HandleReports?report=disconnected" );
        sUrl.append( "&type=html" );
        sUrl.append( "&networkid=" );
        sUrl.append( DashboardApplet.networkId );
        sUrl.append( "&nwName=" );
        // The network name is UTF-8 URL-encoded so spaces or ampersands in it cannot break the
        // query string.
        sUrl.append( java.net.URLEncoder.encode( DashboardApplet.nwName, java.nio.charset.StandardCharsets.UTF_8 ) );
        sUrl.append( "&orderby=device" );
        sUrl.append( "&dummy=" );
        // The timestamp makes each request URL distinct, so a cached copy of an earlier report is
        // not reused.
        sUrl.append( System.currentTimeMillis() );

        DashboardApplet.logTime( "DEBUG disconnectedButtonActionPerformed: URL >>  " + sUrl.toString() );

        try {
            URL url = new URL( sUrl.toString() );
            DashboardApplet.getAppCtx().showDocument(url, "_blank");
        } catch (MalformedURLException e) {
            System.out.println(e.getMessage() );
        }
    }

} // end ConnectionsSummaryPanel
