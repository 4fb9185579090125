import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;

/**
 * The panel implements Runnable for the loader thread and both mouse listener interfaces; the
 * constructor registers the panel as its own mouse listener.
 */
public final class TreeApplet extends Panel
	implements Runnable,
		   MouseListener,
		   MouseMotionListener
{	
	/**
	 * The three vendor flags are set by detectVendor from the java.vendor prefix; at most one of
	 * them becomes true.
	 */
	private boolean sunJvm;
	/**
	 * Set at the start of callReadyJavaScript, before any check, so it becomes true even when the
	 * call is skipped or fails.
	 */
	private boolean jsReadyCalled;
	private boolean drawSubText;
	private boolean microsoftJvm;
	/**
	 * Created by start() only when null; run() clears it when it finishes, and stop() clears it
	 * unless an error flag is set.
	 */
	public Thread loaderThread;
	/**
	 * Non-null only while selectEntry, selectByText or refreshNodePath expand or scroll to an
	 * item. While it is set, scrollTo aims at this item through computeSelectedScrollTarget
	 * instead of computeScrollTarget.
	 */
	private TreeItemBase pendingNode;
	private boolean debugMemory;
	private String pendingMessage;
	private boolean systemError;
	/**
	 * Time of the last press; mouseMoved ignores events stamped less than 100 ms after it.
	 */
	private long lastPressTime;
	private ImageCache imageCache;
	private Applet applet;
	/**
	 * Set to null once run() has taken the root menu from it.
	 */
	private ScriptParser scriptLoader;
	/**
	 * Graphics of bufferImage. animateOpen and eraseFolderBelow clip it, so several methods and
	 * paint() fetch a fresh one, which starts without that clip.
	 */
	private Graphics bufferGraphics;
	/**
	 * Off-screen image of the whole tree, panel width by panel height plus extraHeight; the screen
	 * is refreshed by copying it at y = scrollOffset.
	 */
	private Image bufferImage;
	/**
	 * Invisible root from the script; its children are the top-level rows, and it is never pushed
	 * on expandedStack.
	 */
	private TreeMenu rootNode;
	private TreeItemBase selectedItem;
	/**
	 * Row drawn with mouse-over look on the screen only; the buffer keeps the normal look, so
	 * copying the buffer again removes the highlight.
	 */
	private TreeNode hoveredNode;
	/**
	 * Open folders, outermost at the bottom; expandFolder and collapseFolder keep this a single
	 * chain with one folder per level.
	 */
	private Stack expandedStack;
	/**
	 * Rows currently shown, in screen order: the top-level rows plus the children of each open
	 * folder. Hit testing and every y position are sums of parent row heights along this vector.
	 */
	private Vector visibleNodes;
	/**
	 * Selectable leaves in depth-first display order; selectNext and selectPrevious step through
	 * it by index.
	 */
	private Vector leafNodes;
	/**
	 * Pixels moved per frame of the folder slide animations; the default is 2, and the parameter
	 * is accepted only in 1 to 10.
	 */
	private int scrollSpeed;
	/**
	 * Y at which bufferImage is drawn on screen; a negative value shows the tree scrolled up by
	 * that many pixels.
	 */
	private int scrollOffset;
	/**
	 * Height of the top-level rows plus topOffset above and below, raised to the root background
	 * image height if that is taller; computeVisibleHeight adds the open rows to it.
	 */
	private int totalHeight;
	/**
	 * Y of the first row; readParameters makes it even.
	 */
	private int topOffset;
	private int mainIconOffsetX;
	private int mainTextOffsetX;
	private int levelIndentX;
	private int subIconOffsetX;
	private int subTextOffsetX;
	/**
	 * Height from TreeDrawer.computeMaxHeight that is added to the panel height for bufferImage,
	 * so open folders can extend below the visible area.
	 */
	private int extraHeight;
	/**
	 * X of the root-level dotted line drawn down the left edge.
	 */
	private int lineX;
	private boolean loading;
	private boolean drawMainText;
	private boolean drawMainBorder;
	private boolean drawDots;
	private boolean drawClickLinks;
	private boolean paramError;
	private boolean scriptError;
	private boolean loadScreenShown;
	private boolean netscapeJvm;
	private TreeNode hoverTarget;
	private int loadAnimFrames;
	/**
	 * 1, 2 and 3 mark the script, image and painting stages; drawLoadingScreen uses it to choose
	 * which line is highlighted.
	 */
	private int loadStage;

private boolean grantLocalFileAccess()
	// return true = skip, proceed
{
	// Only a parameter that reads readlocalfile after trim and lower-casing asks for the
	// privilege; a missing or different value returns true, so checkRegistration continues.
	String	netscapeJVM_vendor = applet.getParameter("netscapejavavendorgrant");

	if( netscapeJVM_vendor == null )
	{
		return(true);
	}
	if( ! netscapeJVM_vendor.trim().toLowerCase()
				.equals("readlocalfile"))
	{
		return(true);
	}

System.out.println(">> granting privileges for reading local files (script), Nescape Java Vendor, proceed with crossfingers ...");
try
{
	// Each of these three class lookups returns false on ClassNotFoundException, which makes
	// checkRegistration fail for a file code base.
	Class.forName("netscape");
		// check that the class is available
}
	catch(ClassNotFoundException e)
	{
		System.out.println("?> ... class netscape not found, "+e.toString());
		return(false);
    }

try
{
	Class.forName("netscape.security");
		// check that the class is available
}
	catch(ClassNotFoundException e)
	{
		System.out.println("?> ... class netscape.security not found, "+e.toString());
		return(false);
    }

try
{
	Class.forName("netscape.security.PrivilegeManager");
		// check that the class is available
}
	catch(ClassNotFoundException e)
	{
		System.out.println("?> ... class netscape.security.PrivilegeManager not found, "+e.toString());
		return(false);
    }

try
{
	// Only a SecurityException from the request is turned into false here.
	PrivilegeManager.enablePrivilege("UniversalFileRead");
	System.out.println(">> ...  requested");

}
	catch(SecurityException e)
	{
	System.out.println("?> ... method netscape.security.enablePrivilege not found, "+e.toString());
	return(false);
	}
return(true);
}

/**
 * Drops the image cache and script parser and asks for a collection; after this, any drawing that
 * calls imageCache.get throws NullPointerException, so it belongs after the tree is no longer
 * drawn.
 */
public void releaseResources()
{
	imageCache = null;
	scriptLoader = null;

	System.gc();
}


private void callReadyJavaScript()
{
	jsReadyCalled = true;

	// The parameter names a page JavaScript function to call once loading has finished; when it is
	// absent, nothing happens and nothing is logged.
	String	runJS_method = applet.getParameter("GLOBAL_IsReadyJavaScriptMethod");

	if( runJS_method == null )
	{
		return;
	}

	if( runJS_method.trim().length() < 1 )
	{
		System.out.println("!! applet parameter error \"GLOBAL_IsReadyJavaScriptMethod\"");
		System.out.println("!> applet parameter \"GLOBAL_IsReadyJavaScriptMethod\", ignoring ...");
		return;
	}

	System.out.println(">> now calling "+runJS_method+"...");


	try
	{
		// Looking up the JSObject class first turns a browser without it into a logged skip
		// instead of a later linkage error.
		Class.forName("netscape.javascript.JSObject");
		// check that the class is available
	}
	catch( ClassNotFoundException e)
	{
		System.out.println("!! browser without netscape.javascript.JSObject package ...\n... "+e.toString());
		System.out.println("!> applet parameter \"GLOBAL_IsReadyJavaScriptMethod\", ignoring ...");
		return;
	}
	System.out.println(">> ... got class netscape.javascript.JSObject");

	JSObject window = null;

try{
	//try to get window object that contains JS
	window = JSObject.getWindow(applet);

}
catch( Exception e)
{
	System.out.println("!! cannot get window "+e.toString());
	System.out.println("!> applet parameter \"GLOBAL_IsReadyJavaScriptMethod\", ignoring ...");
	return;
}

	System.out.println(">> ... got netscape.javascript.JSObject.getWindow()");

try{
	//try to call window.method

	String meth_args[] = { "" };

	// The function is called with a single empty-string argument; any exception from the call is
	// caught below and only logged.
	window.call(runJS_method.trim(), meth_args);

	if( microsoftJvm )
	{
		System.out.println(">> memo: microsoft's JVM cannot know if the javascript method "+runJS_method+" exists!");
	}
	System.out.println(">> ... called "+runJS_method);

}
	catch( Exception e)
	{
		//some more info for specific errors
		if( netscapeJvm )
		{
			// On netscapeJvm, only an exception whose text starts with the undefined-JSException
			// prefix gets an explanation line; other failures on that JVM print just the ignoring
			// line.
			if( e.toString().trim().startsWith("netscape.javascript.JSException: undefined"))
			{
					System.out.println("!> cannot call "+runJS_method+"(), maybe missing ! ");
			}
		}
		else
		{
			System.out.println("!> ... too bad!, "+e.toString());
		}
		System.out.println("!> applet parameter \"GLOBAL_IsReadyJavaScriptMethod\", ignoring ...");
		return;
	}



}



private void logMemoryUsage()
{
	if( ! debugMemory )
	{
		return;
	}


	// Collecting first makes the used figure reflect live objects rather than garbage; used is
	// total minus free.
	System.gc();

	long free_mem;
    long total_mem;
	long used_mem;

	Runtime	runSystem = Runtime.getRuntime();

	total_mem = runSystem.totalMemory();
	free_mem = runSystem.freeMemory();
	used_mem = total_mem - free_mem;

	System.out.println(">> ----------");
	System.out.println(">> used memory: "+used_mem+" bytes");
	System.out.println(">> free memory: "+free_mem+" bytes");
	System.out.println(">> total memory: "+total_mem+" bytes");
	System.out.println("");


}

/*******************************************************************

		top-down tree: some getters/setters

*******************************************************************/

private int heightBefore(TreeNode untilNode)
	// find and add visible height of opened trees up to and including _untilNode_
{
	// Sums the row height of every visible row up to and including untilNode, without topOffset.
	// Example: three rows of 20 before it and its own 20 gives 80. If untilNode is not visible,
	// the sum covers all rows.
	int		htot = 0;

	TreeNode	visibleNode;

	for( int i=0; i<visibleNodes.size(); i++ )
	{
		visibleNode = (TreeNode)visibleNodes.elementAt(i);
		htot += visibleNode.parent.rowHeight;
		if( visibleNode == untilNode )
		{
			break;
		}
	}

	return(htot);
}

/**
 * Takes one of two paths. If the item's folder is not on expandedStack, which includes every
 * top-level leaf because rootNode never is, its ancestors are opened and the item is shown.
 * Otherwise the view only scrolls back to the already-open folder.
 */
private void selectEntry(TreeItemBase selectNode, boolean drawLabel)
{
	if( ! expandedStack.contains(selectNode.parent) )
	{
		// Returns early only when a label redraw is asked for and the item is already the
		// selection.
		if( drawLabel && selectedItem == selectNode )
		{
			System.out.println(">> already selected !");
			return;
		}
		// pendingNode stays set while the ancestors open, so each scroll they trigger aims at this
		// item.
		pendingNode = selectNode;	
		expandAncestors(selectNode);
		pendingNode = null;

		// The selection is assigned again after showEntry, even when the item's activate() refused
		// it.
		showEntry(selectNode, drawLabel);
		selectedItem = selectNode;
		return;
	}

		//try scrolling back to selected texts

		((TreeViewPanel)getParent()).setScrollEnabled(false);

		pendingNode = selectNode;
		// Top-level folders scroll by their own row index; deeper folders use the visible row
		// below their last child.
		if(selectNode.parent.level < 2)
		{
			scrollToFolder(selectNode.parent);
		}
		else
		{
			scrollToFolderBottom(selectNode.parent);
		}
		pendingNode = null;


		// With drawLabel false (reselectCurrent), only the scroll happens and the selection look
		// is left as it is.
		if( drawLabel )
		{
			showEntry(selectNode, true);
			selectedItem = selectNode;
		}
		((TreeViewPanel)getParent()).setScrollEnabled(true);
}


public void reselectCurrent()
{
	
	// Brings the current selection back into view without redrawing its label; without a selection
	// it only logs.
	if( selectedItem == null  )
	{
		System.out.println(">> no current selection available!!!!");
		return;
	}
	selectEntry(selectedItem, false);
}


private void refreshNodePath(TreeItemBase selectNode)
{
	// Runs the same scroll as selectEntry's open-folder path, but without disabling the parent's
	// scrolling and without redrawing.
	pendingNode = selectNode;
	if(selectNode.parent.level < 2)
	{
		scrollToFolder(selectNode.parent);
	}
	else
	{
		scrollToFolderBottom(selectNode.parent);
	}
	pendingNode = null;
}


/*******************************************************************

		subroutines

*******************************************************************/


public void selectLast()
{
	// An empty leafNodes throws NoSuchElementException, which is printed, and nothing is selected.
	TreeItemBase selectNode;
	try
	{
		selectNode = (TreeItemBase)leafNodes.lastElement();
	}
	catch(NoSuchElementException e)
	{
		System.out.println(e.toString());
		return;
	}

	selectEntry(selectNode, true);
}


public void selectFirst()
{
	TreeItemBase selectNode;
	try
	{
		selectNode = (TreeItemBase)leafNodes.firstElement();
	}
	catch(NoSuchElementException e)
	{
		System.out.println(e.toString());
		return;
	}

	selectEntry(selectNode, true);
}


/**
 * Steps one leaf forward without wrapping. No selection selects the first leaf; a selection that
 * is not in leafNodes, or the last leaf, does nothing. Example: five leaves with the selection at
 * index 4 give 5 > 4, so it returns.
 */
public void selectNext()
{
	if( selectedItem == null  )
	{
		selectFirst();
		return;
	}
	int leafIndex = leafNodes.indexOf(selectedItem);

	if( leafIndex == -1 )
	{
		return;
	}

	leafIndex++;
	if( leafIndex > (leafNodes.size() - 1) )
	{
		return;
	}

	TreeItemBase selectNode;
	try
	{
		selectNode = (TreeItemBase)leafNodes.elementAt(leafIndex);
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
		System.out.println(e.toString());
		return;
	}

	selectEntry(selectNode, true);
}


/**
 * Steps one leaf back without wrapping; with no selection it selects the first leaf, not the last.
 */
public void selectPrevious()
{
	if( selectedItem == null  )
	{
		selectFirst();
		return;
	}
	int leafIndex = leafNodes.indexOf(selectedItem);

	if( leafIndex == -1 )
	{
		return;
	}

	leafIndex--;
	if( leafIndex < 0 )
	{
		return;
	}

	TreeItemBase selectNode;
	try
	{
		selectNode = (TreeItemBase)leafNodes.elementAt(leafIndex);
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
		System.out.println(e.toString());
		return;
	}

	selectEntry(selectNode, true);
}

/**
 * Opens every closed folder between the item and rootNode, so the item becomes visible.
 */
private synchronized void expandAncestors(TreeItemBase selectNode)
{
	
	// Pushing from the parent upward leaves the outermost ancestor on top, so folders open outer
	// to inner. Each folder that opens is then a child of the previous one, and expandFolder,
	// which closes open folders at or below the new level, leaves the chain being built in place.
	TreeNode	current = selectNode.parent;
	Stack		fathers = new Stack();

	//find ancestors

	while( current != rootNode )
	{
		fathers.push(current);
		current = current.parent;
	}
	// An item directly under rootNode has no ancestors to open.
	if( fathers.empty() )
	{
		current = null;
		fathers = null;
		return;
	}

	TreeMenu folderNode;

	((TreeViewPanel)getParent()).setScrollEnabled(false);

	while( ! fathers.empty() )
	{
		folderNode = (TreeMenu)fathers.pop();
		// Folders already on expandedStack are skipped, because toggleFolder would close them.
		if (expandedStack.contains(folderNode))
		{
			continue;
		}
		toggleFolder(folderNode);
		
	}
	

	current = null;
	fathers = null;

	((TreeViewPanel)getParent()).setScrollEnabled(true);
}

private TreeItemBase findByText(String textToSearch)
{
	// The leaf text must equal the argument exactly, and only leaves with isSelectable() true
	// match. The search is depth first and the first match wins; sibling folders are searched last
	// to first because they pop in reverse.
	Stack folders = new Stack();
	Vector flatFolders = new Vector();

	TreeItemBase		leaf;

	TreeNode	nextChild;
	TreeMenu	nextFolder;

	boolean		checkFolder;


	folders.push(rootNode);

	while( ! folders.empty() )
	{
		nextFolder = (TreeMenu)folders.pop();
		checkFolder = true;

		for( int i=0; i<nextFolder.childCount(); i++ )
		{
			nextChild = nextFolder.childAt(i);
			// A child folder is pushed for later; its leaves are checked only after the current
			// folder's leaves.
			if( ! nextChild.container )
			{
				leaf = (TreeItemBase)nextChild;
				if( ! leaf.isSelectable() )
				{
					continue;
				}
				if( leaf.text.equals(textToSearch) )
				{
					folders = null;
					flatFolders = null;
					nextFolder = null;
					nextChild = null;
					return(leaf);
				}

			}
			else
			{
				checkFolder = false;
				folders.push(nextChild);
			}
		}
		if( checkFolder )
		{
			flatFolders.addElement(nextFolder);
		}
	}

	folders = null;
	flatFolders = null;
	nextChild = null;
	nextFolder = null;
	return(null);
}



public void selectByText(String textToSearch)
{
	TreeItemBase		leaf;

	// Example: a text that matches no selectable leaf only logs. A match that is already selected
	// returns without scrolling.
	leaf = findByText(textToSearch);
	if( leaf == null )
	{
		System.out.println("!> TREE_StartsWith parameter error, : "+textToSearch+" not found, ignoring");
		return;
	}
	if( selectedItem != null && selectedItem == leaf )
	{
		return;
	}

	// The match is opened and shown with rePaint true, so the leaf's activate() runs, as it would
	// for a click.
	pendingNode = leaf;	
	expandAncestors(leaf);
	pendingNode = null;

	showEntry(leaf, true);
	selectedItem = leaf;
	leaf = null;
}


/*******************************************************************

		run etc maintenance

*******************************************************************/

public void start()
{
// A later start() after loading runs run() again, which with loading false only clears
// loaderThread.
if( loaderThread == null )
{
	loaderThread = new Thread(this);
	loaderThread.start();
}

}

public void stop()
{
	// In an error state the thread reference is kept; otherwise only the reference is cleared, and
	// the thread itself is not interrupted here.
	if( paramError || systemError || scriptError )
	{
		return;
	}

	loaderThread = null;
}
////////////run

public void run()
{
	// Errors recorded by init() show the error screen and tell the parent panel that loading
	// failed.
	if( paramError || systemError || scriptError )
	{
		drawErrorScreen( getGraphics() );
		( (TreeViewPanel)getParent() ).loadFailed();
		return;
	}

	/* ---------------------------------- loading applet -------------------- */

	if( loading )
	{
		// loadScreenShown makes paint() repeat the loading screen while loading is true.
		loadScreenShown = true;

		loadStage = 1;
		drawLoadingScreen(getGraphics() );

		// The start time is stored negated, so adding the end time leaves the elapsed
		// milliseconds.
		long	loading_time = - System.currentTimeMillis();

		System.out.println(">> script file: now loading ...");
		// A stream that cannot be opened counts as a parameter error; a script that does not parse
		// counts as a script error.
		if( !scriptLoader.openScriptStream() )
		{
			paramError = true;
			drawErrorScreen( getGraphics() );
			( (TreeViewPanel)getParent() ).loadFailed();
			return;
		}

		if( !scriptLoader.parseScript() )
		{
			scriptError = true;
			drawErrorScreen( getGraphics() );
			( (TreeViewPanel)getParent() ).loadFailed();
			return;
		}

		loading_time += System.currentTimeMillis();
		System.out.println(">> script file: loaded, "+loading_time+" milliseconds");
		
		// The parser is dropped once its root menu is taken.
		rootNode = scriptLoader.getRootMenu();
		scriptLoader = null;

		applet.showStatus("");

		/* --------------------------------------- check tree breadth required image width */

		TreeDrawer treeDrawer = new TreeDrawer(applet, this, rootNode);
		// TreeDrawer checks the tree against the text offsets and supplies extraHeight. This has
		// to happen before createBuffer, which sizes bufferImage with extraHeight.
		if( !treeDrawer.initialize(mainTextOffsetX, subTextOffsetX, levelIndentX) )
		{
			paramError = true;
			drawErrorScreen( getGraphics() );
			( (TreeViewPanel)getParent() ).loadFailed();
			return;
		}
		extraHeight = treeDrawer.computeMaxHeight();
		treeDrawer.dispose();
		treeDrawer = null;

		/* ------------------------------------------ loading all images ------------- */

		loading_time = - System.currentTimeMillis();
		System.out.println(">> images: now loading ...");

		loadStage = 2;
		drawLoadingScreen(getGraphics() );

		// Failure to load the images counts as a script error; loadScreenShown is cleared so
		// paint() shows the error screen.
		if( !imageCache.loadAll() )
		{
			applet.showStatus("");
			loadScreenShown = false;
			scriptError = true;
			drawErrorScreen( getGraphics() );
			( (TreeViewPanel)getParent() ).loadFailed();
			return;
		}
		loading_time += System.currentTimeMillis();
		System.out.println(">> ... images: loaded, "+ loading_time + " milliseconds");

		applet.showStatus("");

		/* --------------------------------------------------------- prepare drawing tree -------------- */

		collectLeaves();

		loadStage = 3;
		drawLoadingScreen(getGraphics() );

		// Clearing this before the tree is painted stops paint() from putting the loading screen
		// back.
		loadScreenShown = false;

		// The buffer has to exist before drawTree, which paints through bufferGraphics.
		createBuffer();
		drawTree();


		/* ----------------------------------------------------------- prepare scrollbar -------------------- */

		for( int i=0; i<rootNode.childCount(); i++ )
		{
			// At first only the top-level rows are visible, and computeTotalHeight builds the
			// scrollbar from them.
			visibleNodes.addElement(rootNode.childAt(i));
		}
		computeTotalHeight();

		/* ---------------------------- show the tree ---------------- */
		getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
		// A fresh Graphics for the buffer, taken after the first copy to the screen.
		bufferGraphics = bufferImage.getGraphics();

		( (TreeViewPanel)getParent() ).loadFinished();

		/* ----------------------------------------- ready ------------------ */

			loading = false;
			applet.showStatus("");
			// Called after loading is cleared, so the page function runs once the tree can be
			// used.
			callReadyJavaScript();
		}
	loaderThread = null;
}

/**
 * The traversal keeps display order with one stack.
 */
private void collectLeaves()
{
	// This builds leafNodes in display order for next/previous navigation. Only leaves whose
	// isSelectable() is true enter it.
	Stack folders = new Stack();
	
	TreeNode nextNode;
	TreeMenu nextFolder;
	TreeItemBase nextLeaf;


	// Leaves before a folder's first subfolder are added at once. That subfolder and all later
	// siblings are pushed in reverse, so they pop in order. Example: children a, F, b add a, then
	// F's contents, then b.
	folders.push(rootNode);

	while( ! folders.empty() )
	{
		nextNode = (TreeNode)folders.pop();
		// A null popped from the stack ends the traversal.
		if( nextNode == null )
		{
			break;
		}
		if( ! nextNode.container )
		{
			if( ((TreeItemBase)nextNode).isSelectable() )
			{
				leafNodes.addElement(nextNode);
			}
			continue;
		}
		
		nextFolder = (TreeMenu)nextNode;
		// folderSize is read once, so the reverse push covers the children present at that moment.
		int folderSize = nextFolder.childCount();
		for( int i=0; i<nextFolder.childCount(); i++ )
		{
			nextNode = nextFolder.childAt(i);
			if( nextNode.container )
			{
				for( int j=folderSize-1; j>(i-1); j-- )
				{
					folders.push(nextFolder.childAt(j));
				}
				break;
			}

			nextLeaf = (TreeItemBase)nextNode;
			if( nextLeaf.isSelectable() )
			{
				leafNodes.addElement(nextLeaf);
			}
		}
	}

	folders = null;
	nextFolder = null;
	nextLeaf = null;
	nextNode = null;
}

/*******************************************************************

		init etc maintenance

*******************************************************************/

///////////////////////////constructor

public TreeApplet(Applet applet)
{
	// Sets the default layout values that readParameters may replace, and registers the panel for
	// its own mouse events.
	super();

	microsoftJvm = false;
	netscapeJvm = false;
	sunJvm = false;

	jsReadyCalled = false;
	systemError = false;

	scrollSpeed = 2;
	topOffset = 40;

	mainIconOffsetX = 15;
	mainTextOffsetX = 35;
	levelIndentX = 20;
	subIconOffsetX = 35;
	subTextOffsetX = 55;

	drawSubText = true;

	lineX = 5;

	loadAnimFrames = 5;
	loadStage = 0;

	debugMemory = false;

	this.applet = applet;

	addMouseListener(this);
	addMouseMotionListener(this);
}


/*******************************************************************

		APPLET

*******************************************************************/


public void mousePressed(MouseEvent me)
{
	// On microsoftJvm the panel is disabled and memory collected around the click, so presses are
	// not handled while a folder animates.
	if( microsoftJvm )
	{
		setEnabled(false);
		System.gc();
	}

	// Subtracting scrollOffset turns screen y into buffer y. Example: scrollOffset -60 and a click
	// at y 30 hit buffer y 90.
	handleMouse(me.getX(), me.getY()-scrollOffset, true);	


	if( microsoftJvm )
	{
		System.gc();
	}

	// Stamped after the click is handled, so the moves that follow the slide animation are ignored
	// for 100 ms.
	lastPressTime = System.currentTimeMillis();

	if( microsoftJvm )
	{
		setEnabled(true);
	}
}

public void mouseReleased(MouseEvent me)
{
}

public void mouseEntered(MouseEvent me)
{
}

public void mouseExited(MouseEvent me)
{
	// The highlight is removed by copying the unhighlighted buffer back; the status line is
	// cleared only if the row had status text.
	if( hoveredNode != null )
	{
		if( hoveredNode.status != null )
		{
			applet.showStatus("");
		}
		hoveredNode = null;
		getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
	}
	if( microsoftJvm )
	{
		System.gc();
	}
}

public void mouseClicked(MouseEvent me)
{
}

public void mouseMoved(MouseEvent me)
{
	if( paramError || systemError || scriptError )
	{
		return;
	}
	// Compares the event's own timestamp, so moves queued during a click's animation are dropped.
	if( me.getWhen() < lastPressTime + 100 )
	{
		return;
	}
	
	handleMouse(me.getX(), me.getY()-scrollOffset, false);
}

public void mouseDragged(MouseEvent me)
{
}


private boolean checkLicenseValid()
// return true = OK
{
	String	licenseCheckError = null;

	if( ! (new ParameterChecker(applet)).checkCopyright() )
	{
		paramError = true;
		licenseCheckError = null;
		return(false);
	}
	
	licenseCheckError = null;
	return(true);
}


private boolean detectVendor()
// return false = system properties not accessible
{
	String	java_vendor_name = null;

	try
	{
		// Reading system properties may be refused; that sets systemError, and init() returns
		// before any collection is created.
		java_vendor_name = System.getProperty("java.vendor");
		System.out.println(">> Java version: "+System.getProperty("java.version"));

	}
	catch( SecurityException e )
	{
		System.out.println("?> cannot access system properties, "+e.toString());
		systemError = true;
		return(false);
	}
	
	System.out.println(">> java vendor: "+java_vendor_name);

	// Matches the trimmed, lower-cased vendor by prefix, and only the first match sets a flag; an
	// unknown vendor still returns true.
	if( java_vendor_name.trim().toLowerCase().startsWith("netscape") )
	{
		netscapeJvm = true;
	}
	else if( java_vendor_name.trim().toLowerCase().startsWith("sun") )
	{
		sunJvm = true;
	}
	else if( java_vendor_name.trim().toLowerCase().startsWith("microsoft") )
	{
	microsoftJvm = true;
	}
	else
	{
System.out.println("?? WARNING: UNKNOWN JAVA VENDOR");
	}

	return(true);
}


public void init()
{
	//window banner
	System.out.println(applet.getAppletInfo());

	// Set before any check; run() clears it only after a full load.
	loading = true;

	/* ---------------------------------------- check for net vendor ------------------ */

	if( ! detectVendor() )
	{
		return;
	}

	/* ---------------------------------------- init applet --------------------------- */


	//vector of currently drawn nodes
	visibleNodes = new Vector();

	// The collections are created only after the vendor check, because imageCache needs
	// netscapeJvm.
	leafNodes = new Vector();


	//expanded tree branches
	expandedStack = new Stack();

	// ImageCache and ScriptParser are created and initialised before the checks, so a later
	// failure still leaves them in place.
	imageCache = new ImageCache(applet, netscapeJvm);
	imageCache.init();
	
	scriptLoader = new ScriptParser(applet, imageCache);
	scriptLoader.initialize();
	
	/* ----------------------------------------- check for illegal copies ------------------------ */


	if( ! checkLicenseValid() )
	{
		return;
	}


	/* ----------------------------------------- check for user registration --------------------- */


	if( ! checkRegistration() )
	{
		return;
	}


	/* -------------------------------------- read applet parameters ----- */


	if( ! readParameters() )
	{
		return;
	}

	// Script parameters are read last; a failure there also counts as a parameter error.
	if( ! scriptLoader.readParameters() )
	{
		paramError = true;
		return;
	}
}


private boolean readParameters()
{
	// Any numeric parameter that does not parse sets paramError and returns false before the
	// boolean flags are read.
	try
	{
		String 		str_temp	= null;

		//top offset
		str_temp = applet.getParameter("tree_mainuppernodeoffsety");
		if( str_temp != null )
		{
			// Odd values are bumped up by one, for example 33 becomes 34, so dotted lines that
			// start from it keep an even phase.
			topOffset = Integer.parseInt(str_temp);
			//assure even value
			if( topOffset % 2 != 0 )
			{
				topOffset++;
			}
		}

		//text pos x

		str_temp = applet.getParameter("tree_mainiconoffsetx");
		if( str_temp != null )
		{
			mainIconOffsetX = Integer.parseInt(str_temp);
		}

		str_temp = applet.getParameter("tree_subiconoffsetx");
		if( str_temp != null )
		{
			subIconOffsetX = Integer.parseInt(str_temp);
		}

		str_temp = applet.getParameter("tree_maintextoffsetx");
		if( str_temp != null )
		{
			mainTextOffsetX = Integer.parseInt(str_temp);
		}

		str_temp = applet.getParameter("tree_subdeltax");
		if( str_temp != null )
		{
			levelIndentX = Integer.parseInt(str_temp);
		}

		str_temp = applet.getParameter("tree_subtextoffsetx");
		if( str_temp != null )
		{
			subTextOffsetX = Integer.parseInt(str_temp);
		}

		//scroll properties
		str_temp = applet.getParameter("tree_scrollspeed");
		if( str_temp != null )

		{
			int new_scroll_speed = Integer.parseInt(str_temp);

			// Out-of-range values keep the current speed, 2 by default, with only a log line.
			if( new_scroll_speed < 1 || new_scroll_speed > 10 )
			{
				System.out.println("!! parameter error: Tree_ScrollSpeed out of range ==> "+new_scroll_speed);
				System.out.println("!> ... assigning default tree scroll speed");
			}
			else
			{
				scrollSpeed = new_scroll_speed;
			}
		}
	}
	catch(NumberFormatException e)
	{
		System.out.println("!! html parameter error,  "+e.toString());
		paramError = true;
		return(false);
	}

	String str_draw_main_text = applet.getParameter("tree_drawmaintext");

	// Each boolean flag defaults to true. Only true or false, trimmed and in any case, are
	// understood; other text is logged and leaves true.
	drawMainText = true;
	if( str_draw_main_text  != null )
	{
		if( str_draw_main_text.trim().equalsIgnoreCase("false"))
		{
			drawMainText = false;
		}
		else if( str_draw_main_text.trim().equalsIgnoreCase("true"))
		{
			//nothing
		}
		else
		{
			System.out.println("!> tree_drawmaintext parameter error, ignoring "+str_draw_main_text);
		}
	}


	String str_draw_sub_text = applet.getParameter("tree_drawsubtext");

	drawSubText = true;
	if( str_draw_sub_text  != null )
	{
		if( str_draw_sub_text.trim().equalsIgnoreCase("false"))
		{
			drawSubText = false;
		}
		else if( str_draw_sub_text.trim().equalsIgnoreCase("true"))
		{
			//nothing
		}
		else
		{
			System.out.println("!> tree_drawsubtext parameter error, ignoring "+str_draw_sub_text);
		}
	}


	String str_draw_main_border = applet.getParameter("tree_drawmainborder");

	drawMainBorder = true;
	if( str_draw_main_border  != null )
	{
		if( str_draw_main_border.trim().equalsIgnoreCase("false"))
		{
			drawMainBorder = false;
		}
		else if( str_draw_main_border.trim().equalsIgnoreCase("true"))
		{
			//nothing
		}
		else
		{
			System.out.println("!> tree_drawmainborder parameter error, ignoring "+str_draw_main_border);
		}
	}

	String str_draw_dots = applet.getParameter("tree_drawdots");

	drawDots = true;
	if( str_draw_dots  != null )
	{
		if( str_draw_dots.trim().equalsIgnoreCase("false"))
		{
			drawDots = false;
		}
		else if( str_draw_dots.trim().equalsIgnoreCase("true"))
		{
			//nothing
		}
		else
		{
			System.out.println("!> tree_drawdots parameter error, ignoring "+str_draw_dots);
		}
	}

	String str_draw_mouseclicklink = applet.getParameter("tree_drawmouseclicklink");

	drawClickLinks = true;
	if( str_draw_mouseclicklink  != null )
	{
		if( str_draw_mouseclicklink.trim().equalsIgnoreCase("false"))
		{
			drawClickLinks = false;
		}
		else if( str_draw_mouseclicklink.trim().equalsIgnoreCase("true"))
		{
			//nothing
		}
		else
		{
			System.out.println("!> tree_drawmouseclicklink parameter error, ignoring "+str_draw_mouseclicklink);
		}
	}

	return(true);
}

/**
 * Returns true for an unregistered or accepted registration and false otherwise; every false path
 * except the grantLocalFileAccess one sets paramError.
 */
private boolean checkRegistration()
// return true = OK false = invalid registration parameter
{
	String	registeredMode	= null;

	ParameterChecker pc = new ParameterChecker(applet);
	registeredMode = pc.getRegistration();
	pc = null;

	// A null value from ParameterChecker fails without a log line of its own here.
	if( registeredMode == null )
	{
		paramError = true;
		return(false);
	}

	//no registration
	if( registeredMode.trim().equalsIgnoreCase("unregistered") )
	{
		System.out.println(">> unregistered version");
		return(true);
	}


	// Every check below works on the unscrambled text, never on the raw parameter.
	String license = (new KeyedPermutation()).unscramble(registeredMode);

	if( microsoftJvm )
	{
		System.gc();
	}

	URL local_url = applet.getCodeBase();

	System.out.println(">> protocol: "+ local_url.getProtocol()  );
	// A file code base and a network code base are checked by different rules.
	if( local_url.getProtocol().equals("file") )
	{
		/* ------------------------- single machine CD-Rom version  ------------*/
		
		if( netscapeJvm )
		{
			// The privilege request happens only on netscapeJvm and before the value is checked.
			if( ! grantLocalFileAccess() )
			{
				return(false);
			}
		}

		//validate version

		if( ! ((license.length() == 18) &&
		       (license.startsWith("_csmi_"))) )
		{
			if( license.startsWith("_scmi_")
			||  license.startsWith("_mcsi_")
			||  license.startsWith("_icsm_")
			)
			{
				System.out.println(">> registered license for internet use");
				return(true);
			}
			System.out.println("!! parameter required_registration error: "+registeredMode);
			paramError = true;
			return(false);
		}

		System.out.println(">> registered license for CD-ROMs");
		return(true);
	}
	else
	{
		/* -------------- Web / LAN / intranet / WAN ----*/
		
		if( license.length() < 20 )
		{
			System.out.println("!! parameter required_registration error: "+registeredMode);
			paramError = true;
			return(false);
		}

		// Example: a 25-character value leaves an 8-character tail from index 17 on. The document
		// base host must appear somewhere in that tail.
		String wide_url = license.substring(17);
		URL details = applet.getDocumentBase();
		String domain = new String(details.getHost().toLowerCase());
		if( wide_url.indexOf(domain) == -1  )
		{
			System.out.println("!! parameter required_registration error: "+registeredMode);
			System.out.println("!! permission denied: "+domain);
			paramError = true;
			return(false);
		}

		if( license.startsWith("_scmi_") )
		{
			/* -------------- single page intranet, Web / LAN / WAN ----*/
		
			String host = local_url.getHost().toLowerCase();
			String page = local_url.getFile().toLowerCase();
			String this_url = host+page;

			if( this_url.indexOf(wide_url) == -1 || wide_url.length() <= 4)
			{
				System.out.println("!! parameter required_registration error: "+registeredMode);
				System.out.println("!! You are working on '"+this_url+"'");
				System.out.println("!! You are registered for     '"+ wide_url+"'");
				paramError = true;
				return(false);
			}
			System.out.println(">> \"Single Web Page\" license");
			return(true);
		}

		/* -------------- multiple pages internet / intranet, Web / LAN / WAN ----*/

		else if( license.startsWith("_mcsi_") )
		{
			System.out.println(">> checking for \"Multiple Web Pages\" license ...");
		}
		else if( license.startsWith("_icsm_") )
		{
			System.out.println(">> checking for \"Intranet\" license ...");
		}
		else
		{
			System.out.println("!! parameter required_registration error: "+registeredMode);
			paramError = true;
			return(false);
		}

		System.out.println(">> domain: "+ domain);
		System.out.println(wide_url);

		// The two multi-page prefixes additionally need the tail to begin with the document host,
		// not just contain it.
		if( !wide_url.startsWith(domain) )
		{
			paramError = true;
			System.out.println("!! parameter required_registration error: "+registeredMode);
			System.out.println("!> permission denied: "+domain);
			return(false);
		}
		System.out.println(">> ... valid license");

	}

	return(true);
}




/*******************************************************************

		drawing

*******************************************************************/

public void paint(Graphics g)
{	
	// The error screen wins over the loading screen, and both win over the tree image.
	if( paramError || systemError || scriptError )
	{
		drawErrorScreen( g );
		return;
	}
	
	
	
	if( loadScreenShown && loading )
	{
		drawLoadingScreen( g );
		return;
	}

	if( bufferImage != null )
	{
		// Taking a new Graphics here discards any clip an animation left on the old one.
		g.drawImage(bufferImage, 0, scrollOffset, this);
		//buffer access
		bufferGraphics = bufferImage.getGraphics();
	}
}


public void setScrollOffset(int sOffset)
{
	// Redraws at once through getGraphics instead of waiting for repaint.
	scrollOffset = sOffset;
	paint(getGraphics());
}


private void drawTree()
{
	bufferGraphics.setColor(rootNode.backgroundColor);
	// Fills the whole buffer, including the extraHeight strip below the panel, with the root
	// background colour.
	bufferGraphics.fillRect(0, 0, getSize().width, getSize().height + extraHeight);


	Image rootImage;

	rootImage = (rootNode.backgroundImage==null)?null:(Image)imageCache.get(rootNode.backgroundImage);

	if( rootImage != null )
	{
		bufferGraphics.drawImage(rootImage, 0, 0, this);
	}

	if( rootNode.childCount() > 1 && drawDots )
	{
		// The dotted line starts at the middle of the first row and is made even. Example:
		// topOffset 40 and row 25 give 52; with three rows it ends at 52 + 2*25 = 102. A
		// horizontal dot run from lineX+1 to mainIconOffsetX marks each row.
		int beginY = topOffset + rootNode.rowHeight/2;
		// assure even value
		if( beginY%2 != 0 )
		{
			beginY++;
		}
		
		int endY = beginY + (rootNode.childCount() - 1) * rootNode.rowHeight;
		int dotX = lineX;
		drawDashedLine(bufferGraphics, rootNode.dotsColor, dotX, beginY, dotX, endY);
		int dotX2 = mainIconOffsetX;
		for( int i=0; i<rootNode.childCount(); i++ )
		{
			drawDashedLine(bufferGraphics, rootNode.dotsColor,
			dotX+1, beginY, dotX2, beginY);

			beginY += rootNode.rowHeight;
		}
	}

	for( int i=0; i<rootNode.childCount(); i++ )
	{
		TreeNode drawNode = rootNode.childAt(i);	
		if( drawMainText )
		{
			// Labels depend on drawMainText, but icons are drawn for every top-level row.
			drawMainLabel(drawNode, i);
		}
		drawNodeIcon(drawNode, i);
	}
}



/**
 * Puts an item back to its normal look when it stops being selected. It draws the parent's
 * background image over the row, redraws the icon and writes the text on a box of eraseColor.
 */
private void drawEntryLabel(TreeItemBase item, Color eraseColor, Image eraseImage, Color textColor)
{
	if( ! drawClickLinks )
	{
		return;
	}
	int currLevel = item.level;

	if( !drawMainText && currLevel < 2)
	{
		return;
	}

	FontMetrics fm = getFontMetrics(item.font);
	int x;
	// Deeper items indent by their parent's level. Example: subTextOffsetX 55, indent 20 and
	// parent level 2 give x 75.
	if(currLevel > 1)
	{
		x = subTextOffsetX + (item.parent.level-1) * levelIndentX;
	}
	else
	{
		x = mainTextOffsetX;
	}
	
	// Baseline for text centred in the row. Example: row 20, font height 15, descent 3 give 10 + 7
	// - 3 = 14, plus the row's y from yOffsetOf.
	int y = item.parent.rowHeight/2 + fm.getHeight()/2 - fm.getDescent();
	int offsetY = yOffsetOf(item);

	if( eraseImage != null )
	{
		
		bufferGraphics.drawImage(eraseImage, 0, offsetY, this);

		// Level 2 icons sit at subIconOffsetX, and each deeper level adds levelIndentX.
		int iconX = (currLevel-2) * levelIndentX + subIconOffsetX;
		
		Image nodeIcon = getNodeImage(item);
		int iconY = item.parent.rowHeight/2 - nodeIcon.getHeight(this)/2;
		bufferGraphics.drawImage(nodeIcon, iconX, iconY+offsetY, this);
	}

	if( drawSubText )
	{
		drawMultilineText(bufferGraphics, item, x, y+offsetY, textColor, eraseColor);
	}

}


/**
 * Draws only the selected look of an item's text on its box, at the same position drawEntryLabel
 * uses; the icon is not touched.
 */
private synchronized void drawEntryText(TreeItemBase item, Color eraseColor, Color textColor)
{
	if( ! drawClickLinks )
	{
		return;
	}
	int currLevel = item.level;

	if( !drawMainText && currLevel < 2)
	{
		return;
	}


	FontMetrics fm = getFontMetrics(item.font);
	int x;
	if(currLevel > 1)
	{
		x = subTextOffsetX + (item.parent.level-1) * levelIndentX;
	}
	else
	{
		x = mainTextOffsetX;
	}
	
	int y = item.parent.rowHeight/2 + fm.getHeight()/2 - fm.getDescent();
	int offsetY = yOffsetOf(item);

	if( drawSubText )
	{
		drawMultilineText(bufferGraphics, item, x, y+offsetY, textColor, eraseColor);
	}
}


private synchronized void drawFolderHeader(TreeMenu node)
{
	// Shows a folder's open icon in its row, in the buffer and then on screen, before its children
	// are rendered.
	Image folderImage = (node.mouseOutOpenImage==null)?null:(Image)imageCache.get(node.mouseOutOpenImage);

	int currLevel = node.level;
	// Level 1 icons use mainIconOffsetX, level 2 uses subIconOffsetX, and each deeper level adds
	// levelIndentX. Example: level 4 gives 35 + 2*20 = 75.
	int x = currLevel>1?subIconOffsetX:mainIconOffsetX;

	if( currLevel > 2 )
	{
		x += (currLevel-2)*levelIndentX;
	}

	int y = node.parent.rowHeight/2 - folderImage.getHeight(this)/2;
	int offsetY = yOffsetOf(node);


	if( drawDots )
	{
		// A dotted line runs down from under the icon's centre to two pixels above the row's end.
		// It joins the vertical line that renderFolder draws in the children's strip.
		int dotX2 = x + folderImage.getWidth(this)/2;
		int dotX = dotX2;

		int dotY1 = y + folderImage.getHeight(this);
		//assure Y offset
		if( dotY1 % 2 != 0 )
		{
			dotY1++;
		}

		int dotY2 = node.parent.rowHeight;
		//stop two pixels above the row end
		dotY2 -= 2;

		drawDashedLine(bufferGraphics, node.dotsColor, dotX, dotY1+offsetY, dotX2, dotY2+offsetY);
	}


	Image backgroundImage = (node.backgroundImage==null)?null:(Image)imageCache.get(node.backgroundImage);

	// Without a background image, the area of the closed icon is first filled with the parent
	// colour, so the closed icon does not show through the open one.
	if( backgroundImage == null )
	{
		bufferGraphics.setColor(node.parent.backgroundColor);
		Image closedImage = (node.mouseOutClosedImage==null)?null:(Image)imageCache.get(node.mouseOutClosedImage);
		bufferGraphics.fillRect(x, y+offsetY, closedImage.getWidth(this), closedImage.getHeight(this));
	}

	bufferGraphics.drawImage(folderImage, x, y+offsetY, this);
	getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
}


/**
 * Renders the strip image of a folder's children, stripHeight tall and panel wide, which
 * animateOpen slides in; the buffer itself is not changed here.
 */
private synchronized void renderFolder(TreeMenu drawNode)
{
	//width and height of drawing buffer
	int	bufferH = drawNode.stripHeight;
	int	bufferW = getSize().width;

	logMemoryUsage();

	Image buffer = createImage(bufferW, bufferH);
	Graphics draw = buffer.getGraphics();


	//expanded image background icon
	int drawLevel = drawNode.level;
	// Children's icons sit one indent right of the folder. Example: a level 2 folder gives 20 + 35
	// = 55.
	int drawIconX = (drawLevel-1) * levelIndentX + subIconOffsetX;

	
	draw.setColor(drawNode.backgroundColor);
	draw.fillRect(drawIconX-5, 0, bufferW-(drawIconX-5), bufferH);

	//draw background color
	TreeMenu currNode = drawNode.parent;
	int	currIndentX = drawIconX - levelIndentX;
	// Columns to the left of the children get the background colours of the folder's parent, then
	// of the parent's parent and upward, one indent per level, so earlier levels keep their
	// colours.
	for( int i=drawLevel; i>0; i-- )
	{
		
		draw.setColor(currNode.backgroundColor);
		draw.fillRect(currIndentX-5, 0, levelIndentX, bufferH);
		currIndentX -= levelIndentX;
		currNode = currNode.parent;
		
	}
	draw.setColor(rootNode.backgroundColor);

	draw.fillRect(0, 0, currIndentX+levelIndentX, bufferH);

	

	//draw parent folders dots

	if( drawDots )
	{
		int dotY1 = 0;
		int dotY2 = bufferH;

		int dotX2 = 0;

		Image currentImg = (drawNode.mouseOutOpenImage==null)?null:(Image)imageCache.get(drawNode.mouseOutOpenImage);
		// The folder's vertical line runs under the centre of its open icon and stops at the
		// middle of the last child row. Example: four rows of 20 end it at 80 - 10 = 70;
		// horizontals at 10, 30, 50 and 70 reach each child icon.
		int currentW = currentImg.getWidth(this) / 2;

		int dotX = 0;
		if( drawLevel == 1 )
		{
			//root
			dotX = mainIconOffsetX + currentW;
		}
		else
		{
			dotX = drawIconX - levelIndentX + currentW;
		}
		dotX2 = dotX;
			int dotY3 = drawNode.rowHeight / 2;
			dotY2 -= dotY3;

			//vertical line
			drawDashedLine(draw, drawNode.dotsColor, dotX, dotY1, dotX2, dotY2);

			
			dotX++;
			TreeMenu currentParent = drawNode;
			TreeMenu currentParentParent = currentParent.parent;
			int dotY4 = drawNode.rowHeight / 2;

			for( int i=0; i<drawNode.childCount(); i++ )
			{
				//horizontal dots to every child
				dotX2 = drawIconX;
				drawDashedLine(draw, drawNode.dotsColor, dotX, dotY4, dotX2, dotY4);
				dotY4 += drawNode.rowHeight;
			}
			if( drawNode.parent != rootNode )
			{

				boolean mayDraw = true;

				currentParent = drawNode;
				currentParentParent = currentParent.parent;
				dotY1 = 0;
				dotY2 = bufferH;

				// Walks up the ancestor chain. An ancestor's line continues through this strip
				// only when the child on the path is not that ancestor's last child, since
				// otherwise nothing below connects to it.
				while(  true )
				{
					//no line below the last element of a row
					if( currentParent == currentParentParent.lastChild() )
					{
						mayDraw = false;
					}
					else {
						mayDraw = true;
					}

					currentParent = currentParentParent;
					currentParentParent = currentParent.parent;	

					if( currentParentParent == rootNode )
					{
						break;
					}

					if( mayDraw )
					{
						currentImg = (currentParent.mouseOutOpenImage==null)?null:(Image)imageCache.get(currentParent.mouseOutOpenImage);
						dotX2 = subIconOffsetX + currentImg.getWidth(this) / 2 +(currentParent.level-2)*levelIndentX;
						dotX = dotX2;
						drawDashedLine(draw, currentParent.dotsColor, dotX2, dotY1, dotX, dotY2);
					}
				}
				if( mayDraw )
				{
					currentImg = (currentParent.mouseOutOpenImage==null)?null:(Image)imageCache.get(currentParent.mouseOutOpenImage);
					dotX = mainIconOffsetX + currentImg.getWidth(this) / 2;
					dotX2 = dotX;
					drawDashedLine(draw, currentParent.dotsColor, dotX, dotY1, dotX2, dotY2);
				}
				// The root line at lineX continues unless the top-level ancestor is the last
				// top-level row.
				if( currentParent != rootNode.lastChild() )
				{
					drawDashedLine(draw, rootNode.dotsColor, lineX, 0, lineX, bufferH);
				}

			}
			else 
			{
				if( drawNode != rootNode.lastChild() )
				{
					drawDashedLine(draw, rootNode.dotsColor, lineX, 0, lineX, bufferH);
				}
			}
		
	}

	Image backgroundImage = (drawNode.backgroundImage==null)?null:(Image)imageCache.get(drawNode.backgroundImage);
	for( int i=0; i<drawNode.childCount(); i++ )
	{
		TreeNode drawSubNode = drawNode.childAt(i);

		//select background
		if( backgroundImage != null )
		{
			draw.drawImage(backgroundImage, 0, drawNode.rowHeight*i, this);
		}

		FontMetrics fm = getFontMetrics(drawSubNode.font);
		int x = subTextOffsetX + (drawNode.level-1)*levelIndentX;
		int y = (drawNode.rowHeight + fm.getHeight())/2 - fm.getDescent() + drawNode.rowHeight*i;

		// The current selection is drawn with its click colours on a box, so a reopened folder
		// keeps showing it as selected.
		if( selectedItem == drawSubNode && drawClickLinks )
		{
			if( drawSubText )
			{
				//draw selected text
				drawMultilineText(draw, drawSubNode, x, y, selectedItem.clickTextColor, selectedItem.clickBgTextColor);
			}
		}
		else
		{
			if( drawSubText )
			{
				//draw normal text
				drawMultilineText(draw, drawSubNode, x, y, drawSubNode.color, null);
			}
		}

		Image nodeIcon = getNodeImage(drawSubNode);
		draw.drawImage(nodeIcon, drawIconX, drawNode.rowHeight/2-nodeIcon.getHeight(this)/2 + drawNode.rowHeight*i, this);
	}
	drawNode.stripImage = buffer;


	// stripY is -1 until set, and is computed once on the first render and then reused.
	if( drawNode.stripY == -1 )
	{
		drawNode.stripY = computeFolderY(drawNode);
	}

	draw.dispose();
	draw = null;
	buffer = null;
	backgroundImage = null;
}


/**
 * Slides a folder's children open inside the buffer and on screen; renderFolder must already have
 * set stripImage and stripY.
 */
private void animateOpen(TreeMenu currNode)
{
	int	nodeY = currNode.stripY;

	int cutHeight = getSize().height + extraHeight - nodeY;

	// Everything from stripY down is copied aside; the clip keeps each frame below stripY, so only
	// the part of the strip that has slid in shows.
	bufferGraphics.clipRect(0, nodeY, getSize().width, cutHeight);

	logMemoryUsage();

	Image buffer = createImage(getSize().width, cutHeight);
	Graphics draw = buffer.getGraphics();
	
	draw.drawImage(bufferImage, 0, -nodeY, this);

	if( ! microsoftJvm )
	{
		//measure the drawing speed, used as delay for later scrolling
		long time = 0;
		if( currNode.pixelDelay == 0 )
		{
			time = System.currentTimeMillis();
		}

		int currIconY = nodeY;
		// Each frame puts the strip's bottom edge and the saved lower part at currIconY. Example:
		// 80 px of children at speed 3 stop at 81, so the exact frame at 80 is drawn after the
		// loop; at speed 2 the last frame lands on 80 and none is added.
		while( currIconY < nodeY+currNode.childCount() * currNode.rowHeight + 1 )
		{
			//expand folder (move borders) to [currIcon+1]

			bufferGraphics.drawImage(currNode.stripImage, 0, currIconY - currNode.childCount()*currNode.rowHeight, this);
			bufferGraphics.drawImage(buffer, 0, currIconY, this);
			getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
			currIconY += scrollSpeed;
		}
		if( currIconY != nodeY + currNode.childCount() * currNode.rowHeight + scrollSpeed )
		{
			bufferGraphics.drawImage(currNode.stripImage, 0, nodeY, this);
			bufferGraphics.drawImage(buffer, 0, nodeY + currNode.childCount() * currNode.rowHeight, this);
			getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
		}

		//per pixel delay
		if( currNode.pixelDelay == 0 )
		{
			// The first slide is timed, and twice the per-pixel time is stored as the delay for
			// later scroll animation. Example: 4 children in 20 px rows slid in 159 ms gives
			// (1+159)/80 = 2, so pixelDelay is 4 ms. If the slide takes under one ms per pixel, diff
			// is 0, pixelDelay stays 0, and the next opening measures again. This needs a non-empty
			// folder with a non-zero row height, or the divisor is 0.
			long diff = (1 + System.currentTimeMillis() - time)/(currNode.childCount()*currNode.rowHeight);
			currNode.pixelDelay = 2 * diff;
		}
	}
	else
	{
		// On microsoftJvm the folder opens in one draw. pixelDelay is then never measured and stays
		// 0, so scrolls that use it sleep 0 ms per pixel.
		bufferGraphics.drawImage(currNode.stripImage, 0, nodeY, this);
		bufferGraphics.drawImage(buffer, 0, nodeY + currNode.childCount() * currNode.rowHeight, this);
		getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
	}

	// Fetching a new Graphics removes the clip set above.
	bufferGraphics = bufferImage.getGraphics();
	draw.dispose();
	draw = null;
	buffer.flush();
	buffer = null;
	currNode = null;
	
	if(microsoftJvm)
	{
		System.gc();
	}
}


/**
 * Folders use their closed icon and leaves their normal icon; a missing image name gives null.
 */
private Image getNodeImage(TreeNode node)
{
	Image nodeImage;

	if( node.container )
	{
		nodeImage = (((TreeMenu)node).mouseOutClosedImage == null)?null:(Image)imageCache.get(((TreeMenu)node).mouseOutClosedImage);
	}
	else
	{
		nodeImage = (((TreeItemBase)node).mouseOutImage == null)?null:(Image)imageCache.get(((TreeItemBase)node).mouseOutImage);
	}
	return(nodeImage);
}


private void createBuffer()
{
	logMemoryUsage();
	// Each call replaces the buffer with a blank one, so drawTree has to follow.
	bufferImage = createImage(getSize().width, getSize().height + extraHeight);
	bufferGraphics = bufferImage.getGraphics();
}


private void computeTotalHeight()
{
	// Example: five rows of 20 with topOffset 40 give 180; a 300 px root background image raises
	// it to 300.
	totalHeight = rootNode.childCount() * rootNode.rowHeight;
	totalHeight += 2 * topOffset;

	if( rootNode.backgroundImage != null )
	{
		Image backgroundImage = (Image)imageCache.get(rootNode.backgroundImage);

		int iconHeight = backgroundImage.getHeight(this);
		if( iconHeight > totalHeight )
		{
			totalHeight = iconHeight;
		}
	}

	((TreeViewPanel)getParent()).updateScrollbar(totalHeight, 0);
}


private void drawMainLabel(TreeNode mainNode, int currNodeNo)
{
	// The row height is taken as rootNode.stripHeight / childCount, which needs at least one child.
	int rowHeight = rootNode.stripHeight / rootNode.childCount();

	FontMetrics fm = getFontMetrics(mainNode.font);
	int x = mainTextOffsetX;
	// Example: row 20, font height 15, descent 3, row index 2 and topOffset 40 give 17 - 3 + 40 +
	// 40 = 94.
	int y = (rowHeight + fm.getHeight())/2 - fm.getDescent() + rowHeight*currNodeNo + topOffset;
	if( drawSubText )
	{
		drawMultilineText(bufferGraphics, mainNode, x, y, mainNode.color, null);
	}
}


private void drawText(Graphics g, String displayText, int textX, int textY, Color textColor, Font textFont)
{
	g.setColor(textColor);
	g.setFont(textFont);
	g.drawString(displayText, textX, textY);
}


private synchronized void drawNodeIcon(TreeNode labelNode, int currNodeNo)
{
	// Centres the icon in its top-level row, using the same row height as drawMainLabel.
	int rowHeight = rootNode.stripHeight / rootNode.childCount();
	Image nodeImage = getNodeImage(labelNode);
	int annotateY = rowHeight/2 - nodeImage.getHeight(this)/2 + rowHeight*currNodeNo + topOffset;

	bufferGraphics.drawImage(nodeImage, mainIconOffsetX, annotateY, this);
}


private synchronized void handleHover(int x, int y)
{
	int highlightY = topOffset;

	if( y < highlightY )
	{
		if( hoveredNode != null )
		{
			getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
			applet.showStatus("");

			hoveredNode = null;
		}
		return;
	}

	TreeNode highlightNode;
	for( int i=0; i<visibleNodes.size(); i++ )
	{
		highlightNode = (TreeNode)visibleNodes.elementAt(i);
		// Here a row's height is parent.stripHeight / parent.childCount(). Pointer positions above
		// topOffset or below the last row clear the highlight.
		highlightY += highlightNode.parent.stripHeight / highlightNode.parent.childCount();

		if( y < highlightY )
		{
			// Hovering the same row again does nothing, so the highlight does not flicker.
			if( highlightNode == hoveredNode )
			{
				return;
			}

			//display status bar line message
			if( highlightNode.status != null )
			{
				applet.showStatus(highlightNode.status);
			}
			else
			{
				applet.showStatus("");
			}
			
			if( highlightNode != hoveredNode )
			{
				// The buffer copy wipes the old highlight before the new row is drawn on screen.
				getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
				drawNode(highlightNode);
				hoveredNode = highlightNode;
				return;
			}
		}
	}
	if( hoveredNode != null )
	{
		hoveredNode = null;
		getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
		applet.showStatus("");
	}
}


private synchronized void handleClick(int x, int y)
{
	// Uses each row's parent rowHeight. Example: topOffset 40 and rows of 20: y 75 passes 60 and
	// stops before 80, so the second visible row is activated; a y below the last row does
	// nothing.
	int clickY = topOffset;

	if( y < clickY )
	{
		return;
	}

	TreeNode clickNode;
	for( int i=0; i<visibleNodes.size(); i++ )
	{
		clickNode = (TreeNode)visibleNodes.elementAt(i);
		clickY += clickNode.parent.rowHeight;
		if( y < clickY )
		{
			activate(clickNode);
			return;
		}
	}
}


/**
 * Both paths share this lock with the other synchronized drawing methods, so a hover cannot draw
 * while a click animates.
 */
private synchronized void handleMouse(int x, int y, boolean click)
{
	if( ! click )
	{
		handleHover(x, y);
	}
	else
	{
		handleClick(x, y);
	}
}


private void drawNode(TreeNode node)
{
	int offsetY = yOffsetOf(node);
	// The row's slice of the buffer is copied into the parent's shared rowImage through
	// rowGraphics, and the mouse-over look is then painted over that slice, never over the buffer.
	node.parent.rowGraphics.drawImage(bufferImage, 0, -offsetY, this);

	if( node.container )
	{
		TreeMenu currNode = (TreeMenu)node;
		// Open and closed folders each have their own border, icon and text colours.
		if( isExpanded(currNode) )
		{
			//folder open
			drawBorderRect(currNode.parent.rowGraphics, currNode.parent.rowHeight, currNode.mouseOverOpenBorderColor, node.level);

			Image folderImage = (currNode.mouseOverOpenImage==null)?null:(Image)imageCache.get(currNode.mouseOverOpenImage);
			drawNodeImageAt(currNode.parent.rowGraphics, folderImage, currNode.parent.rowHeight, node.level);

			//draw text
			drawLabel(currNode.parent.rowGraphics, currNode.parent.rowHeight, node, currNode.mouseOverOpenTextColor, currNode.mouseOverOpenBgTextColor);
		}
		else
		{
			//folder closed
			drawBorderRect(currNode.parent.rowGraphics, currNode.parent.rowHeight, currNode.mouseOverClosedBorderColor, node.level);

			Image folderImage = (currNode.mouseOverClosedImage==null)?null:(Image)imageCache.get(currNode.mouseOverClosedImage);
			drawNodeImageAt(currNode.parent.rowGraphics, folderImage, currNode.parent.rowHeight, node.level);

			drawLabel(currNode.parent.rowGraphics, currNode.parent.rowHeight, node, currNode.mouseOverClosedTextColor, currNode.mouseOverClosedBgTextColor);
		}
	}
	else
	{
		TreeItemBase currNode = (TreeItemBase)node;
		drawBorderRect(currNode.parent.rowGraphics, currNode.parent.rowHeight, currNode.mouseOverBorderColor, node.level);

		Image itemImage = (currNode.mouseOverImage==null)?null:(Image)imageCache.get(currNode.mouseOverImage);
		drawNodeImageAt(currNode.parent.rowGraphics, itemImage, currNode.parent.rowHeight, node.level);

		// A selected leaf keeps its selection text; only its border and icon change.
		if( selectedItem != currNode )
		{
			//item
			drawLabel(node.parent.rowGraphics, node.parent.rowHeight, node, currNode.mouseOverTextColor, currNode.mouseOverBgTextColor);
		}
	}

	// Only the row image goes to the screen, at the row's y shifted by scrollOffset.
	getGraphics().drawImage(node.parent.rowImage, 0, offsetY + scrollOffset, this);
}

private void drawBorderRect(Graphics g, int nodeHeight, Color borderColor, int nodeLevel)
{
	// A null border colour means no border, and top-level rows get one only when drawMainBorder is
	// set.
	if( borderColor == null )
	{
		return;
	}

	int x;

	if( nodeLevel > 1 )
	{
		x = subIconOffsetX + (nodeLevel-2)*levelIndentX;
	}
	else
	{
		if( !drawMainBorder )
		{
			return;
		}
		x = mainIconOffsetX;
	}
	// The border starts 5 px left of the icon and reaches the panel's right edge minus one.
	// Example: a level 3 node gives 35 + 20 - 5 = 50.
	x -= 5;

	g.setColor(borderColor);
	g.drawRect(x, 0, getSize().width- ( 1 + x ), nodeHeight - 1);
}


private int yOffsetOf(TreeNode item)
{
	// Returns the top of the item's row: topOffset plus the heights of the rows before it. An item
	// that is not visible gets the y below the last row. This equals heightBefore(item) +
	// topOffset - the item's row height.
	int itemY = topOffset;

	TreeNode visibleItem;
	for( int i=0; i<visibleNodes.size(); i++ )
	{
		visibleItem = (TreeNode)visibleNodes.elementAt(i);
		if( visibleItem == item )
		{
			break;
		}
		itemY += visibleItem.parent.rowHeight;
	}
	return(itemY);
}


private TreeMenu topLevelAncestor(TreeNode node)
{
	// Callers pass nodes at level 2 or deeper, so the walk stops at a top-level row. Example: a
	// level 3 folder yields its grandparent.
	TreeMenu current = node.parent;
	while( current.parent != rootNode  )
	{
		current = current.parent;
	}
	return current;
}

private TreeMenu topLevelAncestorOf(TreeMenu topNode)
{
	return(topLevelAncestor(topNode));
}


private void drawNodeImageAt(Graphics g, Image nodeImage, int nodeHeight, int nodeLevel)
{
	int imageX;
	if( nodeLevel > 1 )
	{
		imageX = subIconOffsetX;
	}
	else
	{
		imageX = mainIconOffsetX;
	}
	if( nodeLevel > 2 )
	{
		imageX += (nodeLevel - 2) * levelIndentX;
	}
	// Uses the same x rule as drawFolderHeader and centres the image vertically in a row of
	// nodeHeight.
	g.drawImage(nodeImage, imageX, nodeHeight / 2 - nodeImage.getHeight(this)/2, this);
}


private void drawLabel(Graphics g, int nodeHeight, TreeNode textNode, Color labelColor, Color labelBgColor)
{
	int currentLevel = textNode.level;
	int textX;
	int textY;
	FontMetrics fm = getFontMetrics(textNode.font);
	if( currentLevel > 1 )
	{
		textY = (nodeHeight + fm.getHeight())/2 - fm.getDescent();
		textX = subTextOffsetX + (textNode.parent.level-1)*levelIndentX;
	}
	else
	{
		// Top-level text is skipped when drawMainText is off; deeper text follows only
		// drawSubText.
		if( !drawMainText )
		{
			return;
		}
		textY = (nodeHeight + fm.getHeight())/2 - fm.getDescent();
		textX = mainTextOffsetX;
	}
	if( drawSubText )
	{
		drawMultilineText(g, textNode, textX, textY, labelColor, labelBgColor);
	}
}


private synchronized boolean isExpanded(TreeMenu node)
{
	// A folder counts as open when its first child is visible, which relies on a folder's children
	// being inserted and removed together.
	return visibleNodes.contains(node.childAt(0));
}

/*******************************************************************

		folder management

*******************************************************************/


private synchronized void showEntry(TreeItemBase view, boolean rePaint)
{
	if( selectedItem == view )
	{
		return;
	}
	if( rePaint )
	{
		// With rePaint set, the item's activate() decides, and false leaves the selection
		// unchanged. Items whose isSelectable() is false are never selected.
		if( ! view.activate() )
		{
			return;
		}
		if( view.status != null )
		{
			applet.showStatus("");
		}
	}


	if( ! view.isSelectable() )
	{
		return;
	}

	/* unselect current */


	if( selectedItem != null )
	{
		// The old selection is redrawn with normal colours only if it is visible; otherwise
		// renderFolder draws it normally the next time its folder opens.
		if( visibleNodes.contains(selectedItem) )
		{
			Color	bcg_color = selectedItem.parent.backgroundColor;
			TreeItemBase unselectItem = selectedItem;
			Image 	selectImage = selectedItem.parent.backgroundImage==null?null:
					(Image)imageCache.get(selectedItem.parent.backgroundImage);
			drawEntryLabel(unselectItem, bcg_color, selectImage, selectedItem.color);
		}
	
	}
	
	/* select current */

	drawEntryText(view, view.clickBgTextColor, view.clickTextColor);



	selectedItem = view;
	// The new look is in the buffer first, so a later hover or expose repaint keeps it.
	getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
}

private synchronized void activate(TreeNode node)
{
	// Leaves are shown with rePaint true; folders toggle with parent scrolling turned off.
	if( ! node.container )
	{
		showEntry((TreeItemBase)node, true);
		return;
	}

	((TreeViewPanel)getParent()).setScrollEnabled(false);
	try
	{
		toggleFolder((TreeMenu)node);
	}
	catch(OutOfMemoryError e)
	{
		// Running out of memory during an animation sets systemError and repaints, so paint()
		// shows the error screen; parent scrolling is left disabled.
		System.out.println("?> WARNING need more memory ...\n... "+e.toString());
		systemError = true;
		System.gc();
		this.repaint();
		return;
	}
	((TreeViewPanel)getParent()).setScrollEnabled(true);
}

private synchronized void toggleFolder(TreeMenu folderNode)
{
	// Each toggle collects first, because opening creates images the size of the lower part of the
	// tree.
	System.gc();

	if( folderNode.status != null )
	{
		applet.showStatus("");
	}


	if( isExpanded(folderNode) )
	{
		collapseFolder(folderNode);
		return;
	}
	expandFolder(folderNode);
}


private synchronized void collapseFolder(TreeMenu folderNode)
{
	// Deeper open folders above this one on the stack are closed first, from the deepest up.
	// Example: stack A(1), B(2), C(3) and closing A pops C at i 3 and B at i 2; A is then erased
	// and popped last.
	if( ! expandedStack.empty() )
	{
		TreeMenu	expandedParent = (TreeMenu)expandedStack.peek();
		TreeMenu	toClose;

		for( int i=expandedParent.level; i>folderNode.level; i-- )
		{
			if( expandedStack.empty() )
			{
				break;
			}
			toClose = (TreeMenu)expandedStack.pop();
			eraseFolder(toClose);
			toClose.stripImage.flush();
			toClose.stripImage = null;
			if(microsoftJvm)
			{
				System.gc();
			}
			removeChildrenFromVisible(toClose);
			toClose = null;
		}

		expandedParent = null;
	}
	eraseFolder(folderNode);
	removeChildrenFromVisible(folderNode);
	// This pop assumes folderNode is now the top of the stack.
	expandedStack.pop();
	finishAnimation(folderNode);
}


private synchronized void eraseFolder(TreeMenu folderNode)
{
	// The body slides shut before the header gets its closed icon back.
	eraseFolderBelow(folderNode);
	eraseFolderHeader(folderNode);
}


private synchronized void eraseFolderBelow(TreeMenu folderNode)
{
	int	nodeY = folderNode.stripY;
	int cutHeight = getSize().height+extraHeight - nodeY;

	// Mirrors animateOpen: the lower part is copied aside and moved up by scrollSpeed each frame,
	// inside a clip from stripY down.
	bufferGraphics.clipRect(0, nodeY, getSize().width, cutHeight);

	logMemoryUsage();
	Image buffer = createImage(getSize().width, cutHeight);
	Graphics g = buffer.getGraphics();
	g.drawImage(bufferImage, 0, -nodeY, this);
	int folderSize = folderNode.childCount() * folderNode.rowHeight;


	if( ! microsoftJvm )
	{
		int currIconY = nodeY;
		// Example: 80 px at speed 3 end at -81, so the exact frame at -80 is added; speed 2 ends
		// its frames at -80 and needs none.
		while( currIconY > nodeY-folderSize-1 )
		{
			//shrink folder (move borders) to [currIcon-1]
			bufferGraphics.drawImage(buffer, 0, currIconY, this);
			getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
			currIconY -= scrollSpeed;
		}
		if( currIconY != nodeY-folderSize+scrollSpeed )
		{
			bufferGraphics.drawImage(buffer, 0, nodeY - folderSize, this);
			getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
		}
	}
	else
	{
		bufferGraphics.drawImage(buffer, 0, nodeY - folderSize, this);
		getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
	}
	bufferGraphics = bufferImage.getGraphics();
	g.dispose();
	g = null;
	buffer.flush();
	buffer = null;
	if( microsoftJvm )
	{
	System.gc();
	}
}


private synchronized void eraseFolderHeader(TreeMenu folderNode)
{
	Image folderImage = (folderNode.mouseOutClosedImage==null)?null:(Image)imageCache.get(folderNode.mouseOutClosedImage);

	int currLevel = folderNode.level;
	int x = currLevel>1?subIconOffsetX:mainIconOffsetX;

	if( currLevel > 2 )
	{
		x += (currLevel-2)*levelIndentX;
	}

	int dotY1 = folderNode.parent.rowHeight / 2;


	int dotY2 = dotY1 - folderImage.getHeight(this)/2;

	int offsetY = yOffsetOf(folderNode);

	bufferGraphics.setColor(folderNode.parent.backgroundColor);

	Image openImage = (folderNode.mouseOutOpenImage==null)?null:(Image)imageCache.get(folderNode.mouseOutOpenImage);


	// With dots on, the fill runs from the icon's top to the row's end and removes the line that
	// drawFolderHeader drew below the open icon. Example: row 20 and 16 px icons fill from 2 down
	// 18 px.
	if( drawDots )
	{
		bufferGraphics.fillRect(x, dotY2+offsetY, openImage.getWidth(this),
					 (openImage.getHeight(this) / 2 + dotY1) );
	}
	else
	{
		Image backgroundImage = (folderNode.backgroundImage==null)?null:(Image)imageCache.get(folderNode.backgroundImage);
		// Without dots, the icon area is cleared only when the folder has no background image.
		if( backgroundImage == null )
		{
			bufferGraphics.fillRect(x, dotY2+offsetY, openImage.getWidth(this),
				 openImage.getHeight(this));
		}
	}

	bufferGraphics.drawImage(folderImage, x, dotY2+offsetY, this);
	getGraphics().drawImage(bufferImage, 0, scrollOffset, this);
}


private void removeChildrenFromVisible(TreeMenu folderNode)
{
	// Removes direct children only; open descendants have to be removed earlier, which the stack
	// pops in collapseFolder and expandFolder do.
	for( int i=folderNode.childCount()-1; i>-1; i-- )
	{	
		visibleNodes.removeElement(folderNode.childAt(i));
	}
}


private void finishAnimation(TreeMenu oldTree)
{
	// After a collapse, a view scrolled up moves back down one pixel per pixelDelay. Example: -3
	// paints at -2, -1 and 0 and then stops at 0.
	if( scrollOffset < 0 )
	{
		scrollOffset++;
		while( scrollOffset < 1 )
		{
			try
			{
				Thread.sleep(oldTree.pixelDelay);
			}
			catch( Exception e )
			{
			}
			//update new position
			paint(getGraphics());
			scrollOffset++;
		}
		scrollOffset = 0;
		
	}
	((TreeViewPanel)getParent()).updateScrollbar(computeVisibleHeight(), 0);
}



private int computeVisibleHeight()
{
	int visibleHeight = totalHeight;
	TreeNode currNode;

	for( int i=0; i<visibleNodes.size(); i++ )
	{
		currNode = (TreeNode)visibleNodes.elementAt(i);
		// Top-level rows are already counted in totalHeight. Example: 180 plus an open folder of
		// four rows of 20 gives 260.
		if( currNode.parent == rootNode )
		{
			continue;
		}
		visibleHeight += currNode.parent.rowHeight;
	}
	return(visibleHeight);
}


private void insertChildren(TreeMenu node)
{
	// Children go right after the folder, inserted last to first, so they end up in child order.
	// The folder has to be in visibleNodes; otherwise indexOf gives -1 and they land at the top.
	int currChild = visibleNodes.indexOf(node) + 1;
	for( int i=node.childCount()-1; i>-1; i-- )
	{
		visibleNodes.insertElementAt(node.childAt(i), currChild);
	}
}


private synchronized void expandFolder(TreeMenu folderNode)
{
	if( ! expandedStack.empty() )
	{
		TreeMenu	toClose;

		// Open folders at this level or deeper are closed, deepest first, leaving one chain.
		// Example: A(1), B(2), C(3) open and a new level 2 folder pops C and B and keeps A.
		for( int i=((TreeMenu)expandedStack.peek()).level; i>=folderNode.level && ! expandedStack.empty(); i-- )
		{
			toClose = (TreeMenu)expandedStack.pop();
			eraseFolder(toClose);
			removeChildrenFromVisible(toClose);
		}
	}
	drawFolderHeader(folderNode);
	renderFolder(folderNode);
	// renderFolder has to run before animateOpen. It builds folderNode.stripImage and, on the first
	// opening, sets stripY, which is the y where animateOpen slides the children strip in.
	animateOpen(folderNode);
	// Children become visible only after the slide, so hit testing during the animation still sees
	// the old rows.
	insertChildren(folderNode);
	expandedStack.push(folderNode);

	// Top-level folders scroll by their own row index, and deeper folders by the visible row below
	// their last child.
	if( folderNode.level < 2 )
	{
		scrollToFolder(folderNode);
		return;
	}
	scrollToFolderBottom(folderNode);
}


private void showFolder(TreeMenu folderNode)
{
	if( folderNode.level < 2 )
	{
		scrollToFolder(folderNode);
	}
	else
	{
		scrollToFolderBottom(folderNode);
	}	
}

private void scrollToFolder(TreeMenu currNode)
{
	// Y just below a top-level folder's children. Example: rowIndex 2, root rows of 20, four
	// children of 25 and topOffset 40 give 60 + 100 + 40 = 200.
	int nextNodeY = (currNode.rowIndex+1)*rootNode.rowHeight + currNode.childCount()*currNode.rowHeight +topOffset;
	scrollTo(currNode, currNode, nextNodeY);
}


private void scrollToFolderBottom(TreeMenu currNode)
{
	// The top-level ancestor bounds how far the view may scroll; the row after this folder's last
	// child is the target.
	scrollTo(topLevelAncestor(currNode), currNode, computeNextSiblingY(currNode));
}


private int computeFolderY(TreeMenu folderNode)
{

	if( folderNode.level < 2 )
	{
		// A top-level folder's strip starts at the bottom of its own row.
		return( topOffset + rootNode.rowHeight*(folderNode.rowIndex+1) );
	}
	return(computeFolderBottom(folderNode));
}



private int computeFolderBottom(TreeMenu folderNode)
{
	// Adds (rowIndex + 1) × parent row height for each level below the top-level row. This is
	// valid because only this chain is open, so no other folder adds rows above. Example: a
	// top-level index 1 with root rows of 20 and topOffset 40 gives 80; a level 3 folder at index
	// 2 in rows of 18, inside a level 2 folder at index 0 in rows of 20, adds 54 + 20 for 154.
	TreeNode topLevelNode = topLevelAncestor(folderNode);

	int parentBottom = topOffset + rootNode.rowHeight*(topLevelNode.rowIndex+1);

	int nodeBottom = (folderNode.rowIndex+1)*folderNode.parent.rowHeight;
	TreeNode currNode = folderNode.parent;
	while( currNode != topLevelNode )
	{
		nodeBottom += (currNode.rowIndex+1)*currNode.parent.rowHeight;
		currNode = currNode.parent;
	}

	return( parentBottom + nodeBottom );
}


private int computeFolderTop(TreeMenu folderNode)
{
	// Returns the same y as computeFolderY does for a top-level folder, the bottom of its row.
	return( topOffset + rootNode.rowHeight*(folderNode.rowIndex+1) );
}

private int folderYPosition(TreeMenu rootAncestor)
{
	// This is only valid for the top-level folder of the open chain. Because just one chain is
	// open, every visible row before it is a top-level row of rootNode.rowHeight. Example: index 3,
	// row 20, topOffset 40 gives 100.
	return( visibleNodes.indexOf(rootAncestor) * rootNode.rowHeight + topOffset );
}


private int computeNextSiblingY(TreeMenu currNode)
{

	TreeNode lastChild = currNode.lastChild();

	// A folder with no last child gives -1, which scrollTo treats as fitting on screen.
	if( lastChild == null )
	{
		return(-1);
	}
	int subIndex = visibleNodes.indexOf(lastChild);

	int nextNodeY = topOffset;
	TreeNode iterateNode;
	// Sums visible rows up to and including the last child. If that child is not visible, indexOf
	// gives -1 and only topOffset is returned.
	for( int i=0; i<subIndex+1; i++ )
	{
		iterateNode = (TreeNode)visibleNodes.elementAt(i);
		nextNodeY += iterateNode.parent.rowHeight;
	}
	return(nextNodeY);
}

private void scrollTo(TreeMenu rootParent, TreeMenu currNode, int nextNodeY)
{
	// Scrolls only when the row after the folder would be below the panel; otherwise a scrolled-up
	// view eases back to 0.
	if( nextNodeY > getSize().height )
	{
		int rootParentY = folderYPosition(rootParent);

		int animY;

		// If the block from the top-level row down fits, its bottom is aligned with the panel's
		// bottom. Example: nextNodeY 450 and height 400 give animY 50.
		if( nextNodeY - rootParentY < getSize().height )
		{
			animY = nextNodeY - getSize().height;
		}
		else if( pendingNode == null )
		{
			animY = computeScrollTarget(rootParent, currNode, nextNodeY, rootParentY);
		}
		else
		{
			//hit target by selection
			animY = this.computeSelectedScrollTarget(rootParent, currNode, nextNodeY, rootParentY);
		}

		// Scrolling uses the pixel delay measured when this folder first slid open.
		animateScroll(animY, currNode.pixelDelay);
		((TreeViewPanel)getParent()).updateScrollbar(computeVisibleHeight(), animY);
	}
	else
	{
		int visibleHeight = computeVisibleHeight();
		int startOffset = scrollOffset;

		if( startOffset < 0 )
		{
			// Steps one pixel per pixelDelay. Example: -3 takes three steps up to 0.
			for( int i=0; i>startOffset; i-- )
			{
				try
				{
					Thread.sleep(currNode.pixelDelay);
				}
				catch( Exception e )
				{
				}
				//update new position
				scrollOffset++;
				paint(getGraphics());
				
			}
		}
			
		((TreeViewPanel)getParent()).updateScrollbar(visibleHeight, scrollOffset);
	}
}

private int computeSelectedScrollTarget(TreeMenu rootParent, TreeMenu currNode,
						int nextNodeY, int rootParentY)
{
	// Starts with the top-level ancestor at the top of the view and scrolls further only when the
	// pending item's row would end below the panel. Example: rootParentY 100, topOffset 40,
	// heightBefore 500 and height 400 give 440 and so 140.
	int currScrollY = rootParentY;
		// heightBefore counts from the first row, so the rows above the ancestor come off.
		int selectedY = heightBefore(pendingNode) - (rootParentY - topOffset);

		if( selectedY > getSize().height )
		{
			currScrollY += selectedY - getSize().height;
		}
	return(currScrollY);
}

private int computeScrollTarget(TreeMenu rootParent, TreeMenu currNode,
							int nextNodeY, int rootParentY)
{
	int currScrollY;
	// A top-level folder puts its own row at the top of the view.
	if( rootParent == currNode )
	{
		currScrollY = rootParentY;
	}
	else
	{
		// A folder row plus its children that fits is bottom-aligned; a taller one puts the
		// folder's row at the top, since nextNodeY minus that height is the row's y.
		int currHeight = currNode.parent.rowHeight + currNode.childCount() * currNode.rowHeight;

		if( currHeight < getSize().height )
		{
			currScrollY =  nextNodeY - getSize().height;
		}
		else
		{
			currScrollY = nextNodeY - currHeight;
		}
	}
	return(currScrollY);
}

private void animateScroll(int animY, long pixelDelay)
{


	// The target offset is -animY, and animDy is the distance left. Example: scrollOffset -30 and
	// animY 80 give 50 one-pixel steps, with pixelDelay ms between them.
	int animDy = (animY+scrollOffset);
	//scroll by pixel
	//smooth moving
	if(animDy > 0 )
	{
		for(int i=0; i<animDy; i++ )
		{
			try
			{
				Thread.sleep(pixelDelay);
			}
			catch( Exception e )
			{
			}
			//update new position
			scrollOffset--;
			paint(getGraphics());
		}
	}
	else if ( animDy < 0 )
	{
		for(int i=0; i>animDy; i-- )
		{
			try
			{
				Thread.sleep(pixelDelay);
			}
			catch( Exception e )
			{
			}
			//update new position
			scrollOffset++;
			paint(getGraphics());
		}
	}
}


/*******************************************************************

		subroutines

*******************************************************************/



private void drawDashedLine(Graphics g, Color lineColor, int x1, int y1, int x2, int y2)
{
	// Draws a dot every second pixel; an even start keeps separately drawn segments in step, which
	// is why callers make start y values even.
	g.setColor(lineColor);
	if( y1 == y2 )
	{
		// Horizontal runs need x1 < x2 and draw from x1 up to before x2; other runs need y1 <= y2
		// and include y2, otherwise nothing is drawn.
		for( int i=x1; i<x2; i+=2 )
		{
			g.drawLine(i, y1, i, y2);
		}
		return;
	}
	for( int j=y1; j<=y2; j+=2 )
	{
		g.drawLine(x1, j, x2, j);
	}
}




private void drawLoadingScreen(Graphics g)
{
	String applet_state = "VOID";

	loadAnimFrames--;

	g.setColor(Color.black);
	g.fillRect(0, 0, getSize().width, getSize().height);

	String script_status_msg = "...";
	String images_status_msg = "...";
	String html_status_msg = "...";

	Font bold_status_font = new Font("Dialog", Font.PLAIN, 12);
	Font italic_status_font = new Font("Dialog", Font.ITALIC, 12);

	Color script_status_color = ColorParser.parseColor("120:120:120");
	Color images_status_color = ColorParser.parseColor("120:120:120");
	Color html_status_color = ColorParser.parseColor("120:120:120");

	// Earlier stages are marked done; the current stage gets a different colour string from the
	// others and its own status bar text.
	if( loadStage == 1 )
	{
		script_status_color = ColorParser.parseColor("240:240:230");
		script_status_msg = "...";
		applet_state = "script: loading ...";
	}
	else if( loadStage == 2 )
	{
		images_status_color = ColorParser.parseColor("240:240:230");
		script_status_msg = "done";
		images_status_msg = "...";
		applet_state = "images: loading ...";

	}
	else if( loadStage == 3 )
	{
		html_status_color = ColorParser.parseColor("240:240:230");
		script_status_msg = "done";
		images_status_msg = "done";
		html_status_msg = "...";

		applet_state = "tree: painting ...";
	}

	g.setFont(new Font("Dialog", Font.BOLD, 12));
	g.setColor(ColorParser.parseColor("120:120:0"));
	g.drawString("<< loading applet >>", 5, 30);

	g.setFont(bold_status_font);

	g.setColor(script_status_color);
	g.drawString("script:", 12, 64);
	g.setFont(italic_status_font);
	g.drawString(script_status_msg, 62, 64);

	g.setFont(bold_status_font);
	g.setColor(images_status_color);
	g.drawString("images:", 12, 78);
	g.setFont(italic_status_font);
	g.drawString(images_status_msg, 62, 78);

	g.setFont(bold_status_font);
	g.setColor(html_status_color);
	g.drawString("tree:", 12, 92);

	g.setFont(italic_status_font);
	g.drawString(html_status_msg, 62, 92);

	applet.showStatus(applet_state);
}


private void drawErrorScreen(Graphics g)
{
	String applet_state = "!! error !!";
	// When several flags are set, the parameter error wins, then system, then script.
	if( paramError  )
	{
		applet_state = "!! html param error !!";
	}
	else if( systemError )
	{
		applet_state = "!! system error !!";
	}
	else if( scriptError )
	{
		applet_state = "!! script error !!";
	}

	g.setFont(new Font("Dialog", Font.PLAIN, 10));
	g.setColor(Color.black);
	g.fillRect(0, 0, getSize().width, getSize().height);

	g.setColor(Color.red);
	String errorMsg = applet_state;
	// Each line is centred horizontally. Example: width 200 and text width 80 give x 60; the first
	// line sits 30 px above the second.
	g.drawString(errorMsg, getSize().width/2 - g.getFontMetrics().stringWidth(errorMsg)/2,
		     getSize().height/2 + g.getFontMetrics().getHeight()/2 - 30);

	errorMsg = "more: java console";
	g.drawString(errorMsg, getSize().width/2 - g.getFontMetrics().stringWidth(errorMsg)/2,
		     getSize().height/2 + g.getFontMetrics().getHeight()/2);
}

// draws the node's lines vertically centered around y, optionally on a filled box
private void drawMultilineText(Graphics g, TreeNode node, int x, int y, Color textColor, Color fillColor)
{

	// Needs at least one line, since the middle-line index is read without a check.
	FontMetrics fm = getFontMetrics(node.font);
	Vector lines = node.lines;

	// m is 1 for an odd count. An odd count puts the middle line's baseline on y; an even count
	// places the two middle lines half a line above and below y. Example: three lines of height 15
	// sit at y-15, y and y+15.
	int m = (lines.size())%2;
	int xoff = x-1;
	int yoff = y-fm.getAscent();
	int boxWidth = 1;
	// The fill box is as wide as the widest line plus 2, and runs from the first line's ascent to
	// the last line's descent.
	int boxHeight = fm.getAscent() + fm.getDescent() + (lines.size()-1)*fm.getHeight();

	if( fillColor != null )
	{
		String line;
		int lineWidth;
		for( int q=0; q<lines.size(); q++ )
		{
			line = (String)lines.elementAt(q);
			lineWidth = fm.stringWidth(line)+2;
			if( boxWidth < lineWidth )
			{
				boxWidth = lineWidth;
			}
		}
	}

	int position = (int)Math.floor((double)lines.size()/2);

	int currY = 0;
	String	currText = null;
	Font	currTextFont = null;

	if( m == 0 )
	{
		if( fillColor != null )
		{
			// Example for four lines of height 15: position 2, so the box top moves up 7 + 15 px
			// from y minus the ascent, matching the first baseline at y - 22.
			yoff = yoff - fm.getHeight()/2;
			yoff = yoff - fm.getHeight()*(position-1);
			g.setColor(fillColor);
			g.fillRect(xoff, yoff, boxWidth, boxHeight);
		}


		currY = y - fm.getHeight()/2;

		currText = (String)lines.elementAt(position-1);
		currTextFont = node.font;
		g.setColor(textColor);
		g.setFont(currTextFont);
		g.drawString(currText, x, currY);


		for( int i = position - 2; i>-1; i-- )
		{
			currY -= fm.getHeight();
			currText = (String)lines.elementAt(i);
			currTextFont = node.font;
			g.setColor(textColor);
			g.setFont(currTextFont);
			g.drawString(currText, x, currY);
		}

		currY = y + fm.getHeight()/2;

		currText = (String)lines.elementAt(position);
		currTextFont = node.font;
			
		g.setColor(textColor);
		g.setFont(currTextFont);
		g.drawString(currText, x, currY);


		for( int i = position + 1; i < lines.size(); i++ )
		{
			currY += fm.getHeight();
			currText = (String)lines.elementAt(i);
			currTextFont = node.font;
			g.setColor(textColor);
			g.setFont(currTextFont);
			g.drawString(currText, x, currY);
		}
	}
	else 
	{
		if( fillColor != null )
		{
			// With one line, position is 0 and the box top stays at y minus the ascent.
			if( position > 0 )
			{
				yoff = yoff-fm.getHeight()*(position);
			}
			g.setColor(fillColor);
			g.fillRect(xoff, yoff, boxWidth, boxHeight);
		}
	
		currY = y;

		currText = (String)lines.elementAt(position);
		currTextFont = node.font;
		g.setColor(textColor);
		g.setFont(currTextFont);
		g.drawString(currText, x, currY);


		for( int i = position - 1; i>-1; i-- )
		{
			currY -= fm.getHeight();
			currText = (String)lines.elementAt(i);
			currTextFont = node.font;
			g.setColor(textColor);
			g.setFont(currTextFont);
			g.drawString(currText, x, currY);
		}

		currY = y;

		for( int i = position + 1; i < lines.size(); i++ )
		{
			currY += fm.getHeight();
			currText = (String)lines.elementAt(i);
			currTextFont = node.font;
			g.setColor(textColor);
			g.setFont(currTextFont);
			g.drawString(currText, x, currY);


		}
	}
}

}
