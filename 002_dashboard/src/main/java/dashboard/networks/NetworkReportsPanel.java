/*
 * Shows an HTML statistics report for the selected network in a read-only editor pane, with a row
 * of CSV export buttons below it. State events copy the applet's network id into networkid and
 * reload the report only while the panel is visible. NetworkTabbedPanel calls updateReport when
 * the reports tab is selected, which covers the hidden case. updateReport builds the report
 * request from the codebase and networkid, loads it into the pane, and enables the export buttons
 * according to the id. Each export button builds a request from the networkid current at click
 * time and hands it to DashboardApplet.callExportInReports.
 */
package dashboard.networks;

import dashboard.applet.DashboardApplet;
import dashboard.applet.DashboardStateEvent;
import dashboard.applet.DashboardStateListener;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import resource.ResourceMessageUtil;

public class NetworkReportsPanel extends JPanel implements DashboardStateListener {

	/**
	 * -99 marks that no network is known; updateReport then requests the no_networks report and
	 * disables every export button.
	 */
	int networkid = -99;
	JEditorPane reportPane = null;
	ExportPanel exportPanel;
	
	boolean debug = false;
	/**
	 * Set by each matching state event and cleared by updateReport; in this class it only feeds
	 * the debug logs.
	 */
	boolean newDataAvailable = true;
	boolean debugVisible = false;

	private void log(String msg) {
		DashboardApplet.logTime("NetworkReportsPanel > " + msg);
	}
	
