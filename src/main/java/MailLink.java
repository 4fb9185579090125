import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public final class MailLink
  extends TreeItemBase
{

  public String address;
  public String subject;

  public MailLink(Applet applet, TreeMenu parent, int level)
  /**
   * Constructor.
   *
   * @param parent the parent node
   * @param applet parent applet
   * @param level depth in the tree
   */
  {
    super(applet, parent, level, false);
  }

  public void reset()
  /**
   * Resets the instance.
   */
  {
    super.initStyle();
  }

  /**
   * The subject is appended as given, as a SUBJECT query. Returns false when no URL can be built,
   * for example when no mailto protocol handler is available.
   */
  public boolean activate()
  /**
   * Called for invoking the email client.
   *
   * @return the success or not state
   */
  {
    URL url = null;
    String mailToString = null;

    if(subject != null) {
      mailToString = "mailto:" + address + "?SUBJECT=" + subject;
    }
    else {
      mailToString = "mailto:" + address;
    }
    try
    {
      // A spec with its own scheme ignores the code base context, which only affects relative
      // specs.
      url = new URL(applet.getCodeBase(), mailToString);
    }
    catch(MalformedURLException e)
    {
      System.out.println("malformed url exception" + e.toString());
      System.out.println("error in: " + mailToString);
      return false;
    }
    // "_self" shows the URL in the current frame. true means only that the request was passed on.
    applet.getAppletContext().showDocument(url, "_self");
    return true;
  }

}
