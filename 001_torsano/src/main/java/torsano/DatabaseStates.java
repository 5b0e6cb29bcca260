/*
 * Integer status codes for a database connection, from ONLINE 1 down to INVALID -99.
 */
package torsano;

public class DatabaseStates {
    public static int ONLINE = 1;
    public static int OFFLINE = 0;
    public static int NO_ZZMARKER = -2;
    public static int ZZMARKER_NOTVALID = -1;
    public static int NOMYSQL = -2;
    public static int INVALID = -99;
}
