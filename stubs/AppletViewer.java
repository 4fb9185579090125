/*
 * Hosts an applet outside a browser as its AppletStub and AppletContext, taking code, size,
 * codebase and params from the page's first applet tag.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web browser that hosts an applet, its part and no more: reads a page's first
 * applet tag and its params, runs the applet in a window, prints what the applet asks the browser
 * to show ("showDocument: url target", "status: text"), and lets standard input call the applet's
 * public methods as a page's scripts would ("selectNext", "select Contact").
 *
 * usage: AppletViewer page.html
 */
public class AppletViewer implements AppletStub, AppletContext {
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private URL documentBase;
    private URL codeBase;
    private String code;
    private int width;
    private int height;
    // names in lower case: browsers match them without case
    private Hashtable parameters = new Hashtable();
    private Applet applet;
    private Frame frame;
    private boolean active;

    public AppletViewer(URL page) throws Exception {
        documentBase = page;
        StringBuffer html = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(page.openStream()));
        for (String line = in.readLine(); line != null; line = in.readLine())
            html.append(line).append('\n');
        in.close();
        String lower = html.toString().toLowerCase();
        int start = lower.indexOf("<applet");
        if (start < 0)
            throw new IllegalArgumentException("no <applet> tag in " + page);
        int tagEnd = lower.indexOf('>', start);
        int end = lower.indexOf("</applet", tagEnd);
        if (end < 0)
            end = lower.length();
        Hashtable tag = attributes(html.substring(start, tagEnd));
        code = (String) tag.get("code");
        if (code.endsWith(".class"))
            code = code.substring(0, code.length() - 6);
        width = Integer.parseInt((String) tag.get("width"));
        height = Integer.parseInt((String) tag.get("height"));
        String base = (String) tag.get("codebase");
        codeBase = new URL(page, base == null ? "./" : base.endsWith("/") ? base : base + "/");
        for (int p = lower.indexOf("<param", tagEnd); p >= 0 && p < end; p = lower.indexOf("<param", p + 1)) {
            Hashtable param = attributes(html.substring(p, lower.indexOf('>', p)));
            if (param.get("name") != null && param.get("value") != null)
                parameters.put(((String) param.get("name")).toLowerCase(), param.get("value"));
        }
    }

    private static Hashtable attributes(String tag) {
        Hashtable found = new Hashtable();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            found.put(m.group(1).toLowerCase(), value);
        }
        return found;
    }

    /** Sizes the applet, calls init(), shows the window, then start(). */
    public Applet open() throws Exception {
        applet = (Applet) Class.forName(code).newInstance();
        applet.setStub(this);
        applet.setSize(width, height);
        applet.init();
        frame = new Frame(documentBase.toString());
        frame.add(applet);
        frame.addNotify();
        Insets insets = frame.getInsets();
        frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
        frame.setResizable(false);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        active = true;
        applet.start();
        return applet;
    }

    public void close() {
        active = false;
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    /** "method [text]": calls that public method of the applet, as a page's script does. */
    public void call(String line) {
        String name = line.trim();
        String text = null;
        int space = name.indexOf(' ');
        if (space > 0) {
            text = name.substring(space + 1).trim();
            name = name.substring(0, space);
        }
        try {
            if (text == null) {
                Method method = applet.getClass().getMethod(name, new Class[0]);
                method.invoke(applet, new Object[0]);
            } else {
                Method method = applet.getClass().getMethod(name, new Class[] { String.class });
                method.invoke(applet, new Object[] { text });
            }
        } catch (Exception e) {
            System.out.println("!> cannot call " + line + ", " + e.toString());
        }
    }

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    /**
     * A resize request is ignored, so the window keeps the size set in open.
     */
    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        // Gives no audio clip for any URL, where a browser's context would load one.
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        // Finds no applet by name, even though getApplets lists the one applet hosted.
        return null;
    }

    public Enumeration getApplets() {
        Vector applets = new Vector();
        applets.addElement(applet);
        return applets.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    /**
     * No streams are kept: setStream drops its stream, getStream gives null, and getStreamKeys
     * gives null rather than an Iterator over keys.
     */
    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: AppletViewer page.html");
            return;
        }
        AppletViewer viewer = new AppletViewer(new File(args[0]).toURI().toURL());
        viewer.open();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine())
            if (line.trim().length() > 0)
                viewer.call(line);
    }
}
