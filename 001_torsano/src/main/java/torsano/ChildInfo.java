/*
 * Describes one node of a network tree, a device, an interface or a port, linked to its parent by
 * descid and tagged with a network id. Either constructor fills both the string type (D, If, Port)
 * and the matching int type (1, 2, 3); an unrecognized value leaves the other form at its default,
 * which toString reports as invalid. The setters add the details for each kind, and toXmlElement
 * writes the fields as attributes on an element the caller supplies.
 */
package torsano;

import org.w3c.dom.Element;

public class ChildInfo {

    public int descid;      // descid of this child
    public int parent;      // descid of parent
    public String sType = "";  //D,If, or Port
    /**
     * Drives toString and toXmlElement; it stays 0 when the string type is not recognized.
     */
    public int iType;
    public int networkid;

    public int port;
    public boolean isUplinkPort;
    
    public String ip = "";
    public String name = "";

    public static int TYPE_DEVICE = 1;
    public static int TYPE_IF = 2;
    public static int TYPE_PORT = 3;
    
    public ChildInfo(int descid, int parent, String type, int networkid) {
        this.descid = descid;
        this.parent = parent;
        sType = type;
        this.networkid = networkid;
        // The comparison is case-sensitive, so if or port leave iType at 0.
        if (sType.equals("D")) {
            iType = TYPE_DEVICE;
        } else if (sType.equals("If")) {
            iType = TYPE_IF;
        } else if (sType.equals("Port")) {
            iType = TYPE_PORT;
        }
    }


    public ChildInfo(int descid, int parent, int itype, int networkid) {
        this.descid = descid;
        this.parent = parent;
        this.networkid = networkid;
        iType = itype;
        if (iType == TYPE_DEVICE) {
            sType = "D";
        } else if (iType == TYPE_IF) {
            sType = "If";
        } else if (iType == TYPE_PORT) {
            sType = "Port";
        }
    }

    public void setPortInfo(boolean isUplink, int port) {
        this.isUplinkPort = isUplink;
        this.port = port;
    }
    public void setIfInfo(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        String info = ""; 

        if (iType == TYPE_DEVICE) {
            info = "Child " + descid + " Parent " + parent + ", DEVICE    , "+" network "+ networkid + ", name "+ name ;
        }
        else if(iType == TYPE_IF){
            info = "Child " + descid + " Parent " + parent + ", INTERFACE , network " + networkid + ", ip " + ip ;
        }
        else if(iType == TYPE_PORT) {
            info = "Child " + descid + "Parent " + parent + ", PORT      , network " + networkid + ", port " + port + ", isuplink "+isUplinkPort;
        }
        else {
            info = "INVALID TYOE FOUND FOR Child " + descid + " Parent " + parent + ", type " + sType + ", network " + networkid ;
        }
        return info;
    }

    /**
     * Writes type as the number, so an interface built with If gets type=2, then adds only the
     * detail attribute for its kind; a port writes isUplink as 1 or 0.
     */
    public void toXmlElement(Element childInfo) {
        childInfo.setAttribute("type", ""+iType);
        childInfo.setAttribute("descid", ""+descid);
        childInfo.setAttribute("parent", ""+parent);
        childInfo.setAttribute("nw", ""+networkid);
        if (iType == TYPE_DEVICE) {
            childInfo.setAttribute("name", name);
        }
        else if(iType == TYPE_IF){
            childInfo.setAttribute("ip", ip);
        }
        else if(iType == TYPE_PORT) {
            childInfo.setAttribute("port", ""+port);
            if(isUplinkPort) {
                childInfo.setAttribute("isUplink", "1");
            }
            else {
                childInfo.setAttribute("isUplink", "0");
            }
        }
    }

}
