/*
 * Lays out the tree and a vertical scroll bar side by side, and keeps the bar's range, thumb and
 * enabled state matched to the tree's content height. Scrolling stays off until loadFinished;
 * after that, each bar action passes the bar's value to the tree as a negative offset. The bar's
 * image buffer is made only on the first updateScrollbar call that finds the bar showing. Later
 * calls just redraw it.
 */
import java.applet.Applet;
import java.awt.Panel;

/**
 * The applet's one component: the tree with its scroll bar at the right edge. The page's calls
 * are forwarded to the tree, and the bar's actions scroll it.
 */
public final class TreeViewPanel extends Panel implements RelayListener {
    /**
     * Width of the bar strip; twice this value is also kept out of the bar's height, outside the
     * thumb's track.
     */
    private final int barWidth = 16;

    private Applet applet;
    private TreeApplet tree;
    private ScrollBar scrollBar;
    private boolean scrollEnabled;
    /**
     * Set once the bar's buffer exists; until then redraw is never called.
     */
    private boolean barReady;

    public TreeViewPanel(Applet applet) {
        this.applet = applet;
        // With no layout manager, the bounds set in layoutComponents are the only placement and
        // nothing resizes them.
        setLayout(null);
        tree = new TreeApplet(applet);
        scrollBar = new ScrollBar(this, applet);
        add(tree);
        add(scrollBar);
    }

    public void layoutComponents(int height) {
        int width = applet.getSize().width;
        tree.setBounds(0, 0, width - barWidth, height);
        scrollBar.setBounds(width - barWidth, 0, barWidth, height);
        scrollBar.setDimensions(barWidth, height);
        // Before anything is loaded, the range is zero and the thumb fills the whole track.
        scrollBar.setRange(0, 0, height - 2 * barWidth);
        // Runs after setBounds, so the tree already has its final size when it initializes.
        tree.init();
    }

    public void start() {
        tree.start();
    }

    public void stop() {
        tree.stop();
        // The bar runs its own thread, which must be stopped along with the tree.
        scrollBar.stopThread();
    }

    public void destroy() {
        tree.releaseResources();
    }

    public void showCurrent() {
        tree.reselectCurrent();
    }

    public void selectTop() {
        tree.selectFirst();
    }

    public void selectBottom() {
        tree.selectLast();
    }

    public void selectNext() {
        tree.selectNext();
    }

    public void selectPrevious() {
        tree.selectPrevious();
    }

    public void select(String text) {
        tree.selectByText(text);
    }

    /**
     * The range is what does not fit into the tree's height; the thumb's share of the track is the
     * visible share of the tree.
     */
    public void updateScrollbar(int totalHeight, int value) {
        int visible = tree.getSize().height;
        int track = scrollBar.height - 2 * barWidth;
        int thumb = track;
        if (totalHeight > visible)
            thumb = Math.max(barWidth, track * visible / totalHeight);
        // Example: bar height 300 gives track 268; content 600 in a 300-high tree gives thumb
        // max(16, 268*300/600) = 134 and range 300. Content no taller than the tree keeps the full
        // track and a range of zero or less.
        scrollBar.setRange(totalHeight - visible, value, thumb);
        if (barReady) {
            scrollBar.redraw(scrollEnabled);
        } else if (scrollBar.isShowing()) {
            // On the first call, the buffer is made and no redraw happens.
            scrollBar.initBuffer();
            barReady = true;
        }
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        if (barReady)
            scrollBar.redraw(enabled);
    }

    public void loadFinished() {
        setScrollEnabled(true);
    }

    public void loadFailed() {
        // Treats the content as exactly one tree high, so the range is 0 and scrolling stays
        // disabled.
        updateScrollbar(tree.getSize().height, 0);
    }

    private void scrollTree() {
        if (scrollEnabled)
            tree.setScrollOffset(-scrollBar.value);
    }

    public void arrowUp(TreeEvent e) {
        scrollTree();
    }

    public void arrowDown(TreeEvent e) {
        scrollTree();
    }

    public void pageUp(TreeEvent e) {
        scrollTree();
    }

    public void pageDown(TreeEvent e) {
        scrollTree();
    }

    public void thumbDragged(TreeEvent e) {
        scrollTree();
    }

    public void barEntered(TreeEvent e) {
    }

    public void barExited(TreeEvent e) {
    }
}
