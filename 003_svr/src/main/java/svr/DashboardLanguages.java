package svr;

import dashboard.IvDashboard;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import resource.ResourceMessageUtil;

import util.FileUtil;

public class DashboardLanguages  {
	
	
	/**
	 * Appends an <info> element to the document root. It holds "available", "userdefined",
	 * "installed" and "current" children, each with attribute a = language name and b = code.
	 * respDoc must already have a document element.
	 */
	public void getInfo(Document respDoc, String currentLocale, String dashFolder) {
		
	    Element info = respDoc.createElement("info");
		
	    
		HashMap<String, String> installedMap = getInstalledLanguages();
		HashMap<String, String> availableMap = getLocaleLanguages();
		
		HashMap<String, String> udMap = getUserDefinedLanguages(dashFolder);
		
		//
		// Remove installed languages and user defined languages from the
		// available HashMap.
		//
		Iterator<String> it = installedMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			availableMap.remove(key);
			udMap.remove(key);
		}
		
		it = udMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			availableMap.remove(key);
		}
		
		//
		// Add the available languages to the document.
		//
		it = availableMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value =availableMap.get(key);
			
			Element lang = respDoc.createElement("available");
			lang.setAttribute("a",  key);
			lang.setAttribute("b", value);
			info.appendChild(lang);
		}

		//
		// Add the user defined languages to the document.
		//
		it = udMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value =udMap.get(key);

			Element lang = respDoc.createElement("userdefined");
			lang.setAttribute("a",  key);
			lang.setAttribute("b", value);
			info.appendChild(lang);
		}

		//
		// Add the installed languages to this document.
		//
		it = installedMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value =installedMap.get(key);

			Element lang = respDoc.createElement("installed");
			lang.setAttribute("a",  key);
			lang.setAttribute("b", value);
			info.appendChild(lang);
		}
		
		//
		// Add the current language to the document.
		//
		Element lang = respDoc.createElement("current");
		// The name is "UNKNOWN" when currentLocale is not a value in the locales map.
		lang.setAttribute("a",  getLanguageNameFromCode(currentLocale));
		lang.setAttribute("b", currentLocale);
		info.appendChild(lang);

		respDoc.getDocumentElement().appendChild(info);
		
		return;
	}
	
	/**
	 * This method returns a HashMap of installed languages.  The
	 * key is the name of the language, the value is the actual
	 * language code.
	 */
	public static HashMap<String, String> getInstalledLanguages() {
		
		HashMap<String, String> map = new HashMap<String, String>();
		
		String dashdir = System.getProperty("catalina.base") + "/webapps/ivDashboard";
		final File folder = new File( dashdir );
		final File[] matchingFiles = folder.listFiles(
			new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith("ivdashboard_bundle") && name.endsWith(".properties");
				}
			});
			
		// listFiles returns null when the folder is missing or unreadable, which yields an empty
		// map rather than an error.
		if (matchingFiles == null) {
			return map;
		}
		
		for (final File file: matchingFiles ) {
			// Only the text before the first dot is used, so "ivdashboard_bundle_pt_BR.properties"
			// gives the name "ivdashboard_bundle_pt_BR" and the code "pt_BR".
			String []parts = file.getName().split("\\.");
			if (parts.length > 0) {
				
				String name = parts[0];
				String code = "";
				String language= "";
				
				// Starting the search at index 15 skips the underscore inside "ivdashboard_" and
				// finds the one after "bundle". For "ivdashboard_bundle_fr" the index is 18 and
				// the code is "fr"; for the plain "ivdashboard_bundle" it is -1, which is treated
				// as English.
				int index = name.indexOf("_", 15);
				if (index == -1) {
					language = "English";
					code = "en";
					// The map is keyed by language name, so two files whose codes resolve to the
					// same name, including several that resolve to "UNKNOWN", keep only the last
					// one listed.
					map.put(language, code);
				}
				else {
					String end = name.substring(index);
					String lang = end.substring(1);
					code = lang;
					language = getLanguageNameFromCode(lang);
					map.put(language, code);
				}  
			}
			else {
				System.out.println("no parts for " + file.getName() );
			}
		}
		
		return map;
	}
	
	
	/**
	 * This method returns a HashMap of user defined languages.  The
	 * key is the name of the language, the value is the actual
	 * language code.
	 */
	public static HashMap<String, String> getUserDefinedLanguages(String dashdir) {
		
		HashMap<String, String> map = new HashMap<String, String>();
		
		String langdir = dashdir + "/user_languages";
		final File folder = new File( langdir );
		final File[] matchingFiles = folder.listFiles(
			new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith("ivdashboard_bundle") && name.endsWith(".properties");
				}
			});
			
		// A missing user_languages folder yields an empty map.
		if (matchingFiles == null) {
			return map;
		}
		
		for (final File file: matchingFiles ) {
			String []parts = file.getName().split("\\.");
			if (parts.length > 0) {
				
				String name = parts[0];
				String code = "";
				String language= "";
				
				// Files in the user folder must have a code suffix. The plain base bundle is
				// logged and skipped here.
				int index = name.indexOf("_", 15);
				if (index == -1) {
					System.out.println("ERROR: no '_' for " + file.getName());
				}
				else {
					String end = name.substring(index);
					String lang = end.substring(1);
					code = lang;
					language = getLanguageNameFromCode(lang);
					map.put(language, code);
				}  
			}
			else {
				System.out.println("no parts for " + file.getName() );
			}
		}
		
		return map;
	}
	
	
	public static HashMap<String, String> getLocaleLanguages() {
		return ResourceMessageUtil.getLocalesMap();

	}
	
	/**
	 * Matches codes case-insensitively and returns the first name found in HashMap order. If
	 * several names share a code, which one is returned is not fixed.
	 */
	private static String getLanguageNameFromCode(String code) {
		
		String lang = "UNKNOWN";
		
		boolean found = false;
		HashMap<String, String> map = ResourceMessageUtil.getLocalesMap();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext() ) {
			String key = it.next();
			String value = map.get(key);
			if (value.equalsIgnoreCase(code)) {
				lang = key;
				found = true;
				break;
			}
		}
		
		if (!found) {
			System.out.println("getLanguageNameFromCode, no language for code " + code);
		}

		return lang;	
	}

	
	public static boolean changeLanguage(Document respDoc, IvDashboard dashboard, String code) {

		boolean result = false;
		boolean debugChange = false;
		
		//
		// Ensure we have a code.
		//
		if ((code == null) || code.isEmpty()) {
			System.out.println("createNew, the code is null or empty");
			return false;
		}
		
		System.out.println("changeLanguage, the code is " + code);
		
		//
		// First look through the installed languages
		//
		HashMap<String, String> map = getInstalledLanguages();
		//
		// See if the new language is available.
		//
		boolean isInstalled = false;
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			
			String key = it.next();
			String value = map.get(key);
			//
			// If the value matches the new code, 
			//
			if (value.equals(code)) {
				//
				// Update the server settings.
				//
				dashboard.saveTorsanoProperty("locale", code);
				dashboard.initProperties();
				isInstalled = true;
				result = true;
				
				if (debugChange) {
					System.out.println("Language found in installed languages, " + code);
				}
				break;
			}
		}	
		
		//
		// IF this was an installed language, we are done.
		//
		if (isInstalled) {
			return result;
		}
		
		//
		// See if the language is user defined.
		//
		map.clear();
		map = getUserDefinedLanguages(dashboard.getDashboardFolder());
		it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			
			//
			// If the code matches, copy this language to the server and
			// set the locale properties to the new language.
			//
			if (value.equals(code)) {
				boolean r =	copyBundleToServer(dashboard.getDashboardFolder(), code);
				if (r) {
					//
					// Save this as the current locale, once its bundle is on the server.
					//
					dashboard.saveTorsanoProperty("locale", code);
					dashboard.initProperties();
					
					result = true;
					if (debugChange) {
						System.out.println("Language found in user definded languages, " + code);
					}
				}
				break;
			}
		}
		
		if (!result) {
			System.out.println("Language NOT found in installed or user definded languages, " + code);
		}
		
		return result;
		
	}

	
	
	
	/**
	 * Returns false for an empty code, a code already installed or user-defined, or a failed copy.
	 * It does not check that the code is a known locale.
	 */
	public static boolean createNew(Document respDoc, IvDashboard dashboard, String newlanguage) {
		
		boolean result = false;
		boolean newAllowed = true;
		
		//
		// Ensure we have a newlanguage.
		//
		if ((newlanguage == null) || newlanguage.isEmpty()) {
			System.out.println("createNew, the newlanguage is null or empty");
			return false;
		}
		
		System.out.println("createNew, the newlanguage is " + newlanguage);
		
		//
		// First look through the installed languages
		//
		HashMap<String, String> map = getInstalledLanguages();
		
		//
		// See if the new language is available in the installed list.
		//
		boolean isInstalled = false;
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			
			String key = it.next();
			String value = map.get(key);
			//
			// If the value matches the new code, they INSTALLED list contains
			// this language.  We are done.
			//
			if (value.equals(newlanguage)) {
				newAllowed = false;
				break;
			}
		}	
		
		//
		// We found this in the installed list, return now.
		//
		if (!newAllowed) {
			return newAllowed;
		}
		
		//
		// See if the language is already user defined.
		//
		map.clear();
		map = getUserDefinedLanguages(dashboard.getDashboardFolder());
		it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			
			if (value.equals(newlanguage)) {
				newAllowed = false;
				break;
			}
		}
		
		//
		// if found in the user defined list, we can return false.
		//
		if (!newAllowed) {
			return false;
		}
		
		//
		// If we get this far, the CODE must be something else and we can create a new dictionary
		// We will start with the English version as the template.
		if (newAllowed) {
			result = copyEnglishToUserDefined(dashboard.getDashboardFolder(), newlanguage);
		}
		
		return result;
		
	}
	
	/**
	 * Returns true only if both copies succeed.
	 */
	private static boolean copyEnglishToUserDefined(String dashboardFolder, String code) {

		boolean result = false;
		
		StringBuilder srcFile = new StringBuilder();
		StringBuilder destFile = new StringBuilder();
		StringBuilder bundleName = new StringBuilder();

		String catBase = System.getProperty("catalina.base");
		
		// Both bundle names are checked before any copy. A code whose canonical path leaves
		// user_languages, for example through ".." or a separator, is rejected.
		if (!isInUserLanguages(dashboardFolder, "ivdashboard_bundle_" + code + ".properties")
				|| !isInUserLanguages(dashboardFolder, "DashboardAuthenticator_bundle_" + code + ".properties")) {
			System.out.println("copyEnglishToUserDefined, invalid language code " + code);
			return false;
		}
		
		bundleName.append("ivdashboard_bundle_");
		bundleName.append(code);
		bundleName.append(".properties");
		
		//
		// copy the English language we are using to the user defined folder.
		//
		srcFile.append(catBase);
		srcFile.append("/webapps/ivDashboard/");
		srcFile.append("ivdashboard_bundle.properties");
		
		destFile.append(dashboardFolder);
		destFile.append("/user_languages/");
		destFile.append(bundleName);
		
		try {
			FileUtil.copyFile(srcFile.toString(), destFile.toString());
			result = true;
		} catch (IOException ex) {
			
			System.out.println("copyEnglishToUserDefined Exception copying "  + srcFile.toString() +
					" to " + destFile.toString() + " >> " + ex.getMessage());
		}
		
		//
		// Now copy the ivdashboard Authenticator
		//
		srcFile = new StringBuilder();
		destFile = new StringBuilder();
		bundleName = new StringBuilder();
		
		bundleName.append("DashboardAuthenticator_bundle_");
		bundleName.append(code);
		bundleName.append(".properties");
		
		//
		// copy the English language we are using to the user defined folder.
		//
		srcFile.append(catBase);
		srcFile.append("/webapps/ivDashboard/");
		srcFile.append("DashboardAuthenticator_bundle.properties");
		
		destFile.append(dashboardFolder);
		destFile.append("/user_languages/");
		destFile.append(bundleName);
		
		try {
			FileUtil.copyFile(srcFile.toString(), destFile.toString());
		} catch (IOException ex) {
			result = false;
			System.out.println("copyEnglishToUserDefined Exception copying "  + srcFile.toString() +
					" to " + destFile.toString() + " >> " + ex.getMessage());
		}



		return result;

	}
	
	
	
	/**
	 * True only if the file resolves directly inside dashboardFolder/user_languages after
	 * canonicalisation. I/O errors count as outside.
	 */
	private static boolean isInUserLanguages(String dashboardFolder, String fileName) {
		try {
			File base = new File(dashboardFolder + "/user_languages").getCanonicalFile();
			File target = new File(dashboardFolder + "/user_languages/" + fileName).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException ex) {
			return false;
		}
	}
	
	/**
	 * Copies the two bundles to the webapp root and to WEB-INF/classes. The returned value
	 * reflects only the WEB-INF/classes copy of the main bundle; the other failures are only
	 * logged.
	 */
	public static boolean copyBundleToServer(String dashboardFolder, String code) {
		
		boolean result = false;
		
		StringBuilder srcFile = new StringBuilder();
		StringBuilder destFile = new StringBuilder();
		StringBuilder bundleName = new StringBuilder();
		
		String catBase = System.getProperty("catalina.base");
		
		bundleName.append("ivdashboard_bundle_");
		bundleName.append(code);
		bundleName.append(".properties");
		
		srcFile.append(dashboardFolder);
		srcFile.append("/user_languages/");
		srcFile.append(bundleName);
		
		destFile.append(catBase);
		destFile.append("/webapps/ivDashboard/");
		destFile.append(bundleName);
		
		File fSourceFile = new File(srcFile.toString());
		File fDestFile = new File(destFile.toString());
		
		try {
			// Copies only when the target is missing or older than the source, so a newer server
			// copy is never overwritten.
			if (fDestFile.exists() == false) {
				FileUtil.copyFile(srcFile.toString(), destFile.toString());
			} else {
				if (fSourceFile.lastModified() > fDestFile.lastModified()) {
					FileUtil.copyFile(srcFile.toString(), destFile.toString());
				}
			}
		} catch (IOException ex) {
			
			System.out.println("copyBundleToServer Exception copying "  + srcFile.toString() +
					" to " + destFile.toString() + ex.getMessage());
		}
		
		//
		//  Need to copy to WEB-INF/classes directory as well.
		//
		destFile = new StringBuilder();
		destFile.append(catBase);
		destFile.append("/webapps/ivDashboard/WEB-INF/classes/");
		destFile.append(bundleName);
		
		fDestFile = new File(destFile.toString());
		
		try {
			if (fDestFile.exists() == false) {
				FileUtil.copyFile(srcFile.toString(), destFile.toString());
			} else {
				if (fSourceFile.lastModified() > fDestFile.lastModified()) {
					FileUtil.copyFile(srcFile.toString(), destFile.toString());
				}
			}
			result = true;

		} catch (IOException ex) {
			
			System.out.println("copyBundleToServer Exception copying "  + srcFile.toString() +
					" to " + destFile.toString() + ex.getMessage());
		}

		//
		// Now copy the authenticator file.
		srcFile = new StringBuilder();
		destFile = new StringBuilder();
		bundleName = new StringBuilder();
		
		bundleName.append("DashboardAuthenticator_bundle_");
		bundleName.append(code);
		bundleName.append(".properties");
		
		srcFile.append(dashboardFolder);
		srcFile.append("/user_languages/");
		srcFile.append(bundleName);
		
		destFile.append(catBase);
		destFile.append("/webapps/ivDashboard/");
		destFile.append(bundleName);
		
		fSourceFile = new File(srcFile.toString());
		fDestFile = new File(destFile.toString());
		
		try {
			if (fDestFile.exists() == false) {
				FileUtil.copyFile(srcFile.toString(), destFile.toString());
			} else {
				if (fSourceFile.lastModified() > fDestFile.lastModified()) {
					FileUtil.copyFile(srcFile.toString(), destFile.toString());
				}
			}

		} catch (IOException ex) {
			
			System.out.println("copyBundleToServer Exception copying "  + srcFile.toString() +
					" to " + destFile.toString() + ex.getMessage());
		}
		
		return result;
	}
	
	//
	// This function is used to ensure the locale passed in is available.
	// The ivdashboad_bundle is in the following directories:
	//
	//   $CATALINADIR/webapps/ivDashboard/ - private distribution bundles.
	//   <dashboard folder>/user_languages   - user created languages.
	//
	// The locale will look like "ivdashboard_bundle_fr.properties".
	//
	// If the bundle only exists in the user languages folder, it is copied
	// to the server.
	public static boolean checkAvailableLocale(String dashboardFolder, Locale locale) {
		
		System.out.println("checkAvailableLocale: DO NOT REMOVE UNTIL VERIFIED.  Locale " + locale.toString());
		boolean found = false;
		StringBuilder bundleName = new StringBuilder();
		
		String catBase = System.getProperty("catalina.base");
		
		bundleName.append(catBase);
		// "en" maps to the suffix-less base bundle, matching how getInstalledLanguages treats that
		// file as English.
		if (locale.toString().equals("en")) {
			bundleName.append("/webapps/ivDashboard/ivdashboard_bundle");
		} else {
			bundleName.append("/webapps/ivDashboard/ivdashboard_bundle_");
			bundleName.append(locale.toString());
		}
		bundleName.append(".properties");

		//
		// First check in the webapps
		//
		File file = new File (bundleName.toString());
		if (file.exists() == false) {
		
			System.out.println("checkAvailableLocale: file does not exist in webapps " + bundleName.toString());
			
			//
			// Now check in the installed folder.
			//
			bundleName = new StringBuilder();

			bundleName.append(dashboardFolder);
			bundleName.append("/user_languages/ivdashboard_bundle_");
			bundleName.append(locale.toString());
			bundleName.append(".properties");
			
			file = new File (bundleName.toString());
			
			if (file.exists() == false) {
				System.out.println("checkAvailableLocale: Bundle does not exist in webapps or ivDashboard, "
						+ locale.toString() + ", file " + bundleName.toString());
			} else { // we have the file
				
				//
				// Copy the bundle to the webapps directory.
				//
				found = copyBundleToServer(dashboardFolder, locale.toString());
			}
		}
		else {
			//
			// if we find this here, we are done.
			//
			found = true;
		}
		
		return found;
	}
	
}
