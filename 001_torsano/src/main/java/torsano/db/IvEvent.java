/*
 * Holds one event row and copies its columns as string attributes onto an XML element. Numbers and
 * the timestamp become text by string concatenation, and toString gives a one-line summary.
 */
package torsano.db;

import java.sql.Timestamp;

import org.w3c.dom.Element;

/**
 * One row of the scanner's event table.
 */
public class IvEvent {

    public int eventid;
    public int descid;
    public Timestamp occurred;
    public String ipAddress;
    public String description;
    public int type;
    public int classtype;   // the event's class column

    public IvEvent(int eventid, int descid, Timestamp occurred, String ipAddress, String description, int type, int classtype) {
        this.eventid = eventid;
        this.descid = descid;
        this.occurred = occurred;
        // A null IP or description is stored as "", so the XML attributes and callers such as
        // checkEventForNewStatistics, which calls description.contains, need no null checks.
        this.ipAddress = ipAddress == null ? "" : ipAddress;
        this.description = description == null ? "" : description;
        this.type = type;
        this.classtype = classtype;
    }

    /**
     * Sets the attributes that the applet's event list reads on the given event element.
     */
    public void toXmlElement(Element e) {
        e.setAttribute("id", "" + eventid);
        e.setAttribute("descid", "" + descid);
        // Written in Timestamp's own text form; a null occurred becomes the text "null".
        e.setAttribute("occurred", "" + occurred);
        e.setAttribute("ipAddress", ipAddress);
        e.setAttribute("description", description);
        e.setAttribute("type", "" + type);
        // The attribute is named "class", not "classtype".
        e.setAttribute("class", "" + classtype);
    }

    @Override
    public String toString() {
        return "Event " + eventid + ", descid " + descid + ", " + occurred + ", " + ipAddress + ", class " + classtype + ", " + description;
    }
}
