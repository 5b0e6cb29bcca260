/*
 * Keeps five per-address figures (ping, fail, disc, bw, move), each held as one string of three
 * ints joined by commas in d, w, m order.
 */
package ivm.ui;

public class IpStatInfo {
	/**
	 * ",," is the unset value with three empty slots; setPing(3, 10, 42) replaces it with
	 * "3,10,42".
	 */
	String ping = ",,";
	String fail= ",,";
	String disc = ",,";
	String bw = ",,";
	String move = ",,";

	String ip;
	public IpStatInfo(String s) {
		ip = s;
	}
	
	public void setPing(int d, int w, int m) {ping = "" + d + "," + w + "," + m;}
	public void setFail(int d, int w, int m) {fail = "" + d + "," + w + "," + m;}
	public void setDisc(int d, int w, int m) {disc = "" + d + "," + w + "," + m;}
	public void setBw(int d, int w, int m) {bw = "" + d + "," + w + "," + m;}
	public void setMove(int d, int w, int m) {move = "" + d + "," + w + "," + m;}
	
	public String getPing() {return ping;}
	public String getFail() {return fail;}
	public String getDisc() {return disc;}
	public String getBw() {return bw;}
	public String getMove() {return move;}

}
