/*
 * Loads and holds the images the applet draws, keyed by the name each was requested under. Callers
 * run init() first, which creates the pending queue and reads the four recolor parameters. They
 * then queue names with addImage() and run loadAll() once. loadAll builds, reads or fetches each
 * queued name, waits for it through a MediaTracker and stores it, and getImage() then looks names
 * up. Names of the form builtin...image are drawn from the 16x16 pixel tables, with placeholder
 * entries swapped for colors read from applet parameters; other names come from class resources
 * while archive use is on and working, otherwise from the code base.
 */
import java.applet.Applet;
import java.awt.AWTError;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extending Hashtable makes the cache itself the name-to-Image map, so put() in loadAll and get()
 * in getImage act on the same store.
 */
public final class ImageCache
  extends Hashtable
{
  public String label;
  /**
   * Set once by the constructor; asks loadAll to try class resources before the code base.
   */
  private boolean useArchive = false;
  /**
   * Starts true and is only ever switched to false, by checkNetscape or loadFromArchive when the
   * resource route fails in a way that would fail again; from then on loadAll goes straight to the
   * code base for every remaining image.
   */
  private boolean archiveOk = true;
  private Applet applet;
  /**
   * Null until init() runs and null again after a successful loadAll(); in between it holds the
   * requested names in queue order, each at most once.
   */
  private Vector pendingImages;
  /**
   * 0x4CB2F is 314159 in decimal, the value that marks recolorable entries in the pixel tables.
   */
  private final int placeholder = 0x4CB2F;
  /**
   * These four ARGB ints are set by readColorParameters and written by fillPixels into the
   * placeholder entries of the builtin images; the menu pair recolors both menu tables, the link
   * pair recolors the link table.
   */
  private int mouseOutMenuColor;
  private int mouseOverMenuColor;
  private int mouseOutLinkColor;
  private int mouseOverLinkColor;
  /**
   * Row-major 16x16 table, 16 entries per row; entries equal to placeholder take the current link
   * color, all others are copied as they are.
   */
  private final int linkPixels[] = {
           15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815,
           15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 314159, 314159,
           314159, 314159, 314159, 314159, 314159, 314159, 314159, 15138815, 15138815, 15138815, 15138815, 15138815,
           15138815, 15138815, 314159, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, 314159,
           314159, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 314159, -4144960, -16777216, -16777216,
           -16777216, -16777216, -16777216, -4144960, 314159, -4144960, 314159, 15138815, 15138815, 15138815, 15138815,
           15138815, 314159, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, 314159, 314159,
           314159, 314159, 15138815, 15138815, 15138815, 15138815, 314159, -4144960, -16777216, -16777216, -16777216,
           -16777216, -16777216, -4144960, -4144960, -4144960, -3750202, 314159, 15138815, 15138815, 15138815,
           15138815, 314159, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960,
           -3750202, 314159, 15138815, 15138815, 15138815, 15138815, 314159, -4144960, -16777216, -16777216, -16777216,
           -16777216, -16777216, -16777216, -16777216, -4144960, -3750202, 314159, 15138815, 15138815, 15138815,
           15138815, 314159, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960,
           -3750202, 314159, 15138815, 15138815, 15138815, 15138815, 314159, -4144960, -16777216, -16777216, -16777216,
           -16777216, -16777216, -16777216, -16777216, -4144960, -3750202, 314159, 15138815, 15138815, 15138815,
           15138815, 314159, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960,
           -3750202, 314159, 15138815, 15138815, 15138815, 15138815, 314159, -4144960, -16777216, -16777216, -16777216,
           -16777216, -16777216, -16777216, -16777216, -4144960, -3750202, 314159, 15138815, 15138815, 15138815,
           15138815, 314159, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960, -4144960,
           -3750202, 314159, 15138815, 15138815, 15138815, 15138815, 314159, -3750202, -3750202, -3750202, -3750202,
           -3750202, -3750202, -3750202, -3750202, -3750202, -3750202, 314159, 15138815, 15138815, 15138815, 15138815,
           314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 15138815,
           15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815,
           15138815, 15138815, 15138815, 15138815, 15138815, 15138815, 15138815
  };
  /**
   * Same row-major 16x16 layout as linkPixels, recolored with a menu color for the closed state.
   */
  private final int menuClosedPixels[] = {
           15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906,
           15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906,
           15921906, 15921906, 15921906, 15921906, -16777216, -16777216, 15921906, 15921906, 15921906, 15921906,
           15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, -16777216, -16777216,
           314159, 314159, -16777216, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906,
           15921906, -16777216, -16777216, 314159, 314159, 314159, 314159, 314159, -16777216, 15921906, 15921906,
           15921906, 15921906, 15921906, 15921906, -16777216, -16777216, 314159, 314159, 314159, 314159, 314159,
           314159, 314159, 314159, -16777216, 15921906, 15921906, 15921906, 15921906, -16777216, -4210753, 314159,
           314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, -16777216, 15921906, 15921906,
           15921906, -16777216, 314159, -4210753, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159,
           314159, 314159, -16777216, 15921906, 15921906, -16777216, 314159, 314159, -4210753, 314159, 314159, 314159,
           314159, 314159, 314159, 314159, 314159, 314159, 314159, -16777216, 15921906, -16777216, 314159, 314159,
           314159, -4210753, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, -16777216,
           -16777216, -16777216, 314159, 314159, 314159, 314159, -4210753, 314159, 314159, 314159, 314159, 314159,
           314159, -16777216, -16777216, -8421505, 15921906, 15921906, -16777216, 314159, 314159, 314159, 314159,
           -4210753, 314159, 314159, 314159, -16777216, -16777216, -8421505, 314159, -8421505, 15921906, 15921906,
           15921906, -16777216, 314159, 314159, 314159, 314159, -4210753, -16777216, -16777216, -8421505, -4210753,
           314159, -4210753, -16777216, -16777216, 15921906, 15921906, 15921906, -16777216, 314159, 314159, 314159,
           -16777216, -8421505, 314159, -4210753, 314159, -4210753, -16777216, -16777216, 15921906, 15921906, 15921906,
           15921906, 15921906, -16777216, 314159, 314159, -16777216, 314159, -4210753, 314159, -16777216, -16777216,
           15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, -16777216, 314159,
           -16777216, -8421505, -16777216, -16777216, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906,
           15921906, 15921906, 15921906, 15921906, 15921906, -16777216, -16777216, -16777216, 15921906, 15921906,
           15921906, 15921906, 15921906, 15921906, 15921906
  };
  /**
   * Same layout again, recolored with a menu color for the open state.
   */
  private final int menuOpenPixels[] = {
           15921906, 15921906, -8421505, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906,
           15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, -8421505, -4210753,
           -8421505, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906,
           15921906, 15921906, 15921906, -16777216, 314159, -1, -4210753, -8421505, 15921906, 15921906, 15921906,
           15921906, -8421505, -8421505, -8421505, 15921906, 15921906, 15921906, 15921906, -16777216, 314159, -1, -1,
           -8421505, 15921906, 15921906, -8421505, -8421505, -1, -1, -8421505, 15921906, 15921906, 15921906, 15921906,
           -16777216, 314159, -1, -1, -4210753, -8421505, -8421505, -1, -1, -1, 314159, -8421505, -16777216, -16777216,
           15921906, 15921906, -16777216, 314159, -1, -1, -1, -16777216, -4210753, -1, 314159, -1, -1, -8421505, -1,
           314159, -16777216, 15921906, -16777216, 314159, -1, -1, -1, -16777216, -4210753, -1, -1, -1, 314159,
           -8421505, -1, 314159, -16777216, 15921906, -16777216, 314159, -1, -1, -1, -16777216, -4210753, -1, 314159,
           -1, -1, -8421505, -1, 314159, -16777216, 15921906, -16777216, 314159, -1, -1, -1, -16777216, -4210753, -1,
           -1, -1, 314159, -8421505, -1, 314159, -16777216, 15921906, -16777216, 314159, -1, -1, -1, -16777216,
           -4210753, -1, 314159, -1, -1, -8421505, -1, 314159, -16777216, 15921906, -16777216, 314159, 314159, -1, -1,
           -16777216, -4210753, -1, -1, -1, 314159, -8421505, -1, 314159, -16777216, 15921906, 15921906, -16777216,
           314159, 314159, -1, -16777216, -4210753, -1, -8421505, -16777216, -16777216, -16777216, -1, 314159,
           -16777216, 15921906, 15921906, 15921906, -16777216, 314159, -1, -16777216, -16777216, -16777216, -8421505,
           -4210753, -4210753, -1, -1, 314159, -16777216, 15921906, 15921906, 15921906, -16777216, 314159, -16777216,
           -16777216, 314159, 314159, 314159, 314159, 314159, 314159, 314159, 314159, -16777216, 15921906, 15921906,
           15921906, -16777216, 314159, 314159, 314159, -16777216, -16777216, -16777216, -16777216, -16777216,
           -16777216, -16777216, -16777216, -16777216, 15921906, 15921906, 15921906, 15921906, -16777216, -16777216,
           -16777216, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906, 15921906,
           15921906
  };

  /**
   * Only stores its arguments; pendingImages stays null, so init() must run before addImage or
   * loadAll.
   */
  public ImageCache(Applet applet, boolean useArchive)
  {
    this.applet = applet;
    this.useArchive = useArchive;
  }

  /**
   * Linear scan with equals, so names are compared case-sensitively and the cost grows with the
   * queue length; addImage relies on it to keep each name queued once.
   */
  private boolean hasPending(String file)
  /**
   * Checks for pending images.
   *
   * @return the pending or not state
   */
  {
    String loaded;

    for(int j = 0; j < pendingImages.size(); j++)
    {
      loaded = (String)pendingImages.elementAt(j);
      if(file.equals(loaded)) {
        return true;  // is pending
      }
    }
    return false;  // not pending
  }

  public void addImage(String file)
  /**
   * Adds image entry.
   *
   * @param file the image
   */
  {
    // A repeated name is dropped, so loadAll fetches it once and stores it under one key. This
    // throws NullPointerException if init() has not run or loadAll has already succeeded, since
    // the queue is null then.
    if( ! hasPending(file)) {
      pendingImages.addElement(file);
    }
  }

  /**
   * Returns the stored Image, or null when the name is null, was never queued, or loadAll stopped
   * before reaching it.
   */
  public Image getImage(String file)
  /**
   * Retrieves an image from the cache.
   *
   * @param file the image name
   */
  {
   // Hashtable.get throws NullPointerException on a null key, so a null name is answered here
   // instead.
   if(file == null) {
      return null;
    }
    else {
      return (Image)get(file);
    }
  }

  /**
   * Must precede addImage and loadAll because it creates the queue and sets the four colors
   * createBuiltinImage needs. Calling it again empties the queue and rereads the parameters.
   */
  public void init()
  /**
   * Initialises the instance.
   */
  {
    pendingImages = new Vector();
    readColorParameters();
  }

  /**
   * Run by loadAll only when archive use is on; if the class cannot be found, the resource route
   * is turned off for the whole load.
   */
  private void checkNetscape()
  /**
   * Checks that java.io.InputStream can be loaded.
   */
  {
    System.out.println(">> netscape checks ...");
    try
    {
      Class.forName("java.io.InputStream");
      System.out.println(">> ... java.io.InputStream");
    }
    catch(ClassNotFoundException e) {
      System.out.println("?> ... java.io.InputStream: " + e.toString());
      this.archiveOk = false;
    }
  }

  /**
   * Returns null on every failure, and loadAll then falls back to the code base. Some failures
   * also clear archiveOk, while a missing resource or a read error leaves it set so the next image
   * tries resources again.
   */
  private Image loadFromArchive(String file)
  /**
   * Loads an image from the archive.
   *
   * @param file the image
   * @return Image entry
   */
  {
    InputStream inputStream = null;
    Image result;
    Class clazz = this.getClass();

    try
    {
      // A name without a leading slash is resolved against this class's package; a null result
      // means no such resource exists.
      inputStream = clazz.getResourceAsStream(file);
      if(inputStream == null) {
        System.out.println(">> image " + file + " not archived");
        return null;
      }
    }
    catch(NoSuchMethodError e)
    {
      System.out.println("?> netscape does not handle getResourceAsStream: "
        + e.toString());
      // A runtime lacking this method would fail the same way for every image, so the route is
      // turned off.
      archiveOk = false;
      return null;
    }

    byte[] data = null;
    try
    {
      // available() and one read() may give only part of the file, so it is read to its end.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] block = new byte[4096];
      // read returns -1 only at end of stream and each chunk is appended, so a 10000-byte file
      // arrives as 4096, 4096 and 1808 bytes.
      for(int count = inputStream.read(block); count != -1; count = inputStream.read(block)) {
        buffer.write(block, 0, count);
      }
      data = buffer.toByteArray();
    }
    catch(IOException e) {
      System.out.println("!> cannot load image " + file + ", " + e.toString());
      return null;
    }
    finally {
      // inputStream cannot be null here because the null case returned earlier; a failure on close
      // is ignored since the bytes are already in data.
      try {
        inputStream.close();
      }
      catch(IOException e) {
      }
    }
    try {
      // The bytes are decoded asynchronously, so a bad image file is reported later through the
      // MediaTracker rather than here.
      result = Toolkit.getDefaultToolkit().createImage(data);
    }
    catch(AWTError e)
    {
      System.out.println(
        "?> netscape: cannot get or instanciate Toolkit, " + e.toString());
      archiveOk = false;  // continue with Applet.getImage()
      return null;
    }
    return result;
  }

  /**
   * Returns true only when every queued image was created and loaded without error. On the first
   * failure it returns false at once, keeping the images stored so far and leaving the queue in
   * place.
   */
  public boolean loadAll()
  /**
   * Loads all images.
   *
   * @return the success or not state
   */
  {

    String imageID;
    URL codeBase = null;
    MediaTracker mediaTracker = null;
    Image image = null;

    // Runs before the loop so its verdict already applies to the first image.
    if(useArchive) {
      checkNetscape();
    }
    System.out.println(">> " + pendingImages.size() + " images to load");
    codeBase = applet.getCodeBase();
    mediaTracker = new MediaTracker(applet);
    // Walks the queue from its last entry to its first, so images are fetched in reverse addImage
    // order. i + 1 is both the countdown shown in the status bar and the MediaTracker id; with
    // three names the last gets id 3 and the first id 1.
    for( int i = pendingImages.size() - 1; i > -1; i-- )
    {
      imageID = (String)pendingImages.elementAt(i);
      image = null;
      System.out.println(">> #" + (i + 1) + " loading: " + imageID);
      applet.showStatus(String.valueOf(i + 1) + " remaining ...");
      // The test ignores case and the lowercased name is passed on, but the image is stored under
      // imageID as given, so getImage must use the original spelling.
      if( imageID.toLowerCase().startsWith("builtin")
        && imageID.toLowerCase().endsWith("image") )
      {
        // A name that passes the prefix and suffix test but matches none of the six builtin names
        // ends the whole load.
        image = createBuiltinImage(imageID.toLowerCase());
        if(image == null)
        {
          System.out.println("!> unknown builtin image: " + imageID);
          return false;
        }
      }
      else
      {
        // archiveOk may already have been cleared by checkNetscape or by an earlier image in this
        // same loop.
        if(useArchive && this.archiveOk)
        {
          image  = loadFromArchive(imageID);
          // compensate archiving problems, post archive handling :
          if(image == null)
          {
            // Fallback whenever loadFromArchive returns null, whatever the reason.
            image = applet.getImage(codeBase, imageID);
            if(image == null)
            {
              System.out.println("!> image not found: " + imageID);
              return false;
            }
          }
        }
        else {
          try {
            image = applet.getImage(codeBase, imageID);
          } catch(SecurityException e) {
            System.out.println("?> cannot load image, " + e.toString());
            return false;
          }
        }
      }
      // Each image gets its own id and is waited for at once, so images load one at a time and a
      // failure is tied to a single name.
      mediaTracker.addImage(image, i + 1);
      try {
        mediaTracker.waitForID(i + 1);
      } catch(InterruptedException e)
      {
        System.out.println("!> cannot load image file: "
          + imageID + ", " + e.toString());
        return false;
      }
      // waitForID also returns when loading fails, so the error flag must be checked before the
      // image is stored.
      if( mediaTracker.isErrorID(i + 1) )
      {
        System.out.println("!> error found while loading image file: "
          + imageID);
        return false;
      }
      // An existing entry under the same name is replaced.
      put(imageID, image);
    }
    // Hashtable.rehash grows the table's capacity and redistributes the entries.
    rehash();  // updates internal structure
    // After success addImage can no longer be used, since the queue is gone.
    pendingImages = null;  // release memory
    // Only a request to the JVM; memory is not guaranteed to be freed.
    System.gc();
    return true;
  }

  /**
   * Each of the four parameters is handled the same way. A missing value keeps a fixed default, a
   * value ColorParser rejects prints a message and keeps the same default, and a valid r:g:b value
   * becomes an opaque ARGB int, e.g. 10:20:30 gives 0xFF0A141E.
   */
  private void readColorParameters()
  /**
   * Reads parameter and tries to set mouse over/out colors.
   * Does fall back to default colors if parameter is missing or malformed.
   */
  {
    String param = applet.getParameter("tree_builtinmouseoutmenucolor");
    Color color = null;
    if(param != null) {
      color = ColorParser.parseColor(param);
      if(color == null)
      {
        System.out.println(
          "!> tree_builtinmouseoutmenucolor parameter error, assigning default");
        mouseOutMenuColor = 0xFF780000;
      }
      else {
        mouseOutMenuColor = color.getRGB();
      }
    }
    else {
      mouseOutMenuColor = 0xFF780000;
    }
    param = applet.getParameter("tree_builtinmouseoverMenucolor");
    if(param != null) {
      color = ColorParser.parseColor(param);
      if(color == null)
      {
        System.out.println(
          "!> tree_builtinmouseoverMenucolor parameter error, assigning default");
        mouseOverMenuColor = 0xFFFA0000;
      }
      else {
        mouseOverMenuColor = color.getRGB();
      }
    }
    else {
      mouseOverMenuColor = 0xFFFA0000;
    }
    param = applet.getParameter("tree_builtinmouseoutlinkcolor");
    if(param != null) {
      color = ColorParser.parseColor(param);
      if(color == null)
      {
        System.out.println(
          "!> tree_builtinmouseoutlinkcolor parameter error, assigning default");
        mouseOutLinkColor = 0xFFF0F0E6;
      }
      else {
        mouseOutLinkColor = color.getRGB();
      }
    }
    else {
      mouseOutLinkColor = 0xFFF0F0E6;
    }
    param = applet.getParameter("tree_builtinmouseoverlinkcolor");
    if(param != null) {
      color = ColorParser.parseColor(param);
      if(color == null)
      {
        System.out.println(
          "!> tree_builtinmouseoverlinkcolor parameter error, assigning default");
        mouseOverLinkColor = 0xFFDCDCFA;
      }
      else {
        mouseOverLinkColor = color.getRGB();
      }
    }
    else {
      mouseOverLinkColor = 0xFFDCDCFA;
    }
  }

  /**
   * Returns null for an unknown name so loadAll can report it. The six accepted names are exact
   * lowercase strings that pair mouse out or mouse over with menu open, menu closed or link.
   */
  private Image createBuiltinImage(String imageID)
  /**
   * Creates a 16x16 Image object from internal data.
   *
   * @param imageID identifies the requested image
   * @return Image
   */
  {
    boolean matched = true;  // assuming success
    // 0xFF + 1 is 256, one int per pixel of a 16x16 image; a new array is made on each call, so
    // every image has its own pixels.
    int pixels[] = new int[0xFF + 1];
    if(imageID.compareTo("builtinmouseoutmenuopenimage") == 0)
    {
      fillPixels(menuOpenPixels, pixels, mouseOutMenuColor);
    }
    else if(imageID.compareTo("builtinmouseoutmenuclosedimage") == 0)
    {
      fillPixels(menuClosedPixels, pixels, mouseOutMenuColor);
    }
    else if(imageID.compareTo("builtinmouseovermenuopenimage") == 0)
    {
      fillPixels(menuOpenPixels, pixels, mouseOverMenuColor);
    }
    else if(imageID.compareTo("builtinmouseovermenuclosedimage") == 0)
    {
      fillPixels(menuClosedPixels, pixels, mouseOverMenuColor);
    }
    else if(imageID.compareTo("builtinmouseoutlinkimage") == 0)
    {
      fillPixels(linkPixels, pixels, mouseOutLinkColor);
    }
    else if(imageID.compareTo("builtinmouseoverlinkimage") == 0)
    {
      fillPixels(linkPixels, pixels, mouseOverLinkColor);
    }
    else  // no name matching
    {
      matched = false;  // builtin image not created
    }
    if(matched == false) {  // no name matching
      return null;
    }
    // Width and height 16, offset 0 and scan width 16, so entry y*16+x is the pixel at column x,
    // row y. With no ColorModel given, entries are read as default ARGB.
    MemoryImageSource source = new MemoryImageSource(16, 16, pixels, 0, 16);
    // The result still passes through the MediaTracker in loadAll like any fetched image.
    return applet.createImage(source);
  }

  /**
   * The value passed as color replaces every placeholder entry. Both arrays must hold at least 256
   * entries.
   */
  private void fillPixels(int[] source, int[] target, int color)
  /**
   * Fill color info into the pixels int array.
   *
   * @param source static pixel information
   * @param target destination pixel array
   * @param color color value
   */
  {
    // The bound is fixed at 256 rather than taken from either array. For example, index 18 of
    // linkPixels holds the placeholder and receives the color, while index 0 does not and is
    // copied unchanged.
    for(int i = 0; i < 0xFF + 1; i++)
    {
      if(source[i] == placeholder) {  // place holder void color
        target[i] = color;
      }
      else {
        target[i] = source[i];
      }
    }
  }

}
