/*
 * Holds the lower half of the applet: a ControlPanel on the left and a NetworkTabbedPanel on the
 * right, joined by a horizontal split pane, with the tabbed side wrapped in a scroll pane when
 * DashboardApplet.useDashboardScrollPanel is set. Both child panels receive this panel as their
 * constructor argument. The bNetworkSelectionReady flag is polled by DashboardApplet.runWork
 * through isFirstReady, which fires the initial network selection event once.
 */
package dashboard.applet;

import dashboard.control.ControlPanel;
import dashboard.networks.NetworkTabbedPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * BottomPanel is the JPanel containing the control panel (ControlPanel) as well as the
 * network/dashboard tab panel(NetworkTabbedPanel)
 */
public class BottomPanel extends JPanel
{


    public ControlPanel ctrlPanel;
	public NetworkTabbedPanel tabbedPanel;
	/**
	 * Copied from the applet's current height at construction time; it is not updated later by
	 * this class.
	 */
	public int initialHeight;


    /**
     * Starts false and only ever becomes true; DashboardApplet.runWork stops checking it after the
     * first time it reads true.
     */
    boolean bNetworkSelectionReady = false;

    public BottomPanel(int initialHeight)
    {
        setLayout(new BorderLayout());
        this.initialHeight = initialHeight;
        setBackground(Color.pink);
        JSplitPane splitPane = null;

		if(ctrlPanel != null)
		{	ctrlPanel.removeAll();
			ctrlPanel = null;
		}
        ctrlPanel  = new ControlPanel(this);
		add(ctrlPanel, BorderLayout.WEST);


		tabbedPanel = new NetworkTabbedPanel(this);

        // The static flag is read once here, so changing it later has no effect on a panel that
        // already exists.
        if(DashboardApplet.useDashboardScrollPanel)
        {
            JScrollPane scrollPane = new JScrollPane(tabbedPanel);
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ctrlPanel, scrollPane);
        }
        else
        {
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ctrlPanel, tabbedPanel);
        }


        splitPane.setOneTouchExpandable(true);
        // Gives the control panel 150 pixels; the one-touch arrows let the user collapse either
        // side.
        splitPane.setDividerLocation(150);

        add(splitPane);

        // The dashboard tab is selected last, after both panels are in the split pane.
        tabbedPanel.setSelectedIndex(NetworkTabbedPanel.dashboardIndex);

    }


    public void setNetworkSelectionReady()
    {
        bNetworkSelectionReady = true;
    }

    public boolean isFirstReady()
    {
        return bNetworkSelectionReady;
    }


}
