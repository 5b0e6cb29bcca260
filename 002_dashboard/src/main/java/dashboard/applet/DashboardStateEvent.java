/*
 * Carries one dashboard state change: the EventObject source is the object that raised it, and the
 * public type field holds one of the TYPE_ constants, 1 through 7, that listeners switch on.
 */
package dashboard.applet;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class DashboardStateEvent extends EventObject
{
        private List _listeners = new ArrayList();

 private boolean debug =  false;


    /**
     * Public and mutable; listeners read it directly.
     */
    public int type;
public static int TYPE_SCANNER_STATUS_CHANGE = 1;
public static int TYPE_NEW_SAMPLES = 2;
public static int TYPE_NETWORKS_CHANGED = 3;
public static int TYPE_SELECTED_NETWORK_CHANGED = 4;
public static int TYPE_SHOW_DETAILED_PING_GRAPH = 5;
public static int TYPE_SHOW_DETAILED_BW_GRAPH = 6;

public static int TYPE_SET_INITIAL_NETWORK_SEL = 7;

    public DashboardStateEvent(Object source)
    {
        super(source);
        // 99 matches none of the TYPE_ constants, so an event built with this constructor is
        // unrecognized until setType is called.
        type = 99; // avoid conflict
    }

    /**
     * Always use this constructor from now on.
     *
     * @param source
     * @param type
     */
    public DashboardStateEvent(Object source, int type)
    {
        super(source);
        this.type = type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

}
