import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * Base of every tree node: menus (TreeMenu) and links (TreeItemBase).
 */
public class TreeNode
{

  public TreeMenu parent;
  public boolean container;
  public int level;
  public int rowIndex;
  public String text;
  public String status;
  public Font font;
  public Color color;
  public Vector lines;

  public TreeNode(TreeMenu parent, boolean container, int level)
  /**
   * Constructs a node.
   *
   * @param parent the parent menu, null for the root
   * @param container true for menus
   * @param level depth in the tree, 0 for the root
   */
  {
    this.parent = parent;
    this.container = container;
    this.level = level;
  }

  public void initStyle()
  /**
   * Default font and text color, kept when the script's header gives none.
   */
  {
    font = new Font("Dialog", Font.PLAIN, 12);
    color = Color.black;
  }

}
