package util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormatWbc {

	/*
	 * Return the given number, in the given Locale format, in a String
	 * with the correct number of decimal places for the application.
	 */
	public static String format(MonitorLogger logger, Locale locale, String pattern, double number) {
		DecimalFormat df = null;
		// This is the fallback whenever formatting is skipped or fails. It is Double's default
		// text, e.g. 1234.5 gives "1234.5".
		String result = "" + number;
		// Locales missing from NumberFormat's list, or lacking a country, get the unformatted
		// text.
		if (!isLocaleAvailable(locale)) return result;  //just return the number unformatted
		try {
			// The cast assumes getInstance returns a DecimalFormat. If not, the ClassCastException
			// is logged and the fallback is returned.
			df = (DecimalFormat) NumberFormat.getInstance(locale);
			// A malformed pattern throws IllegalArgumentException here, and the fallback text is
			// kept.
			df.applyPattern(pattern);
			result = df.format(number);

		} catch (ClassCastException cce) {
			logger.logStackTrace("input=" + number + "  pattern=" + pattern, cce);
		} catch (NumberFormatException nfe) {
			logger.logStackTrace("input=" + number + "  pattern=" + pattern, nfe);
		} catch (IllegalArgumentException iae) {
			logger.logStackTrace("input=[" + number + "]  pattern=" + pattern, iae);
		} catch (Exception e) {
			logger.logStackTrace("input=" + number + "  pattern=" + pattern, e);
		}
		return result;
	}
	/*
	 * Return the given number, in the DEFAULT Locale format, in a String
	 * with the correct number of decimal places for the application.
	 */
	public static String format(String pattern, double number) {
		DecimalFormat df = null;
		String result = "" + number;
		try {
			// Uses the JVM default locale, with no availability check.
			df = (DecimalFormat) NumberFormat.getInstance();
			df.applyPattern(pattern);
			result = df.format(number);

		} catch (ClassCastException cce) {
			System.out.println("input=" + number + "  pattern=" + pattern);
			cce.printStackTrace();
		} catch (NumberFormatException nfe) {
			System.out.println("input=" + number + "  pattern=" + pattern);
			nfe.printStackTrace();
		} catch (IllegalArgumentException iae) {
			System.out.println("input=[" + number + "]  pattern=" + pattern);
			iae.printStackTrace();
		} catch (Exception e) {
			System.out.println("input=" + number + "  pattern=" + pattern);
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * Returns true if the locale is one of the locales known to NumberFormat.
	 * Locales without a country are not considered.
	 */
	private static boolean isLocaleAvailable(Locale locale ) {
		boolean available = false;
		Locale[] locales = NumberFormat.getAvailableLocales();
		for (int i=0; i < locales.length; i++) {
            if (locales[i].getCountry().length() == 0) {
               continue; // Skip language-only locales
            }
            // A language-only argument such as Locale.ENGLISH never matches, and null never
            // matches either.
            if (locales[i].equals(locale)) return true;
        }
		return available;
	}
}
