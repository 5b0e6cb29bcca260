package ivm.ui;

import java.util.ArrayList;

public class IpInfo {
	public String ip;
	public String mac;
	public String name;
	public String vendor;
	public boolean isUp;
	public String upUnits;
	public String upValue;
	public String description;
	public String network = "";
	
	ArrayList<String> events;
	
	IpStatInfo stats;
	
	public IpInfo() {
		ip = "0.0.0.0";
		mac = "00 00 00 00 00 00";
		name = "invalid ip";
		vendor = "";
		isUp = false;
		upUnits = "h";
		upValue = "0";
		description = "";
		network = "";
		events = new ArrayList<String>();
	}
	
	public IpInfo(String sip, String smac, String sname) {
		ip = sip;
		mac = smac;
		name = sname;
		vendor = "";
		isUp = false;
		upUnits = "h";
		upValue = "0";
		description = "";
		network = "";
		events = new ArrayList<String>();
	}
	
	/**
	 * The uptime amount is stored as a decimal string and the unit is lowercased, so
	 * setState(true, "H", 5) gives upUnits "h" and upValue "5"; a null unit throws
	 * NullPointerException.
	 */
	public void setState( boolean up, String upunits, int upvalue) {
		isUp = up;
		upUnits = upunits.toLowerCase();
		upValue = "" + upvalue;
	}
	
	public boolean isUp() {return isUp;}
	public String getUpUnits() {return upUnits;}
	public String getUpValue() {return upValue;}
	
	public void setDescription(String d) {description = d;}
	public String getDescription() {return description;}
	
	/**
	 * Events are appended in call order with no limit or duplicate check, and getEvents returns
	 * this same list object, not a copy.
	 */
	public void addEvent(String eventpacket) {
		events.add(eventpacket);
	}
	public ArrayList<String> getEvents() {return events;}
	
	public void setStats(IpStatInfo s) {stats = s;}
	public IpStatInfo getStats() {return stats;}
	
	public void setVendor(String s) {vendor = s;}
	public String getVendor() {return vendor;} 
	public String getIp() {return ip;}
	public String getMac() {return mac;}
	public String getName() {return name;}
	public String getNetwork() {return network;}
	public void setIp(String s) {ip = s;}
	public void setMac(String s) {mac = s;}
	public void setName(String n) {name = n;}
	public void setNetwork(String s) {network = s;}
}
