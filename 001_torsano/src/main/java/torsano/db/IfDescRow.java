/*
 * Holds one ifdesc row: a descriptor id, IP and MAC address strings, and an integer ping flag, all
 * set by the constructor.
 */
package torsano.db;

public class IfDescRow {
	
	public int descid;
	public String ipaddress;
	public String macaddress;
	public int ifwaspinged;
	
	public IfDescRow (int descid, String ipaddress, String macaddress, int ifwaspinged) {
		this.descid = descid;
		this.ipaddress = ipaddress;
		this.macaddress = macaddress;
		this.ifwaspinged = ifwaspinged;
	}
}
