package resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads .properties bundles as UTF-8 text through the given class loader (the applet's loader
 * reads them from its code base), so hand-edited user languages keep their characters.
 */
public class UTF8Control extends ResourceBundle.Control {

	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
		InputStream stream = null;
		if (reload) {
			URL url = loader.getResource(resourceName);
			if (url != null) {
				URLConnection connection = url.openConnection();
				connection.setUseCaches(false);
				stream = connection.getInputStream();
			}
		} else {
			stream = loader.getResourceAsStream(resourceName);
		}
		if (stream == null) {
			return null;
		}
		try {
			return new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
		} finally {
			stream.close();
		}
	}

	// No fallback to the JVM's default locale: a missing language gives the root bundle.
	public Locale getFallbackLocale(String baseName, Locale locale) {
		return null;
	}
}
