/*
 * Plain record pairing a parent device descid with one child descid, plus the parent's name, IP
 * and network id; toString formats them for logging.
 */
package torsano;

public class ParentInfo {
    public int descid;
    public int childid;
    public String name;
    public String ip;
    public int nwid;

    public ParentInfo(int p, int c, String n, String i, int nwid) {
        descid = p;
        childid = c;
        name = n;
        ip = i;
        this.nwid = nwid;
    }

    @Override
    public String toString() {
        return "Descid "+descid + ", c= " + childid+", nwid "+nwid+"  " + ip + "  " + name;
    }
}
