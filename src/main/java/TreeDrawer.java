import java.applet.Applet;
import java.awt.FontMetrics;
import java.util.Stack;
import java.util.Vector;

/**
 * Measures the tree before it is drawn: wraps every label into its lines, sets each folder's row
 * height, strip height and row image.
 */
public final class TreeDrawer
{
	// the builtin icons are 16 pixels high
	private final int iconHeight = 16;
	private final int rowMargin = 4;

	private Applet applet;
	private TreeApplet panel;
	private TreeMenu rootNode;

public TreeDrawer(Applet applet, TreeApplet panel, TreeMenu rootNode)
{
	this.applet = applet;
	this.panel = panel;
	this.rootNode = rootNode;
}

public boolean initialize(int mainTextOffsetX, int subTextOffsetX, int levelIndentX)
// return false = a label does not fit
{
	int panelWidth = panel.getSize().width;
	Stack folders = new Stack();
	folders.push(rootNode);

	while( ! folders.empty() )
	{
		TreeMenu folder = (TreeMenu)folders.pop();
		int rowHeight = iconHeight;

		for( int i=0; i<folder.childCount(); i++ )
		{
			TreeNode node = folder.childAt(i);
			// the same text x as TreeApplet draws the label at
			int x = (node.level > 1) ? subTextOffsetX + (folder.level-1) * levelIndentX : mainTextOffsetX;
			FontMetrics fm = panel.getFontMetrics(node.font);

			TextWrapper wrapper = new TextWrapper(node.text, panelWidth - x, fm);
			wrapper.createLines();
			Vector lines = wrapper.wrap();
			if( lines == null )
			{
				if( wrapper.getError() != null )
				{
					System.out.println(wrapper.getError());
				}
				System.out.println("!! label does not fit into the applet's width: "+node.text);
				return(false);
			}
			node.lines = lines;

			if( lines.size() * fm.getHeight() > rowHeight )
			{
				rowHeight = lines.size() * fm.getHeight();
			}
			if( node.container )
			{
				folders.push(node);
			}
		}

		rowHeight += rowMargin;
		// even heights keep the dotted lines of all rows on the same dot rows
		if( rowHeight % 2 != 0 )
		{
			rowHeight++;
		}
		folder.rowHeight = rowHeight;
		folder.stripHeight = folder.childCount() * rowHeight;
		folder.rowImage = panel.createImage(panelWidth, rowHeight);
		folder.rowGraphics = folder.rowImage.getGraphics();
	}
	return(true);
}

public int computeMaxHeight()
{
	// only one chain of folders is open at a time
	return(chainHeight(rootNode));
}

private int chainHeight(TreeMenu folder)
{
	int deepest = 0;
	for( int i=0; i<folder.childCount(); i++ )
	{
		TreeNode node = folder.childAt(i);
		if( node.container )
		{
			deepest = Math.max(deepest, chainHeight((TreeMenu)node));
		}
	}
	return(folder.stripHeight + deepest);
}

public void dispose()
{
	applet = null;
	panel = null;
	rootNode = null;
}

}
