/*
 * Builds the bordered cell that shows one network on the dashboard: a header label with the
 * localized network name, a center area and a footer label. The center stacks an info row above
 * NetworkGraphPanel, which receives the owning NetworkDashboardPanel. The info row holds the
 * connections summary on the left, with the scrollable events list filling the rest. Identity
 * values are copied from DashboardApplet's static fields at construction, and the panel registers
 * with the applet's state controller so that a selected-network change rewrites the header text.
 */
package dashboard.networks;

import dashboard.applet.DashboardApplet;
import dashboard.applet.DashboardStateEvent;
import dashboard.applet.DashboardStateListener;
import dashboard.connections.ConnectionsSummaryPanel2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import resource.ResourceMessageUtil;

public class NetworkCellPanel extends JPanel implements DashboardStateListener {

  NetworkDashboardPanel dashboardPanel;

  JPanel  centerPanel;
  JLabel  header;
  JLabel  footer;

  int topDescid;
  int networkId;
  String topParentIp;
  String nwName;

  boolean debugUI = false;

  private void log(String msg) {
    DashboardApplet.logTime("NetworkCellPanel: " + msg);
  }

  public NetworkCellPanel(NetworkDashboardPanel dashboardPanel) {

    if (debugUI)
      log("ctor start for " + nwName + "  " + topParentIp + "  nw " + networkId);

    this.dashboardPanel = dashboardPanel;

    // Identity values are read once here, so later changes to the applet statics do not update
    // these fields.
    nwName = DashboardApplet.nwName;

    topParentIp = DashboardApplet.topParentIp;

    topDescid = DashboardApplet.topDescid;
    networkId = DashboardApplet.networkId;

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createLineBorder(Color.black));

    header = new JLabel(ResourceMessageUtil.getResourceString(
				    DashboardApplet.resourceMessages, "NETWORK_NAME") +
                        ": " + nwName);
    // BorderLayout stretches a NORTH component to the panel width and uses only its preferred
    // height, so the header is 15 pixels tall.
    header.setPreferredSize(new Dimension(Integer.MAX_VALUE, 15));
    header.setOpaque(true);
    header.setFont(new Font("Arial", Font.BOLD, 16));
    header.setBackground(DashboardApplet.ivColor);
    add(header, BorderLayout.NORTH);

    centerPanel = new CenterPanel(dashboardPanel);
    // This runs after CenterPanel's constructor has set the applet color, so this green replaces
    // it.
    centerPanel.setBackground(Color.green);
    centerPanel.setOpaque(true);
    add(centerPanel, BorderLayout.CENTER);

    footer = new JLabel();
    add(footer, BorderLayout.SOUTH);

    // Registration comes after header is created, because dashboardStateChanged calls
    // header.setText.
    DashboardApplet.stateController.addDashboardStateListener(this);

    if (debugUI)
      log("ctor end");
  }


  public void dashboardStateChanged(DashboardStateEvent event) {

    if (event.type == DashboardStateEvent.TYPE_SELECTED_NETWORK_CHANGED) {
      if (DashboardApplet.debugPainting)
	System.out.println("NetworkCellPanel: DEBUG PAINTING selected network changed.");
      // This reads DashboardApplet.nwName directly, so the header follows the new selection while
      // the nwName field keeps its construction value.
      header.setText(ResourceMessageUtil.getResourceString(
				    DashboardApplet.resourceMessages, "NETWORK_NAME") +
		     ": " + DashboardApplet.nwName);
    }
  }


  /**
   * Replaces both label texts outright and turns the header pink; a later selected-network event
   * changes only the header text, not this color.
   */
  public void update(String hText, String fText) {
    header.setText(hText);
    header.setBackground(Color.pink);
    footer.setText(fText);
    repaint();
  }

  private class CenterPanel extends JPanel {

    JPanel infoPanel;
    JPanel graphsPanel;

    public CenterPanel(NetworkDashboardPanel dashboardPanel) {

      if (debugUI)
        log("CenterPanel ctor start 10/18/2010 marker");

      setBackground(DashboardApplet.ivColor);
      setLayout(new BorderLayout());

      infoPanel = new InfoPanel();

      add(infoPanel, BorderLayout.NORTH);

      if (debugUI)
      	log("CenterPanel creating NetworkGraphPanel");
      graphsPanel = new NetworkGraphPanel(dashboardPanel);

      add(graphsPanel, BorderLayout.CENTER);

      setVisible(true);

      if (debugUI)
      	log("CenterPanel ctor end");
    }
  }

  private class InfoPanel extends JPanel {

    JPanel eventsPanel;

    public InfoPanel() {

      setBackground(DashboardApplet.ivColor);
      setLayout(new BorderLayout());

      ConnectionContainerPanel connectionPanel = new ConnectionContainerPanel();

      add(connectionPanel, BorderLayout.WEST);

      eventsPanel = new NetworkEventsPanel();

      JScrollPane sp = new JScrollPane(eventsPanel);

      add(sp, BorderLayout.CENTER);
    }

  }

  private class ConnectionContainerPanel extends JPanel {
    public ConnectionContainerPanel() {

      setBackground(DashboardApplet.ivColor);

      // X_AXIS places the summary and the trailing EmptyPanel side by side inside InfoPanel's WEST
      // slot.
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      ConnectionsSummaryPanel2 connectionsPanel = new ConnectionsSummaryPanel2();

      add(connectionsPanel);

      EmptyPanel ePanel = new EmptyPanel(10, DashboardApplet.ivColor);
      add(ePanel);

    }
  }

}
