import java.applet.Applet;
import java.awt.Color;

/**
 * Base of the links: documents, e-mail and JavaScript. Only links whose setselected flag is true
 * stay selected after activation and take part in next/previous.
 */
public abstract class TreeItemBase
  extends TreeNode
{

  public Applet applet;
  public String mouseOverImage;
  public String mouseOutImage;
  public Color mouseOverBorderColor;
  public Color mouseOverTextColor;
  public Color mouseOverBgTextColor;
  public Color clickTextColor;
  public Color clickBgTextColor;
  private boolean selectable;

  public TreeItemBase(Applet applet, TreeMenu parent, int level, boolean selectable)
  /**
   * Constructs a link.
   *
   * @param applet the running applet
   * @param parent the parent menu
   * @param level depth in the tree
   * @param selectable the default setselected flag
   */
  {
    super(parent, false, level);
    this.applet = applet;
    this.selectable = selectable;
  }

  public void initStyle()
  /**
   * Node defaults plus the mouse over and mouse click text colors.
   */
  {
    super.initStyle();
    mouseOverTextColor = ColorParser.parseColor("0:0:120");
    clickTextColor = ColorParser.parseColor("120:0:0");
  }

  public boolean isSelectable()
  {
    return selectable;
  }

  public void setSelectable(Boolean selectable)
  {
    this.selectable = selectable.booleanValue();
  }

  /**
   * Follows the link; false when it could not be followed.
   */
  public abstract boolean activate();

}