	public NetworkReportsPanel(NetworkTabbedPanel tabbedPanel)
	{
		setLayout(new BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
		setBackground(DashboardApplet.ivColor);
		// tabbedPanel.width and height must be assigned before this panel is built, as
		// NetworkTabbedPanel does at the start of its constructor.
		setPreferredSize(new Dimension(tabbedPanel.width, tabbedPanel.height));
		
		//REPORT PANEL
        reportPane = new JEditorPane();
        reportPane.setEditable(false);
        JScrollPane p = new JScrollPane(reportPane);
        p.getViewport().add(reportPane);
        p.setBounds( 0, 0, 150, 150);        
        p.setBackground(DashboardApplet.ivColor);
        p.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        p.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        add(p);
        
        //EXPORT BUTTONS PANEL
        exportPanel = new ExportPanel();
        add(exportPanel);
        
		DashboardApplet.stateController.addDashboardStateListener(this);
		
	}
	
	/**
	 * Only stores the id; the report reflects it at the next updateReport call.
	 */
	public void setNetworkid(int id) {
		networkid = id;
		if (debug) 
			log("setNetworkid: network " + id + " passed in. new data avail " 
		        + newDataAvailable + " isvis " + isVisible());
	}
	
	
	//
	//		DASHBOARD STATE LISTENER
	//
	
	@Override
	public void dashboardStateChanged(DashboardStateEvent event) {
		
		if (event.type == DashboardStateEvent.TYPE_NEW_SAMPLES
				|| event.type == DashboardStateEvent.TYPE_SELECTED_NETWORK_CHANGED
				|| event.type == DashboardStateEvent.TYPE_NETWORKS_CHANGED) {
			
			if (DashboardApplet.debugPainting) {
				log("DEBUG PAINTING new Samples or changed network, calling updateReport");
			}
			
			// The id is stored even while hidden, so a later updateReport triggered by tab
			// selection reports the current network.
			networkid = DashboardApplet.networkId;
			newDataAvailable = true;
			// A hidden panel makes no server request.
			if (!isVisible()) {
				if (debugVisible) log("TEST NOT visible, no update");
				return;
			}
			if (debugVisible) log("TEST visible, updating ");
			updateReport();
		} else if (event.type == DashboardStateEvent.TYPE_NETWORKS_CHANGED) {

			// now redundant with previous
			
			if (DashboardApplet.debugPainting) {
				log("DEBUG PAINTING networkS changed, calling updateReport()");
			}
			
			networkid = -99;
			newDataAvailable = true;
			if (!isVisible()) {
				if (debugVisible) log("TEST NOT visible, no update ");
				return;
			}
			if (debugVisible) log("TEST visible, updating ");
			updateReport();
			
		}
	
	}
	

	/**
	 * Reloads the report for networkid and sets the export buttons to match. Example: networkid 7
	 * yields the codebase followed by
	 * "HandleReports?report=statistics&type=html&networkid=7&orderby=device&reportType=allstats&dummy="
	 * and the current time in milliseconds.
	 */
	public void updateReport() {
		
		if (debug || DashboardApplet.debugPainting) 
			log("updateReport: network " + networkid + " isVisible = " + isVisible() + ", new data avail + " + newDataAvailable);
		
		if (!newDataAvailable && debugVisible) log("newData not available, no new report! ");

		
		newDataAvailable = false;

		StringBuilder sUrl = new StringBuilder();		
		sUrl.append(DashboardApplet.getCodebase());
		sUrl.append("HandleReports?report=statistics");
		sUrl.append("&type=html");
		sUrl.append("&networkid=");
		sUrl.append(networkid);
		sUrl.append("&orderby=device");
		if(networkid == -99) {   // no network found
			sUrl.append("&reportType=no_networks");
			if (debug) log("updateReport for NO networks");
		} else {
			sUrl.append("&reportType=allstats");
		}
		// The time stamp gives each request its own URL, even for the same network.
		sUrl.append("&dummy=");
		sUrl.append(System.currentTimeMillis());
		
		try {
			Document doc = reportPane.getDocument();
			if (doc != null)
				// clear the stream property so the page is loaded again
				doc.putProperty("stream", null);
	        reportPane.setPage(sUrl.toString());
		} catch(Exception ex) {
			// A failed load is only logged, and the export buttons below are still updated.
			log("updateReport:  setUrl Exception: " + ex.getMessage());
		}
		
		
		// Id -1 enables both statistics exports but not the thresholds details export; -99
		// disables all three; any other id enables all three.
		if(networkid == -1) {
		    exportPanel.exportDetailsByDeviceButton.setEnabled(false);
		    exportPanel.exportStatsByTimeButton.setEnabled(true);
		    exportPanel.exportStatsByDeviceButton.setEnabled(true);	
		} else if(networkid == -99) {
		    exportPanel.exportStatsByTimeButton.setEnabled(false);
		    exportPanel.exportStatsByDeviceButton.setEnabled(false);
		    exportPanel.exportDetailsByDeviceButton.setEnabled(false);		
		} else {
		    exportPanel.exportStatsByTimeButton.setEnabled(true);
		    exportPanel.exportStatsByDeviceButton.setEnabled(true);	
		    exportPanel.exportDetailsByDeviceButton.setEnabled(true);
		}
	    
		if (debug) log("updateReport complete.");
		repaint();
	}

	/**
	 * Panel that will contain the export buttons.
	 */
	private class ExportPanel extends JPanel {

		/**
		 * Package-visible so that updateReport in the outer class can enable or disable them.
		 */
		JButton exportStatsByTimeButton;
		JButton exportStatsByDeviceButton;
		JButton exportDetailsByDeviceButton;

		public ExportPanel() {
			setBackground(DashboardApplet.ivAltColor);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			exportStatsByTimeButton = 
					new JButton(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "EXPORT_STATISTICS_BY_TIME"));
			exportStatsByTimeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					exportStatsByTimeButtonActionPerformed(evt);
				}
			});

			exportStatsByDeviceButton = 
					new JButton(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "EXPORT_STATISTICS_BY_DEVICE"));
			exportStatsByDeviceButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					exportStatsByDeviceButtonActionPerformed(evt);
				}
			});

			exportDetailsByDeviceButton = 
					new JButton(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "EXPORT_PING_AND_BW_DETAILS_BY_DEVICE"));
			exportDetailsByDeviceButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					exportDetailsByDeviceButtonActionPerformed(evt);
				}
			});

			add(Box.createHorizontalGlue());
			add(exportStatsByTimeButton);
			add(Box.createHorizontalGlue());
			add(exportStatsByDeviceButton);
			add(Box.createHorizontalGlue());
			add(exportDetailsByDeviceButton);
			add(Box.createHorizontalGlue());
			
			// A fixed 1 by 40 filler keeps the button row at least 40 pixels high.
			Dimension minSize = new Dimension(1, 40);
			Dimension prefSize = new Dimension(1, 40);
			Dimension maxSize = new Dimension(1, 40);
			add(new Box.Filler(minSize, prefSize, maxSize));
			
			// The buttons start disabled and stay so until the first updateReport.
			exportStatsByTimeButton.setEnabled(false);
			exportStatsByDeviceButton.setEnabled(false);
			exportDetailsByDeviceButton.setEnabled(false);
		}
		
		
		private void exportStatsByTimeButtonActionPerformed(java.awt.event.ActionEvent evt) {
			StringBuilder sUrl = new StringBuilder();		
			// Requests 10-minute CSV summaries ordered by time, capped at 360 samples and ending
			// now, for the current networkid.
			sUrl.append("HandleReports?report=statistics&reportType=TypeSummaryByTime&minutes=10&maxSamples=360&type=csv&lastminute=now&orderby=time&networkid=");
			sUrl.append(networkid);
			
			DashboardApplet.callExportInReports(sUrl.toString());
			
		}
		
		private void exportStatsByDeviceButtonActionPerformed(java.awt.event.ActionEvent evt) {
			StringBuilder sUrl = new StringBuilder();
			sUrl.append("HandleReports?report=statistics&reportType=allstats&minutes=10&maxSamples=360&type=csv&orderby=device&lastminute=now&networkid=");
			sUrl.append(networkid);
			DashboardApplet.callExportInReports(sUrl.toString());			 
		}
		
		
		/**
		 * Requests the thresholds report as CSV; unlike the two statistics exports, it sends no
		 * time window.
		 */
		private void exportDetailsByDeviceButtonActionPerformed(java.awt.event.ActionEvent evt) {
			StringBuilder sUrl = new StringBuilder();
			sUrl.append("HandleReports?report=thresholds&type=csv&networkid=");
			sUrl.append(networkid);
			DashboardApplet.callExportInReports(sUrl.toString());	
		}
	}
}
