import java.awt.Color;
import java.util.StringTokenizer;

public final class ColorParser
/**
 * Color parser: decimal numbers notation 0:0:0.
 */
{

  /**
   * colorString must not be null. StringTokenizer skips empty fields, so ":1:2:3" and "1::2:3"
   * parse like "1:2:3". Spaces around a number make parseInt fail.
   */
  public static Color parseColor(String colorString)
  /**
   * Parses a color String into a Color object.
   *
   * @param colorString the color string to parse
   * @return provides Color
   */
  {
    if(colorString.indexOf(':') == -1)
    {
      System.out.println("!! wrong decimal color format: " + colorString);
      return null;
    }
    StringTokenizer st = new StringTokenizer(colorString, ":");
    if(st.countTokens() != 3)
    {
      System.out.println("!! wrong decimal color format: " + colorString);
      return null;
    }
    int r = 0;  // RGB definitions
    int g = 0;
    int b = 0;
    try
    {
      r = Integer.parseInt(st.nextToken());
      g = Integer.parseInt(st.nextToken());
      b = Integer.parseInt(st.nextToken());
    }
    catch(NumberFormatException e)
    {
      System.out.println("!! wrong color format: " + colorString);
      System.out.println("!! " + e.toString());
      return null;
    }
    // Checked here because Color(int, int, int) throws IllegalArgumentException outside 0-255;
    // this way bad values give null.
    if( r < 0 || r > 255
      || g < 0 || g > 255
      || b < 0 || b > 255)
    {
      System.out.println("!! wrong"
      + "color format: " + colorString);
      System.out.println("!! out of range: 0-255");
      return null;
    }
    return new Color(r, g, b);
  }

}
