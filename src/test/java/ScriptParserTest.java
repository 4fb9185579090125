/*
 * Builds a ScriptParser over a script that a PageHost serves, then checks what it refuses and what
 * menu tree it builds. The parser helper replaces page, so it must run before any check on output,
 * which is where a refused script's reason is looked for. One test pairs each kind of broken
 * script with the message it must print. The other walks the built tree to see which header values
 * reach items at which depth.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

public class ScriptParserTest {
    private static final String DOC = "<DOCUMENT> text=\"D\" urlsource=\"d.html\"\n";
    private PageHost page;

    /**
     * Every setup step is asserted, so a later false from parseScript comes from parsing alone;
     * the image cache is initialised before the parser takes it.
     */
    private ScriptParser parser(String script) throws Exception {
        page = new PageHost(PageHost.PARAMS, script);
        Applet applet = page.stubbedApplet();
        ImageCache images = new ImageCache(applet, false);
        images.init();
        ScriptParser parser = new ScriptParser(applet, images);
        parser.initialize();
        assertTrue(parser.readParameters());
        assertTrue(parser.openScriptStream());
        return parser;
    }

    /**
     * The output doubles as the assertion message, so a failure shows what was printed.
     */
    private void assertRefused(String script, String reason) throws Exception {
        assertFalse(parser(script).parseScript());
        assertTrue(page.output(), page.output().contains(reason));
    }

    @Test
    public void brokenScriptsAreRefusedWithTheirReason() throws Exception {
        String body = "<TREE_SCRIPT> 2.11\n<HEAD>\n</HEAD>\n<BODY>\n";
        assertRefused(body.replace("2.11", "2.10") + DOC + PageHost.END, "!! version error, found 2.10");
        assertRefused(body.replace("<HEAD>\n</HEAD>\n", "") + DOC + PageHost.END, "!! <head> tag not found");
        assertRefused(body + DOC + "</TREE_SCRIPT>\n", "!! no </body> tag found");
        assertRefused(body + "<MENU> status=\"s\"\n" + DOC + "</MENU>\n" + PageHost.END, "!! found menu without text");
        assertRefused(body + "<MENU> text=\"M\"\n</MENU>\n" + PageHost.END, "!! MENU M has no children");
        // A closing </MENU> with no open menu is reported by the name EmptyStackException in the
        // output.
        assertRefused(body + DOC + "</MENU>\n" + PageHost.END, "EmptyStackException");
        assertRefused(body + "<EMAIL> text=\"E\"\n" + PageHost.END, "!! LINK E: address missing");
        assertRefused(body + "<JAVASCRIPT> text=\"J\"\n" + PageHost.END, "!! LINK J: method missing");
        assertRefused(body + "<DOCUMENT> text=\"D\"\n" + PageHost.END, "!! LINK D: no urlsource");
        assertRefused(body + PageHost.END, "!! no branches found");
    }

    @Test
    public void headerValuesGoDownTheLevelsOnlyForInheritingTags() throws Exception {
        ScriptParser parser = parser("<TREE_SCRIPT> 2.11\n<HEAD>\n<linktextfont> \"Serif:bold:14\"\n"
                + "<mouseoutlinktextcolor> 1:2:3\n<mouseoverlinkbordercolor> 4:5:6\n"
                + "<mouseoutlinkimage> void, pic.gif\n</HEAD>\n<BODY>\n"
                + "<DOCUMENT> text=\"Top link\" urlsource=\"a.html\"\n"
                + "<MENU> text=\"M\"\n<MENU> text=\"N\"\n<DOCUMENT> text=\"Deep\" urlsource=\"b.html\"\n</MENU>\n</MENU>\n"
                + PageHost.END);
        assertTrue(parser.parseScript());
        TreeMenu root = parser.getRootMenu();
        TreeItemBase top = (TreeItemBase) root.childAt(0);
        // Child 1 of the root is menu M because the top link comes first; M holds N, whose only
        // child is Deep.
        TreeItemBase deep = (TreeItemBase) ((TreeMenu) ((TreeMenu) root.childAt(1)).childAt(0)).childAt(0);

        assertEquals("Top link", top.text);
        assertEquals(new Font("Serif", Font.BOLD, 14), deep.font);
        assertEquals(new Color(1, 2, 3), top.color);
        assertEquals(new Color(1, 2, 3), deep.color);
        assertEquals(new Color(4, 5, 6), top.mouseOverBorderColor);
        // Font and text color reach both depths, but the border color stops at the top link.
        assertNull(deep.mouseOverBorderColor);
        // The top link takes the first image entry, void, which becomes the built-in name; Deep,
        // two menus down, gets pic.gif.
        assertEquals("builtinmouseoutlinkimage", top.mouseOutImage);
        assertEquals("pic.gif", deep.mouseOutImage);
    }
}
