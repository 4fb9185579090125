import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Writes a page and its tree script into a temporary folder (the script in the code base
 * "site/") and starts the applet there in the host stand-in. What the host prints is read back.
 */
public class PageHost {
    static final String COPYRIGHT = "(c)1999 Example Author (webmaster@author.example)";
    static final String PARAMS = param("required_copyright", COPYRIGHT)
            + param("required_registration", "unregistered") + param("required_script", "tree.txt")
            + param("GLOBAL_IsReadyJavaScriptMethod", "ready");
    static final String HEAD = "<TREE_SCRIPT> 2.11\n<HEAD>\n<menutextfont> \"Dialog:plain:11\"\n"
            + "<linktextfont> \"Dialog:plain:11\"\n</HEAD>\n<BODY>\n";
    static final String END = "</BODY>\n</TREE_SCRIPT>\n";
    // rows are 20 pixels high for fonts no taller than the 16 pixel icons, below a top offset of 40
    static final int TOP = 40;
    static final int ROW = 20;

    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
    }

    File folder;
    AppletViewer viewer;
    Applet applet;
    private int logStart;

    static String param(String name, String value) {
        return "<param name=\"" + name + "\" value=\"" + value + "\">\n";
    }

    static String log() {
        synchronized (log) {
            return log.toString();
        }
    }

    /** A page with these params and script, not started: its applet only has the host's stub. */
    PageHost(String params, String script) throws Exception {
        folder = Files.createTempDirectory("tree").toFile();
        File site = new File(folder, "site");
        site.mkdir();
        write(new File(folder, "index.html"), "<html><body><applet code=\"ta211j11.class\" codebase=\"site\""
                + " width=\"240\" height=\"300\">\n" + params + "</applet></body></html>\n");
        if (script != null)
            write(new File(site, "tree.txt"), script);
        viewer = new AppletViewer(new File(folder, "index.html").toURI().toURL());
        logStart = log().length();
    }

    static void write(File file, String text) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    /** Starts the applet as the host does and waits for the tree (the ready call). */
    static PageHost load(String params, String script) throws Exception {
        PageHost host = start(params, script);
        host.await("JavaScript: ready(");
        return host;
    }

    static PageHost start(String params, String script) throws Exception {
        PageHost host = new PageHost(params, script);
        host.applet = host.viewer.open();
        return host;
    }

    Applet stubbedApplet() {
        Applet a = new Applet();
        a.setStub(viewer);
        return a;
    }

    /** What was printed since this page was made. */
    String output() {
        return log().substring(logStart);
    }

    void await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (output().indexOf(text) < 0) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no \"" + text + "\" in:\n" + output());
            Thread.sleep(20);
        }
    }

    /** Forgets what was printed so far. */
    void mark() {
        logStart = log().length();
    }

    Component tree() {
        return ((Container) applet.getComponent(0)).getComponent(0);
    }

    Component bar() {
        return ((Container) applet.getComponent(0)).getComponent(1);
    }

    static void mouse(Component c, int id, long when, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, when, 0, x, y, 1, false));
    }

    /** A press at the middle of the tree's row at this index of the panel. */
    void click(int row) {
        mouse(tree(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 60, TOP + row * ROW + ROW / 2);
    }

    BufferedImage paintTree() {
        Component tree = tree();
        BufferedImage image = new BufferedImage(tree.getWidth(), tree.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        tree.paint(g);
        g.dispose();
        return image;
    }

    static int count(BufferedImage image, int rgb, int y0, int y1) {
        int n = 0;
        for (int y = Math.max(0, y0); y < Math.min(y1, image.getHeight()); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb)
                    n++;
        return n;
    }

    void close() {
        if (applet != null)
            viewer.close();
    }
}
