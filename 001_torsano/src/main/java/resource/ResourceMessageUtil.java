package resource;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceMessageUtil {

	/*
	 * Returns the message for the resource
	 * which matches the resource string passed in.
	 * No match, the method just returns the passed in resource string.
	 */
	public static String getResourceString(ResourceBundle bundle, String resource) {
		// Starts as the key itself, so a missing entry returns the key text instead of letting
		// getString throw.
		String s = resource;
		if (bundle.containsKey(resource)) {
			s = bundle.getString(resource);
		} else {
			System.out.println("WARNING, MISSING RESOURCE:  Bundle " + bundle.toString() + ", " + resource);
		}
		return s;
	}

	/*
	 * Returns the name value pairs in the passed in resource.
	 */
	public static String getKeyValuePairsForResource(ResourceBundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Keys come in the bundle's enumeration order, which need not be sorted; numbering starts
		// at 1 and follows that order.
		Enumeration e = bundle.getKeys();
		int count = 1;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = bundle.getString(key);
			sb.append(count++);
			sb.append(" , ");
			sb.append(key);
			sb.append(" , ");
			sb.append(value);
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/*
	 * Returns a map of available locale display names to locale codes.
	 */
	public static HashMap<String, String> getLocalesMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		Locale[] locales = Locale.getAvailableLocales();
		for (Locale l : locales) {
			// Locales sharing a display name overwrite each other, and the last one wins.
			map.put(l.getDisplayName(), l.toString());
		}
		return map;
	}
}
