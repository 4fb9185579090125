/*
 * End-to-end checks of the running applet. Each test builds a page and script with PageHost, sends
 * mouse events or calls the applet's page methods, and then waits for lines the host prints, such
 * as showDocument, status and JavaScript calls, or counts pixels of a painted tree. Row positions
 * come from PageHost.TOP and ROW.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

/** One test a job, through ta211j11 as the host stand-in starts it. */
public class AppletJobsTest {
    /**
     * Closed, this gives two rows, Docs and Home. With Docs open there are three: Docs, A, Home.
     */
    private static final String DOCS = "<MENU> text=\"Docs\" status=\"All documents\"\n"
            + "<DOCUMENT> text=\"A\" urlsource=\"a.html\"\n</MENU>\n"
            + "<DOCUMENT> text=\"Home\" urlsource=\"home.html\" urltarget=\"_top\" status=\"Start page\"\n";
    private PageHost host;

    @After
    public void close() {
        if (host != null)
            host.close();
    }

    private void assertFollowed(String url, String target) throws InterruptedException {
        // Links resolve against the code base folder site/, and the printed line ends with the
        // chosen target.
        host.await("showDocument: " + host.folder.toURI() + "site/" + url + " " + target);
    }

    @Test
    public void loadCallsTheReadyMethodAndPaintsTheTopRows() throws Exception {
        // 200:0:0 is the color 0xC80000 counted below, since 200 is 0xC8.
        String head = PageHost.HEAD.replace("</HEAD>", "<mouseoutmenutextcolor> 200:0:0\n"
                + "<mouseoutlinktextcolor> 200:0:0\n</HEAD>");
        host = PageHost.load(PageHost.PARAMS, head + DOCS + PageHost.END);
        BufferedImage image = host.paintTree();
        int top = PageHost.TOP;
        assertTrue(PageHost.count(image, 0xC80000, top, top + PageHost.ROW) > 10);
        assertTrue(PageHost.count(image, 0xC80000, top + PageHost.ROW, top + 2 * PageHost.ROW) > 10);
        // Only two rows exist while Docs is closed, so no red text may appear below them.
        assertEquals(0, PageHost.count(image, 0xC80000, top + 2 * PageHost.ROW, image.getHeight()));
    }

    @Test
    public void aClickOpensAMenuAndASecondClickClosesIt() throws Exception {
        host = PageHost.load(PageHost.PARAMS, PageHost.HEAD + DOCS + PageHost.END);
        host.click(0);
        // Docs is now open, so row 1 is A. It has no urltarget and the page sets no default
        // target, so _blank is expected.
        host.click(1);
        assertFollowed("a.html", "_blank");
        host.click(0);
        host.mark();
        // The second click on row 0 closed Docs, so row 1 is Home again. mark ensures that only
        // output after the close is checked for a.html.
        host.click(1);
        assertFollowed("home.html", "_top");
        assertFalse(host.output().contains("a.html"));
    }

    @Test
    public void hoveringARowShowsItsStatusText() throws Exception {
        host = PageHost.load(PageHost.PARAMS, PageHost.HEAD + DOCS + PageHost.END);
        PageHost.mouse(host.tree(), MouseEvent.MOUSE_MOVED, System.currentTimeMillis() + 1000, 60,
                PageHost.TOP + PageHost.ROW + 5);
        host.await("status: Start page");
    }

    @Test
    public void aDocumentOpensInItsTargetElseTheDefaultElseBlank() throws Exception {
        String script = PageHost.HEAD + "<DOCUMENT> text=\"Top\" urlsource=\"docs/top.html\" urltarget=\"_top\"\n"
                + "<DOCUMENT> text=\"Plain\" urlsource=\"plain.html\"\n" + PageHost.END;
        host = PageHost.load(PageHost.PARAMS + PageHost.param("tree_defaulturltarget", "main"), script);
        host.click(0);
        assertFollowed("docs/top.html", "_top");
        host.click(1);
        assertFollowed("plain.html", "main");
        host.close();
        host = PageHost.load(PageHost.PARAMS, script);
        // This page has no tree_defaulturltarget, so the link without a target falls back to
        // _blank.
        host.click(1);
        assertFollowed("plain.html", "_blank");
    }

    @Test
    public void anEmailLinkOpensMailtoWithItsSubject() throws Exception {
        host = PageHost.load(PageHost.PARAMS, PageHost.HEAD
                + "<EMAIL> text=\"Mail\" address=\"info@site.example\" subject=\"Question\"\n" + PageHost.END);
        host.click(0);
        // The subject is added as an upper-case SUBJECT query, and the target is _self.
        host.await("showDocument: mailto:info@site.example?SUBJECT=Question _self");
    }

    @Test
    public void aJavaScriptLinkCallsItsMethodWithTrimmedArguments() throws Exception {
        host = PageHost.load(PageHost.PARAMS, PageHost.HEAD
                + "<JAVASCRIPT> text=\"Hello\" method=\"sayHello\" args=\" world ,, 2 \"\n" + PageHost.END);
        host.click(0);
        // The spaces are trimmed and the empty field between the two commas is dropped, leaving
        // two arguments.
        host.await("JavaScript: sayHello(world, 2)\n");
    }

