/*
 * Checks the static color and font parsers and the label wrapper, giving each well-formed input
 * and malformed input that must yield null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import org.junit.Test;

public class ValueParsersTest {

    @Test
    public void colorsAreDecimalTriplesFrom0To255() {
        assertEquals(new Color(0, 128, 255), ColorParser.parseColor("0:128:255"));
        // Only colons separate the parts, two parts are too few, each must be a decimal number,
        // and 256 is out of range.
        assertNull(ColorParser.parseColor("0,128,255"));
        assertNull(ColorParser.parseColor("0:128"));
        assertNull(ColorParser.parseColor("0:x:255"));
        assertNull(ColorParser.parseColor("0:128:256"));
    }

    @Test
    public void fontsAreNameStyleAndPositiveSize() {
        // Style names match without regard to case, and boldItalic combines both flags.
        String[] styles = { "plain", "BOLD", "Italic", "boldItalic" };
        int[] expected = { Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC };
        for (int i = 0; i < styles.length; i++)
            assertEquals(new Font("Serif", expected[i], 14), FontParser.parseFont("Serif:" + styles[i] + ":14"));
        assertNull(FontParser.parseFont("Serif:bold"));
        assertNull(FontParser.parseFont("Serif:heavy:14"));
        assertNull(FontParser.parseFont("Serif:bold:big"));
        // A missing size, an unknown style, a non-numeric size and a size of 0 each give null.
        assertNull(FontParser.parseFont("Serif:bold:0"));
    }

    @Test
    public void labelsWrapToTheWidthAndAWordTooWideFails() {
        FontMetrics fm = new Canvas().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        TextWrapper wrapper = new TextWrapper("one two three four five six", 60, fm);
        wrapper.createLines();
        Vector lines = wrapper.wrap();
        assertTrue(lines.size() > 2);
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(fm.stringWidth((String) lines.elementAt(i)) <= 60);
            words.append(lines.elementAt(i));
        }
        // Joining the lines with nothing between them gives the text back, so the lines keep the
        // spaces between words.
        assertEquals("one two three four five six", words.toString().trim());

        wrapper = new TextWrapper("incomprehensibilities", 60, fm);
        wrapper.createLines();
        // A single word wider than 60 px makes wrap return null instead of a Vector.
        assertNull(wrapper.wrap());
    }
}
