/*
 * Fans dashboard events out to registered DashboardStateListener objects. Each public method
 * builds a DashboardStateEvent with the given source and a type constant, and
 * _fireDashboardStateEvent calls every listener in registration order on the calling thread.
 * DashboardApplet creates one instance in init and holds it in a static field; events raised from
 * its timer loop are therefore delivered on the timer thread, not the event dispatch thread.
 */
package dashboard.applet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DashboardStateController
{

    /**
     * Raw list of DashboardStateListener objects; every access goes through a synchronized method
     * of this controller. Adding the same listener twice makes it receive each event twice.
     */
    private List _listeners = new ArrayList();

    private boolean debug =  false;

    public void newScannerNetworkChangedEvent(Object initializingObject)
    {
        if(debug && DashboardApplet.debugPainting)
            System.out.println("DEBUG PAINTING DashboardStateController:  newNetworkCHangedEvent ");

        // The one-argument constructor sets type 99, which setType replaces before the event is
        // fired.
        DashboardStateEvent event = new DashboardStateEvent(initializingObject);
        event.setType(DashboardStateEvent.TYPE_NETWORKS_CHANGED);

        _fireDashboardStateEvent(event);
    }


    public void newScannerStatusEvent(Object initializingObject)
    {
        if(debug && DashboardApplet.debugPainting)
            System.out.println("DEBUG PAINTING DashboardStateController:  newScannerStatusEvent ");

        DashboardStateEvent event = new DashboardStateEvent(initializingObject);
        event.setType(DashboardStateEvent.TYPE_SCANNER_STATUS_CHANGE);

        _fireDashboardStateEvent(event);
    }


    public void newSamplesEvent(Object initializingObject)
    {
        if(debug && DashboardApplet.debugPainting)
            System.out.println("DEBUG PAINTING DashboardStateController:  newSamplesEvent ");

        DashboardStateEvent event = new DashboardStateEvent(initializingObject);
        event.setType(DashboardStateEvent.TYPE_NEW_SAMPLES);

        _fireDashboardStateEvent(event);
    }


    public void newNetworkSelected(Object initializingObject)
    {
        if(debug && DashboardApplet.debugPainting)
            System.out.println("DEBUG PAINTING DashboardStateController:  newNetworkSelectedEvent ");

        DashboardStateEvent event =
            new DashboardStateEvent(initializingObject,
              DashboardStateEvent.TYPE_SELECTED_NETWORK_CHANGED);

        _fireDashboardStateEvent(event);
    }

    /**
     * This one to be used for all other types.
     *
     * @param initializingObject
     * @param eventType
     */
    public void createEvent(Object initializingObject, int eventType)
        {
        if(debug && DashboardApplet.debugPainting)
            System.out.println("DEBUG PAINTING DashboardStateController:  createEvent() type " + eventType);

        // Takes the type unchecked, so any integer, including ones with no TYPE_ constant, reaches
        // the listeners as is.
        DashboardStateEvent event = new DashboardStateEvent(initializingObject, eventType);

        _fireDashboardStateEvent(event);
        }



    public synchronized void addDashboardStateListener(DashboardStateListener l)
    {
        _listeners.add(l);
    }

    public synchronized void removeDashboardStateListener(DashboardStateListener l)
    {
        _listeners.remove(l);
    }

    /**
     * The controller's lock is held for the whole dispatch, so add or remove calls from other
     * threads wait until every listener has returned. An exception thrown by a listener leaves the
     * loop and skips the listeners after it.
     */
    private synchronized void _fireDashboardStateEvent(DashboardStateEvent event)
    {
        Iterator listeners = _listeners.iterator();
        while(listeners.hasNext())
        {

            ((DashboardStateListener)listeners.next()).dashboardStateChanged(event);
        }
    }

}
