import java.awt.Font;
import java.util.StringTokenizer;

public final class FontParser
/**
 * Font parser: name:style:size notation, style plain, bold, italic or bolditalic.
 */
{

  public static Font parseFont(String fontString)
  /**
   * Parses a font String into a Font object.
   *
   * @param fontString the font string to parse
   * @return provides Font, null for a malformed string
   */
  {
    StringTokenizer st = new StringTokenizer(fontString, ":");
    if(st.countTokens() != 3)
    {
      System.out.println("!! wrong font format: " + fontString);
      return null;
    }
    String name = st.nextToken();
    String styleName = st.nextToken().toLowerCase();
    int style;
    if(styleName.equals("plain")) {
      style = Font.PLAIN;
    }
    else if(styleName.equals("bold")) {
      style = Font.BOLD;
    }
    else if(styleName.equals("italic")) {
      style = Font.ITALIC;
    }
    else if(styleName.equals("bolditalic")) {
      style = Font.BOLD | Font.ITALIC;
    }
    else {
      System.out.println("!! wrong font style: " + fontString);
      return null;
    }
    int size = 0;
    try
    {
      size = Integer.parseInt(st.nextToken());
    }
    catch(NumberFormatException e)
    {
      System.out.println("!! wrong font size: " + fontString);
      System.out.println("!! " + e.toString());
      return null;
    }
    if(size < 1)
    {
      System.out.println("!! wrong font size: " + fontString);
      return null;
    }
    return new Font(name, style, size);
  }

}
