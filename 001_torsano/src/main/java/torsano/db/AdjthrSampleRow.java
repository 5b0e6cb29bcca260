/*
 * Holds one sample row of a threshold id, a sample number and three float values, and prints them
 * on one line for logging.
 */
package torsano.db;

public class AdjthrSampleRow {
	
	public int threshid;
	public long sampleno;
	public float v1;
	public float v2;
	public float v3;
	
	public AdjthrSampleRow(int threshid, long sampleno, float v1, float v2, float v3){
		this.threshid = threshid;
		this.sampleno = sampleno;
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
	}
	
	@Override
	public String toString(){
		return "threshid " + threshid + ", sampleno = " + sampleno + "  " + v1 + "  " + v2 + "  " + v3;
	}

}
