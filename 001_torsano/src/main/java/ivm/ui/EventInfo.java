/*
 * Plain holder for one event: its text and date-time string and, when known, an ip, mac and
 * integer type.
 */
package ivm.ui;

public class EventInfo {
	public String ip = "";
	public String mac = "";
	String datetime;
	public String event;
	public int type;
	
	public EventInfo(String ipin, String macin, String datetimein, String eventin, int typein) {
		ip = ipin;
		mac = macin;
		datetime = datetimein;
		event = eventin;
		type = typein;
	}
	
	// constructor without a type
	public EventInfo(String datetimein, String eventin) {
		datetime = datetimein;
		event = eventin;
		// -1 marks an event built without a type, and ip and mac keep their empty-string defaults.
		type = -1;
	}
}