    @Test
    public void theScrollBarScrollsAnOverlongMenu() throws Exception {
        StringBuffer script = new StringBuffer(PageHost.HEAD + "<MENU> text=\"Long\"\n");
        for (int i = 0; i < 20; i++)
            script.append("<DOCUMENT> text=\"D" + i + "\" urlsource=\"d" + i + ".html\"\n");
        host = PageHost.load(PageHost.PARAMS, script + "</MENU>\n" + PageHost.END);
        host.click(0);
        // the open menu is scrolled to the top of the panel, its first child below it
        PageHost.mouse(host.tree(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 60, 30);
        assertFollowed("d0.html", "_blank");

        Component bar = host.bar();
        // x 8 is the middle of the 16-pixel bar; y 292 is near its lower end.
        PageHost.mouse(bar, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 8, 292);
        PageHost.mouse(bar, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 8, 292);
        // The press is held for 400 ms before release, so the scroll from the lower end has time
        // to move the tree.
        Thread.sleep(400);
        PageHost.mouse(bar, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 8, 292);
        host.mark();
        PageHost.mouse(host.tree(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 60, 30);
        host.await("showDocument: ");
        // After scrolling, the same spot no longer hits the first child.
        assertFalse(host.output().contains("/d0.html"));
    }

    @Test
    public void pageMethodsSelectAndFollowTheRightLinks() throws Exception {
        // Tree: A, then menu M holding B, E-mail E and C, then D.
        host = PageHost.load(PageHost.PARAMS, PageHost.HEAD + "<DOCUMENT> text=\"A\" urlsource=\"a.html\"\n"
                + "<MENU> text=\"M\"\n<DOCUMENT> text=\"B\" urlsource=\"b.html\"\n"
                + "<EMAIL> text=\"E\" address=\"e@site.example\"\n<DOCUMENT> text=\"C\" urlsource=\"c.html\"\n</MENU>\n"
                + "<DOCUMENT> text=\"D\" urlsource=\"d.html\" status=\"Dee\"\n" + PageHost.END);
        ta211j11 applet = (ta211j11) host.applet;
        applet.selectTop();
        assertFollowed("a.html", "_blank");
        applet.selectNext();
        assertFollowed("b.html", "_blank");
        host.mark();
        // From B the next link is C, so the e-mail link E is not selected or followed.
        applet.selectNext();
        assertFollowed("c.html", "_blank");
        assertFalse(host.output().contains("mailto"));
        applet.selectPrevious();
        assertFollowed("b.html", "_blank");
        applet.selectBottom();
        assertFollowed("d.html", "_blank");
        applet.select("C");
        // M opened for C: its rows follow A and M
        host.mark();
        // With M open, the rows are A, M, B, E, C, D, so row 2 is B.
        host.click(2);
        assertFollowed("b.html", "_blank");
        // Closing M leaves A, M, D, so the hover at row 2 below shows D's status.
        host.click(1);
        PageHost.mouse(host.tree(), MouseEvent.MOUSE_MOVED, System.currentTimeMillis() + 1000, 60,
                PageHost.TOP + 2 * PageHost.ROW + 5);
        host.await("status: Dee");
        // B, now current, is shown: M opens again
        applet.showCurrent();
        // M is open again, so row 4 is C.
        host.click(4);
        assertFollowed("c.html", "_blank");

        // a link deep in a tall menu below other rows scrolls just far enough to stand at the bottom,
        // the link before it in the row above
        host.close();
        StringBuffer script = new StringBuffer(PageHost.HEAD + "<DOCUMENT> text=\"A\" urlsource=\"a.html\"\n"
                + "<DOCUMENT> text=\"B\" urlsource=\"b.html\"\n<MENU> text=\"M\"\n");
        for (int i = 0; i < 20; i++)
            script.append("<DOCUMENT> text=\"D" + i + "\" urlsource=\"d" + i + ".html\"\n");
        host = PageHost.load(PageHost.PARAMS, script + "</MENU>\n" + PageHost.END);
        ((ta211j11) host.applet).select("D15");
        assertFollowed("d15.html", "_blank");
        host.mark();
        PageHost.mouse(host.tree(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 60, 270);
        host.await("showDocument: ");
        assertTrue(host.output().contains("/d14.html"));
    }

    private void assertRefused(String params, String script, String reason) throws Exception {
        // Started without waiting for the ready call, since a refused page never makes it.
        host = PageHost.start(params, script);
        host.await(reason);
        // the error screen's red text
        long end = System.currentTimeMillis() + 15000;
        // Polls the painted tree until red 0xFF0000 pixels appear in its top 300 rows, failing
        // after 15 s.
        while (PageHost.count(host.paintTree(), 0xFF0000, 0, 300) == 0) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertFalse(host.output().contains("JavaScript: ready("));
        host.close();
        // Cleared so the @After method does not close this host again.
        host = null;
    }

    @Test
    public void aWrongPageOrScriptShowsTheErrorScreen() throws Exception {
        String script = PageHost.HEAD + DOCS + PageHost.END;
        assertRefused(PageHost.PARAMS.replace("1999", "2000"), script, "!! parameter required_copyright wrong");
        assertRefused(PageHost.PARAMS.replace("unregistered", "made-up-registration-123"), script,
                "!! parameter required_registration error");
        assertRefused(PageHost.PARAMS.replace("required_script", "other"), script, "!! parameter required_script missing");
        assertRefused(PageHost.PARAMS.replace("tree.txt", "none.txt"), script, "cannot open file none.txt");
        // The script edits give a version header that does not match and a label with a single
        // word too wide for the tree.
        assertRefused(PageHost.PARAMS, script.replace("2.11", "2.1"), "!! version error");
        assertRefused(PageHost.PARAMS, script.replace("text=\"A\"", "text=\"Averyveryveryveryveryveryverylongword\""),
                "!! label does not fit");
    }
}
