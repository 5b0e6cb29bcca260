/*
 * Stand-in for the browser's Java plug-in, the host of the dashboard applet (no registry serves
 * one). It does the plug-in's part and no more: it loads DashboardApplet through a class loader
 * whose first entry is the code base (so the bundles at the webapp root are found), keeps the
 * HTTP session's cookies, shows the applet in a window, and for showDocument fetches the page in
 * the same session and saves it to a folder.
 *
 * Run: java stubs/plugin/AppletHost.java CODEBASE SAVE_FOLDER CLASSPATH
 *   (stubs/plugin/run.sh does this against the running server)
 */

package plugin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

    private final URL codebase;
    private final File saveFolder;
    private Applet applet;
    /** The documents that showDocument fetched, in order: their URLs and saved files. */
    public final List<URL> urls = Collections.synchronizedList(new ArrayList<URL>());
    public final List<File> documents = Collections.synchronizedList(new ArrayList<File>());

    public AppletHost(URL codebase, File saveFolder) {
        this.codebase = codebase;
        this.saveFolder = saveFolder;
    }

    /** Loads the applet from the class path behind the code base, shows it in a window and starts it. */
    public Applet start(URL[] classPath, int width, int height) throws Exception {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
        URL[] urls = new URL[classPath.length + 1];
        urls[0] = codebase;
        System.arraycopy(classPath, 0, urls, 1, classPath.length);
        ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        applet = (Applet) loader.loadClass("dashboard.applet.DashboardApplet").getDeclaredConstructor().newInstance();
        applet.setStub(this);
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("ivDashboard");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.add(applet);
            frame.setSize(width, height);
            frame.setVisible(true);
        });
        applet.init();
        applet.start();
        return applet;
    }

    public static void main(String[] args) throws Exception {
        String[] entries = args[2].split(File.pathSeparator);
        URL[] classPath = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            classPath[i] = new File(entries[i]).toURI().toURL();
        }
        new AppletHost(new URL(args[0]), new File(args[1])).start(classPath, 1200, 850);
    }

    // AppletStub
    public boolean isActive() {
        return applet != null;
    }

    public URL getDocumentBase() {
        return codebase;
    }

    public URL getCodeBase() {
        return codebase;
    }

    public String getParameter(String name) {
        return null;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext
    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    /** Fetches the page in the applet's session and saves it; the file's name ends with the URL's path. */
    public void showDocument(URL url, String target) {
        try (InputStream in = url.openStream()) {
            saveFolder.mkdirs();
            String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
            File file = new File(saveFolder, documents.size() + "-" + (name.isEmpty() ? "page" : name));
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            urls.add(url);
            documents.add(file);
            System.out.println("AppletHost: " + url + " saved to " + file);
        } catch (Exception e) {
            System.out.println("AppletHost: " + url + " could not be fetched: " + e);
        }
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return applet;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showStatus(String status) {
        System.out.println("AppletHost status: " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
