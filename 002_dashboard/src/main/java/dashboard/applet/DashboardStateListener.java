/*
 * Receives each DashboardStateEvent the controller fires, in registration order.
 */
package dashboard.applet;

public interface DashboardStateListener
{
    void dashboardStateChanged(DashboardStateEvent event);
}
