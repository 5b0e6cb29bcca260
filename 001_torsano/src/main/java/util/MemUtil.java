/*
 * Reads free and total heap sizes from a Runtime. It formats them as strings with used bytes, used
 * whole megabytes, free bytes and percent free, or returns them raw.
 */
package util;

public class MemUtil {

	public static String getMemoryString(Runtime rt) {
		long free = rt.freeMemory();
		long total = rt.totalMemory();
		// The percent is free memory, truncated by integer division: 25 MB free of 100 MB gives
		// 25.
		long percent = (100 * free) / total;
		return (" memory used " + (total-free) + " " + ((total-free)/(1024*1024)) + " MB ; free " + free + ", % " + percent);
	}
	public static String getMemoryString(String prefix, Runtime rt) {
		long free = rt.freeMemory();
		long total = rt.totalMemory();
		long percent = (100 * free) / total;
		return ( prefix + " > memory used " + (total-free) + " " + ((total-free)/(1024*1024)) + " MB ; free " + free + ", % " + percent);
	}

	public static long[] getFreeTotalUsed(Runtime rt) {
		long[] values = {0,0,0};
		values[0] = rt.freeMemory();
		values[1] = rt.totalMemory();
		// The index order is free, total, then used, where used is derived as total minus free.
		values[2] = values[1] - values[0];
		return values;
	}

	public static String makeMemoryString(long free, long total) {
		// A total of zero throws ArithmeticException.
		long percent = (100 * free) / total;
		return (" memory used " + (total-free) + " " + ((total-free)/(1024*1024)) + " MB ; free " + free + ", % " + percent);
	}
	public static String makeMemoryDiffString(long lastUsed, long free, long total) {
		long percent = (100 * free) / total;
		// Used memory of 40 MB last time and 45 MB now gives a diff of 5 MB, in bytes.
		long diff = (total-free)-lastUsed;  //this is positive if memory usage increased since last time
		return (" memory used " + (total-free) + " " + ((total-free)/(1024*1024)) + " MB ; free " + free + ", % " + percent + " , DIFF = " + diff);
	}
}
