/*
 * Reads three required applet parameters and checks each one. Two of them are returned trimmed,
 * and the third is compared with a fixed text. Each method prints a line and returns null or false
 * when its parameter is missing or blank. The methods share only the applet and need no call
 * order.
 */
import java.applet.Applet;

public class ParameterChecker
{

  private Applet applet;

  public ParameterChecker(Applet applet)
  /**
   * Constructs a checker object .
   *
   * @param applet the running applet
   */
  {
    this.applet = applet;
  }

  /**
   * Surrounding whitespace is removed before both the empty test and the return, so "  abc "
   * yields "abc" while "   " counts as empty.
   */
  public String getRegistration()
  /**
   * Called once for verifying the required_registration parameter.
   *
   * @return the registration
   */
  {
    String registration = applet.getParameter("required_registration");
    if(registration == null)
    {
      System.out.println("!! parameter required_registration missing");
      return null;
    }
    if(registration.trim().length() < 1)
    {
      System.out.println("!! parameter required_registration"
        + " wrong: empty value");
      return null;
    }
    return registration.trim();
  }

  /**
   * Applies the same null, blank and trim rules as getRegistration to required_script.
   */
  public String getScript()
  /**
   * Called for verifying the required_script parameter.
   *
   * @return the script
   */
  {
    String script = applet.getParameter("required_script");
    if(script == null)
    {
      System.out.println("!! parameter required_script missing");
      return null;
    }
    if(script.trim().length() < 1)
    {
      System.out.println("!! parameter required_script"
        + " wrong: empty value");
      return null;
    }
    return script.trim();
  }

  /**
   * The trimmed value must equal the fixed text exactly, case and spacing included; anything else
   * prints the raw value and returns false.
   */
  public boolean checkCopyright()
  /**
   * Called once for verifying the required_copyright parameter.
   *
   * @return copyright
   */
  {
    String copyright = applet.getParameter("required_copyright");
    if(copyright == null)
    {
      System.out.println("!! parameter required_copyright missing");
      return false;
    }
    if(copyright.trim().length() < 1)
    {
      System.out.println("!! parameter required_copyright"
        + " wrong: empty value");
      return false;
    }
    if(copyright.trim().equals(
      "(c)1999 Example Author (webmaster@author.example)"))
    {
      System.out.println(">> copyright ok");
      return true;
    }
    else {
      System.out.println("!! parameter required_copyright"
        + " wrong: " + copyright);
      return false;
    }
  }

}
