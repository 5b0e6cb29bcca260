/*
 * Holds the network view as a vertical BoxLayout column containing one NetworkCellPanel, which is
 * handed this panel so its graph area can reach it. The network name and parent IP are copied from
 * DashboardApplet's statics during construction.
 */
package dashboard.networks;

import dashboard.applet.DashboardApplet;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class NetworkDashboardPanel extends JPanel {

  String topParentIp;
  String nwName;
  int topDescid;
  int networkId;

  NetworkCellPanel networkCellPanel;
  NetworkTabbedPanel tabbedPanel;

  boolean debugUI = false;

  private void log(String msg) {
    DashboardApplet.logTime("NetworkDashboardPanel: " + msg);
  }

  public NetworkDashboardPanel(NetworkTabbedPanel tabbedPanel) {

    this.tabbedPanel = tabbedPanel;

    if (debugUI)
      log("ctor start");

    nwName = DashboardApplet.nwName;

    topParentIp = DashboardApplet.topParentIp;

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    networkCellPanel = new NetworkCellPanel(this);

    add(networkCellPanel);

    if (debugUI)
      log("ctor end");
  }

}
