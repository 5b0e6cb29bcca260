package torsano.topology;

import org.w3c.dom.Element;

/**
 * One network of the scanner: its name, the descid of its top device, the scanner's network id,
 * the top device's IP and the number that the scanner's web view selects the network by.
 */
public class TorsanoNetworkInfo {

    public String name;
    public int descid;
    public int networkId;
    public String topParent;
    public int showNumber;

    public TorsanoNetworkInfo(String name, int descid, int networkId, String topParent, int showNumber) {
        this.name = name;
        this.descid = descid;
        this.networkId = networkId;
        this.topParent = topParent;
        this.showNumber = showNumber;
    }

    /**
     * Reads back the attributes that toXmlElement writes.
     */
    public TorsanoNetworkInfo(Element e) {
        this(e.getAttribute("name"), Integer.parseInt(e.getAttribute("descid")), Integer.parseInt(e.getAttribute("networkId")),
                e.getAttribute("topParent"), Integer.parseInt(e.getAttribute("showNumber")));
    }

    public void toXmlElement(Element e) {
        e.setAttribute("topParent", topParent);
        e.setAttribute("name", name);
        e.setAttribute("descid", "" + descid);
        e.setAttribute("networkId", "" + networkId);
        e.setAttribute("showNumber", "" + showNumber);
    }

    @Override
    public String toString() {
        return "Network " + networkId + " " + name + ", top " + topParent + " (descid " + descid + "), show " + showNumber;
    }
}
