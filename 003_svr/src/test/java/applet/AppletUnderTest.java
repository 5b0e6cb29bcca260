package applet;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.JFreeChart;
import org.jfree.ui.RectangleInsets;

import dashboard.applet.DashboardApplet;
import plugin.AppletHost;
import svr.EmbeddedServer;
import torsano.ChildInfo;
import util.XmlUtil;

/**
 * The applet in AppletHost (the stand-in of the browser's plug-in) against the servlets in the
 * embedded server; the applet's classes come through the host's class loader, so the tests see
 * it through its Swing components only.
 */
public class AppletUnderTest {

    public AppletHost host;
    public Applet applet;

    private static URL codeSource(Class<?> c) {
        return c.getProtectionDomain().getCodeSource().getLocation();
    }

    /** Starts the applet; init returns once its start-up dialogs, if any, are closed. */
    public static AppletUnderTest start() throws Exception {
        AppletUnderTest a = new AppletUnderTest();
        a.host = new AppletHost(new URL(EmbeddedServer.CODEBASE), new File("target/documents"));
        URL[] classPath = { codeSource(DashboardApplet.class), codeSource(ChildInfo.class), codeSource(XmlUtil.class),
                codeSource(JFreeChart.class), codeSource(RectangleInsets.class) };
        a.applet = a.host.start(classPath, 1200, 850);
        return a;
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (onEdt(condition)) {
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }

    public static List<Component> find(Component root, Predicate<Component> p) {
        List<Component> found = new ArrayList<Component>();
        if (p.test(root)) {
            found.add(root);
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                found.addAll(find(c, p));
            }
        }
        return found;
    }

    public static Predicate<Component> named(String simpleClassName) {
        return c -> c.getClass().getSimpleName().equals(simpleClassName);
    }

    /** The visible option dialogs: title, then message. */
    public static List<String[]> dialogs() throws Exception {
        return onEdt(() -> {
            List<String[]> list = new ArrayList<String[]>();
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible()) {
                    for (Component c : find(w, c -> c instanceof JOptionPane)) {
                        list.add(new String[] { ((JDialog) w).getTitle(), String.valueOf(((JOptionPane) c).getMessage()) });
                    }
                }
            }
            return list;
        });
    }

    public static void closeDialogs() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible()) {
                    w.dispose();
                }
            }
            return null;
        });
    }

    /** Calls a public method of an object whose class the applet's class loader holds. */
    public static Object call(Object target, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The texts of the labels and buttons that are showing under root, in order. */
    public static List<String> texts(Component root) throws Exception {
        return onEdt(() -> {
            List<String> list = new ArrayList<String>();
            for (Component c : find(root, c -> c.isShowing())) {
                if (c instanceof javax.swing.JLabel) {
                    list.add(((javax.swing.JLabel) c).getText());
                } else if (c instanceof javax.swing.AbstractButton) {
                    list.add(((javax.swing.AbstractButton) c).getText());
                }
            }
            return list;
        });
    }

    /** The showing button with this text. */
    public javax.swing.AbstractButton button(String text) throws Exception {
        return button(applet, text);
    }

    public static javax.swing.AbstractButton button(Component root, String text) throws Exception {
        return onEdt(() -> (javax.swing.AbstractButton) find(root, c -> c.isShowing() && c instanceof javax.swing.AbstractButton
                && text.equals(((javax.swing.AbstractButton) c).getText())).get(0));
    }

    /** Clicks later on the event thread, so that a dialog it opens does not hold the test. */
    public static void clickLater(javax.swing.AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The saved page of the last document the applet asked the browser for, after it comes. */
    public String nextDocument(int before) throws Exception {
        for (int i = 0; i < 100 && host.documents.size() <= before; i++) {
            Thread.sleep(100);
        }
        return new String(java.nio.file.Files.readAllBytes(host.documents.get(host.documents.size() - 1).toPath()), "ISO-8859-1");
    }

    /** A picture of the screen, for a person to look at. */
    public static void screenshot(String name) throws Exception {
        Rectangle screen = new Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
        new File("target/screenshots").mkdirs();
        ImageIO.write(new Robot().createScreenCapture(screen), "png", new File("target/screenshots", name + ".png"));
    }
}
