/*
 * Stacks the thresholds graphs panel above the 3D statistics graph panel. BoxLayout on the Y axis
 * places children in the order they are added, so the thresholds panel, fixed at a 320 by 150
 * minimum and preferred size, sits on top and the statistics panel sits below it.
 */
package dashboard.networks;

import dashboard.applet.DashboardApplet;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * 
 * This is a container panel for the thresholds and stats graphs. 
 *
 */
public class NetworkGraphPanel extends JPanel {
	
	public NetworkGraphPanel(NetworkDashboardPanel dashboardPanel) {	
		
		if (DashboardApplet.debugPainting) System.out.println("DEBUG PAINTING NetworkGraphPanel ctor");
		
        setBackground(DashboardApplet.ivColor);
 		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		NetworkThresholdsGraphsPanel thresholdsPanel = new NetworkThresholdsGraphsPanel(dashboardPanel);
		Dimension minimumSize = new Dimension(320, 150);   // ad hoc
		thresholdsPanel.setMinimumSize(minimumSize);
		thresholdsPanel.setPreferredSize(minimumSize);
		add(thresholdsPanel, BorderLayout.NORTH);
		
		
		Network3DStatisticsGraphPanel statsPanel = new Network3DStatisticsGraphPanel();
		add(statsPanel, BorderLayout.CENTER);

	}

}
