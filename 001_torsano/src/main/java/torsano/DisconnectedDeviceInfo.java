/*
 * Holds one row of the disconnected-devices query: the parent device descid, IP, name, last
 * disconnect time as text and the gap in whole days. The getters return the values given to the
 * constructor.
 */
package torsano;

public class DisconnectedDeviceInfo {
    public int descid;
    public String ip;
    public String name;
    public String time;
    public int gap;

    public DisconnectedDeviceInfo(int d, String i, String n, String t, int g) {
        descid = d;
        ip = i;
        name = n;
        time = t;
        gap = g;
    }

    public int getDescid() {
        return descid;
    }

    public void setDescid(int d) {
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int g) {
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
    }

    public String getTime() {
        return time;
    }

    public void setTime(String t) {
    }
}
