/*
 * Integer states for a scanner: CURRENT 1, STALE 0, NOMYSQL -1, INVALID -99.
 */
package torsano;

public class ScannerStates {
    public static int CURRENT = 1;
    public static int STALE = 0;
    public static int NOMYSQL = -1;
    public static int INVALID = -99;
}
