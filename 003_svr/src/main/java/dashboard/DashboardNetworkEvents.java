/*
 * Keeps, for each network id, a bounded in-memory list of its most recent IvEvent objects, and
 * reads events from the MySQL event table to fill it. getLastEvents queries the newest rows for
 * one network and feeds them oldest first into addEvent, which appends each event and trims the
 * oldest ones beyond maxEventsPerNetwork. getEvents hands out an array copy of one network's list.
 * The other query methods read a single event or the highest event id, and lastEventProcessed is
 * only stored and returned for callers.
 */
package dashboard;

import torsano.db.IvEvent;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import mysql.MysqlConnection;

import util.TimeUtil;

public class DashboardNetworkEvents {
	
	/**
	 * Caps each in-memory list and also sets the LIMIT in getLastEvents; after setMaxSize, an
	 * existing list is only trimmed on its next addEvent.
	 */
	private int	maxEventsPerNetwork = 10;
	private int	lastEventProcessed = 0; // keeps track of events i have processed
	/**
	 * Network id to a list of IvEvent, oldest at the head and newest at the tail.
	 */
	private HashMap<Integer, LinkedList> networkEvents;
	private boolean	logEvents = false;
	private boolean debug = false;
	private long initTime;
	
	private void log2(String message) {
		System.out.println(TimeUtil.getTimeStamp() + " DashboardNetworkEvents > " + message);
	}

	/**
	 * initTime is only used in the debug log line of addEvent.
	 */
	public DashboardNetworkEvents(long initTime) {
		this.initTime = initTime;
		networkEvents = new HashMap<Integer, LinkedList>();
	}

	public void clear() {
		networkEvents.clear();
	}

	public void setMaxSize(int size) {
		maxEventsPerNetwork = size;
	}

	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("Number of networks: ").append(networkEvents.size());
		Iterator it = networkEvents.keySet().iterator();
		while (it.hasNext()) {
			Integer nwid = (Integer)it.next();
			LinkedList ll = networkEvents.get(nwid);
			sb.append("\r\nNetwork ").append(nwid).append(" , number events ").append(ll.size());
		}
		return sb.toString();
	}

	public void setLastProcessed(int n) {
		lastEventProcessed = n;
	}
	public int	getLastProcessed() {
		return lastEventProcessed;
	}

	/**
	 * Gives 0 both for an empty table, since getInt maps a SQL NULL max to 0, and after an
	 * SQLException.
	 */
	public int	getLastEventInTable(MysqlConnection ivConn) {
		String sql = "select max(eventid) from event";
		int max = 0;
		try {
			Statement stmt = ivConn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			if(rs.next()) {
				max = rs.getInt(1);
			}
			rs.close();
			stmt.close();
		} catch (SQLException ex) {
			System.out.println("DashboardNetworkEvents:getLastEventInTable Exception " + ex.getMessage());
		}
		return max;
	}
	//
	// add an event to the network's list, creating the list if it does not exist yet
	public void addEvent(int network, IvEvent event) {
		LinkedList ll = networkEvents.get(network);
		if (ll == null) {
			if (debug)
				log2("created new LL for network " + network);
			networkEvents.put(network, new LinkedList());
			ll = networkEvents.get(network);
		}
		
		// With the default limit of 10 and a full list, the new event makes size 11 and the loop
		// below drops one head entry; after setMaxSize(3), the next add to a full list drops
		// eight.
		ll.addLast(event);
		
		// then remove all extra events, the oldest first
		while (ll.size() > maxEventsPerNetwork)
			ll.removeFirst();
		
		if (debug)
			log2("LL for network " + network + " size = " + ll.size() + "  initTime " + initTime);
		
		if (logEvents)
			log2("addEvent for network " + network + " > " + event.toString() );
	}

	public IvEvent[] getEvents(int network) {
		LinkedList ll = networkEvents.get(network);
		// Only networks given an event since the last clear() have a list; any other id has none.
		if (ll == null)
			return new IvEvent[0];
		// The returned array is new, so changing it leaves the list alone, though it holds the
		// same IvEvent objects.
		return (IvEvent[])ll.toArray(new IvEvent[0]);
	}
	//
	// get latest events from the DB
	public int	getLastEvents(MysqlConnection ivConn, int networkid) {
		int numFound = 0;
		
		StringBuilder	sql = new StringBuilder();
		sql.append("select e.eventid, e.descid, e.Occurred, e.ipaddress, e.Description, e.type, e.class ");
		sql.append("from event as e, descriptor as dd ");
		// Only events with descid above 3 whose descriptor row carries this network id are read.
		sql.append("where e.descid>3 AND e.descid=dd.descid AND dd.NetworkId="); sql.append(networkid);
		sql.append(" ORDER BY e.eventid DESC LIMIT ");sql.append(maxEventsPerNetwork);
		try {
			Statement	stmt = ivConn.createStatement();
			ResultSet rs = stmt.executeQuery(sql.toString());
			// Rows arrive newest first; they are added oldest first, as addEvent adds later events,
			// so the list ends with the newest event and removeFirst() trims the oldest.
			LinkedList loaded = new LinkedList();
			while (rs.next()) {
				IvEvent e = new IvEvent(rs.getInt(1),rs.getInt(2),rs.getTimestamp(3),rs.getString(4),rs.getString(5),rs.getInt(6),rs.getInt(7));
				// addFirst reverses the descending rows; for example, ids 50, 49 and 48 become 48,
				// 49, 50.
				loaded.addFirst(e);
				numFound++;
			}
			rs.close();
			stmt.close();
			Iterator it = loaded.iterator();
			while (it.hasNext())
				addEvent(networkid, (IvEvent)it.next());
		} catch(SQLException ex) {
			// If reading fails partway, no events are added, yet numFound still counts the rows
			// read before the failure.
			System.out.println("DashboardNetworkEvents:getLastEvents for networkid " + networkid + " Exception " + ex.getMessage());
		}
		return numFound;
	}

	/**
	 * Returns null when no row has this id or the query fails.
	 */
	public static IvEvent getEvent(MysqlConnection conn, int eventId) {
		IvEvent	event=null;
		
		try {
			Statement	stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * FROM event WHERE eventid=" + eventId);
			if(rs.next()) {
				event = new IvEvent(rs.getInt("EventId"),rs.getInt("Descid"),rs.getTimestamp("occurred"),rs.getString("ipAddress"), 
										 rs.getString("description"),rs.getInt("type"),rs.getInt("class"));
			}
			rs.close();
			stmt.close();
		} catch (SQLException se) {
			System.out.println("DashboardNetworkEvents:getEvent SQLException " + se.toString());
		}
		
		return event;
	}

	public static int getLastEventId(MysqlConnection conn) {
		// -1 comes back only on an SQLException; an empty table gives 0, as in
		// getLastEventInTable.
		int id=-1;
		
		try {
			Statement	stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT MAX(eventId) FROM event");
			if(rs.next()) {
				id = rs.getInt(1);
			}
			rs.close();
			stmt.close();
		} catch (SQLException se) {
			System.out.println("DashboardNetworkEvents:getEvent getLastEventId " + se.toString());
		}
		
		return id;
	}


}
