import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

/**
 * Children keep insertion order. reset must run before addChild, since it creates the child list;
 * calling it again discards all children.
 */
public final class TreeMenu
  extends TreeNode
{

  public Color mouseOverOpenTextColor;
  public Color mouseOverClosedTextColor;
  public Color dotsColor;
  public Color backgroundColor;
  public String mouseOutOpenImage;
  public String mouseOutClosedImage;
  public String mouseOverOpenImage;
  public String backgroundImage;
  public String mouseOverClosedImage;
  private Vector children;

  public TreeMenu(TreeMenu parent, int level)
  /**
   * Constructs a tree node.
   *
   * @param parent the parent node
   * @param level depth in the tree
   */
  {
    super(parent, true, level);
  }

  public void reset()
  /**
   * Possible initializations.
   */
  {
    super.initStyle();
    mouseOverOpenTextColor = ColorParser.parseColor("120:0:0");
    mouseOverClosedTextColor = ColorParser.parseColor("0:0:120");
    dotsColor = Color.black;
    backgroundColor = Color.white;
    children = new Vector();
    pixelDelay = 0;
    // -1 until the first opening, when TreeApplet.renderFolder computes where the children start.
    stripY = -1;
  }

  public void addChild(TreeNode child)
  /**
   * Adds a Object to the child list.
   *
   * @param child the child to insert
   */
  {
    children.addElement(child);
  }

  public TreeNode lastChild()
  /**
   * Provides the last child.
   *
   * @return last child or null
   */
  {
    int size = children.size();
    if(size < 1) {
      return null;
    }
    return (TreeNode)children.elementAt(size - 1);
  }

  /**
   * Out-of-range indexes yield null instead of an exception.
   */
  public TreeNode childAt(int childIndex)
  /**
   * Provides the Object at given childIndex.
   *
   * @param childIndex the index
   * @return node or null
   */
  {
    if(childIndex < 0) {
      return null;
    }
    if(childIndex > children.size() - 1) {
      return null;
    }
    return (TreeNode)children.elementAt(childIndex);
  }

  public int childCount()
  /**
   * Return the number of children.
   *
   * @return number of 0..n
   */
  {
    return children.size();
  }

  public int stripY;
  public int stripHeight;
  public Image stripImage;
  public Graphics rowGraphics;
  public Image rowImage;
  public int rowHeight;
  public long pixelDelay;
  public Color mouseOverClosedBgTextColor;
  public Color mouseOverOpenBorderColor;
  public Color mouseOverClosedBorderColor;
  public Color mouseOverOpenBgTextColor;

}
