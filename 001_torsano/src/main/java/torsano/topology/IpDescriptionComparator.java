/*
 * Orders strings whose text before the first " - " is a four-part dotted address numerically,
 * octet by octet, ahead of all other strings; two non-address strings fall back to String order.
 * Each call splits and parses both arguments again, with no caching.
 */
package torsano.topology;

import java.util.Comparator;

// sort IP descriptions by octet; descriptions that are not IPs go after them

class IpDescriptionComparator implements Comparator<String> {
    public int compare(String desc1, String desc2) {
        boolean debug = false;
        
        boolean is1ip = true;
        boolean is2ip = true;
        int[] octets1 = new int[4];
        int[] octets2 = new int[4];
        String[] descParts1 = desc1.split(" - ");
        String ip1 = descParts1[0];
        String[] octetTexts1 = ip1.split("\\.");
        // Text that does not split into exactly four dot-separated parts counts as a non-address,
        // while four parts that are not all integers make parseInt throw NumberFormatException.
        if (octetTexts1.length != 4) {
        	if (debug) System.out.print("comparing desc1 length " + octetTexts1.length);
        	if (debug) System.out.println("   desc1 " + desc1 + ", desc2 " + desc2);
        	is1ip = false;
        } else {
	        for (int i=0;i<4;i++) {
	        	octets1[i] = Integer.parseInt(octetTexts1[i]);
	        }
        }
        
        String[] descParts2 = desc2.split(" - ");
        String ip2 = descParts2[0];
        String[] octetTexts2 = ip2.split("\\.");
        if (octetTexts2.length != 4) {
        	if (debug) System.out.print("comparing desc2 length " + octetTexts2.length);
        	if (debug) System.out.println("   desc1 " + desc1 + ", desc2 " + desc2);
        	is2ip = false;
        } else {
	        for (int i=0;i<4;i++) {
	        	octets2[i] = Integer.parseInt(octetTexts2[i]);
	        }
        }
        
        if (!is1ip && !is2ip) {
        	// neither is an ip, use lexicographic comparison
        	int x = desc1.compareTo(desc2);
        	if (debug) System.out.println("   Neither is an IP, use String compare. x= " + x);
        	return x;
        }
        
        if (!is1ip) {
        	if (debug) System.out.println("  1 is not ip, return 1 to put after ");
        	return 1;
        }
        if (!is2ip) {
        	if (debug) System.out.println("  2 is not ip, return -1 to put before ");
        	return -1;
        }
  		
		for (int i=0; i<4; i++) {
    		if (octets1[i] > octets2[i]) {
    			return 1;
    		}
    		if (octets1[i] < octets2[i]) {
    			return -1;
    		}
    		// if = continue to next octet
    	}
		
		// Equal addresses compare as 0 even when the text after " - " differs, so a TreeSet using
		// this comparator keeps only one of them.
		return 0;
    }
}
