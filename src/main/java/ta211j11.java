/*
 * Hosts one TreeViewPanel that fills the applet and forwards lifecycle and selection calls to it.
 * init creates the panel. Every forwarding method except destroy does nothing while the field is
 * null, so calls before init or after destroy are ignored.
 */
import java.applet.Applet;

public final class ta211j11 extends Applet {
    private TreeViewPanel tree;

    public void destroy() {
        tree.destroy();
        // Clearing the field after destroy turns later forwarding calls into no-ops.
        tree = null;
        System.gc();
    }

    public void showCurrent() {
        if (tree != null)
            tree.showCurrent();
    }

    public void selectTop() {
        if (tree != null)
            tree.selectTop();
    }

    public void selectBottom() {
        if (tree != null)
            tree.selectBottom();
    }

    public void selectNext() {
        if (tree != null)
            tree.selectNext();
    }

    public void selectPrevious() {
        if (tree != null)
            tree.selectPrevious();
    }

    public void select(String str) {
        if (tree != null)
            tree.select(str);
    }

    public String getAppletInfo() {
        String strVersion = "#2.11";
        String strAppletName = "TreeApplet";
        String strAppletAuthor = "Alex Sample";
        String strEmail = "alex.sample@mail.example";

        String strInfo = strAppletName + " " + strVersion + "\r\n" + "Author: " + strAppletAuthor + "\r\n" + "email: " +
                strEmail;
        // Wraps the info text between dashed marker lines.
        return ("\n\n " + "---- " + "\n" + "Name: " + strInfo + "\r\n" + " ----" + "\n");
    }

    public void init() {
        super.init();
        // With a null layout manager, the panel gets its size only from the explicit setBounds
        // call below.
        setLayout(null);
        tree = new TreeViewPanel(this);
        // The panel lays out its children from the applet height before it is added and sized.
        tree.layoutComponents(getSize().height);
        this.add(tree);
        tree.setBounds(0, 0, getSize().width, getSize().height);
    }

    public void start() {
        if (tree != null)
            tree.start();
    }

    public void stop() {
        if (tree != null)
            tree.stop();
    }
}
