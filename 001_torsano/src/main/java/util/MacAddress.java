package util;

public class MacAddress {

	String mac;
	public MacAddress(String m) {
		m.trim();

	}
}
