/*
 * Builds a descriptor record from string column values. The id, type and port values are parsed as
 * integers, so non-numeric text throws NumberFormatException, and verified is false only for
 * exactly "0".
 */
package torsano.db;

public class DeviceDesc {
	
	int descid;
	String name;
	int type;
	boolean verified;
	int isPortOpen;
	
	public DeviceDesc(String descStr, String nameStr, String typeStr,
			String verifiedStr, String portOpenStr) {
		descid = new Integer(descStr);
		name = nameStr;
		type = new Integer(typeStr);
		if (verifiedStr.equals("0"))
			this.verified = false;
		else
			this.verified = true;
		isPortOpen = new Integer(portOpenStr);
	}
	
}
