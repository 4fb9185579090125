/*
 * Drives a ScrollBar with synthetic mouse events and records its value whenever it reports a page
 * step through the RelayListener callbacks; the other callbacks are left empty. Before each test,
 * show builds the bar in an unshown frame with a track 200 high, and close disposes the frame
 * afterwards. One test checks the values stepped by a held press on the track, the other a thumb
 * drag past the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Paging through the bar's own events: a press on the track repeats until released. */
public class ScrollBarTest implements RelayListener {
    private Frame frame;
    private ScrollBar bar;
    private final Vector values = new Vector();

    public void arrowUp(TreeEvent e) {
    }

    public void arrowDown(TreeEvent e) {
    }

    public void pageUp(TreeEvent e) {
        values.addElement(Integer.valueOf(bar.value));
    }

    public void pageDown(TreeEvent e) {
        values.addElement(Integer.valueOf(bar.value));
    }

    public void thumbDragged(TreeEvent e) {
    }

    public void barEntered(TreeEvent e) {
    }

    public void barExited(TreeEvent e) {
    }

    /** Range 300, height 200 (a page of 50), thumb 80: presses at y and returns the first values. */
    private String page(int value, int y) throws Exception {
        bar.setRange(300, value, 80);
        bar.redraw(true);
        values.removeAllElements();
        PageHost.mouse(bar, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 8, y);
        // The steps arrive while this thread sleeps, so it polls for four values and gives up
        // after five seconds, leaving the assertion below to fail.
        long end = System.currentTimeMillis() + 5000;
        while (values.size() < 4 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        PageHost.mouse(bar, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 8, y);
        assertTrue(values.size() >= 4);
        return values.subList(0, 4).toString();
    }

    @Before
    public void show() throws Exception {
        PageHost page = new PageHost(PageHost.PARAMS, null);
        frame = new Frame();
        bar = new ScrollBar(this, page.stubbedApplet());
        frame.add(bar);
        // addNotify creates the native peers without showing the window.
        frame.addNotify();
        bar.setBounds(0, 0, 16, 200);
        bar.setDimensions(16, 200);
        bar.setRange(300, 120, 80);
        bar.initBuffer();
    }

    @After
    public void close() {
        frame.dispose();
    }

    @Test
    public void trackPressesPageToMultiplesOfAQuarterWithinTheRange() throws Exception {
        // the thumb of value 120 runs from y 51 to 130
        assertEquals("[150, 200, 250, 300]", page(120, 160));
        // Above the thumb the value falls: from 120 the first step lands on 100, not 70, and once
        // at 0 the step repeats 0.
        assertEquals("[100, 50, 0, 0]", page(120, 30));
        // From 300 a press at y 60 lies above the thumb, and each step takes 50 off.
        assertEquals("[250, 200, 150, 100]", page(300, 60));
    }

    @Test
    public void draggingTheThumbToTheEndOfTheTrackReachesTheMaximum() {
        // The press falls inside the thumb of value 120 (y 51 to 130), and the drag moves it 124
        // px down, past the track's end, which must give the range's 300.
        PageHost.mouse(bar, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 8, 60);
        PageHost.mouse(bar, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 8, 184);
        PageHost.mouse(bar, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 8, 184);
        assertEquals(300, bar.value);
    }
}
