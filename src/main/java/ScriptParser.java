/*
 * Reads a tag-based menu script, fetched relative to the applet's code base, and turns it into a
 * TreeMenu tree with per-depth fonts, colors and images. The caller must run initialize,
 * readParameters, openScriptStream and then parseScript in that order, because each step needs
 * state the one before it sets: the arrays and root node, the script path, and the open reader.
 * parseScript tokenizes the stream with one StreamTokenizer that all the seek and parse helpers
 * share. They consume the <TREE_SCRIPT> tag and version, then the <HEAD> style lists, then the
 * <BODY> tree, in that order. Header lists are expanded into per-depth tables and copied onto each
 * node by its depth, and then the tables and the raw lists are released.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;
import java.util.Vector;

/**
 * Parse state lives in fields rather than being passed along, so one instance handles one script
 * per initialize; parseScript clears the style tables, and the reader is closed once the body has
 * been read.
 */
public final class ScriptParser {

  private String defaultUrlTarget;

  //tags valid into <HEAD> section for defining fonts
  private final int fontTagCount = 2;
  /**
   * Tag names keep the leading '<' and are lower case, because the tokenizer reads '<' as a word
   * character and parseHead lower-cases each word before comparing; each count field must equal
   * its array's length.
   */
  private final String[] fontTags = {
    "<menutextfont", "<linktextfont"};

  //tags valid into <HEAD> section for defining colors
  private final int colorTagCount = 15;
  /**
   * Parallel to colorTags: true means the last listed color carries over to deeper levels, false
   * means deeper levels get null. Here the border and hover-background colors, indices 7 to 12,
   * don't inherit.
   */
  private final boolean[] colorInheritFlags = {
    true, true, true, true, true,
    true, true, false, false, false,
    false, false, false, true, true};
  /**
   * propagateStyles reads these by fixed index (for example 5 for bgchildrenmenucolor and 13 for
   * mouseclicklinktextcolor), so reordering this array or its flags means changing those indices
   * as well.
   */
  private final String[] colorTags = {
    "<mouseoutmenutextcolor",
    "<mouseovermenuclosedtextcolor", "<mouseovermenuopentextcolor",
    "<mouseoutlinktextcolor", "<mouseoverlinktextcolor",
    "<bgchildrenmenucolor", "<dotschildrenmenucolor",
    "<mouseovermenuclosedbordercolor", "<mouseovermenuopenbordercolor",
    "<mouseoverlinkbordercolor",
    "<mouseoverlinkbgtextcolor",
    "<mouseovermenuclosedbgtextcolor", "<mouseovermenuopenbgtextcolor",
    "<mouseclicklinktextcolor", "<mouseclicklinkbgtextcolor"};

  //tags valid into <HEAD> section for definig images
  private final int imageTagCount = 7;
  /**
   * Parallel to imageTags; only the three mouse-out images, indices 3 to 5, carry the last listed
   * image down to deeper levels.
   */
  private final boolean[] imageInheritFlags = {
    false, false, false, true, true,
    true, false};
  /**
   * Also read by fixed index in propagateStyles (6 is the menu background image), so the order
   * here is part of the contract.
   */
  private final String[] imageTags = {
    "<mouseovermenuclosedimage", "<mouseovermenuopenimage",
    "<mouseoverlinkimage", "<mouseoutmenuclosedimage",
    "<mouseoutmenuopenimage", "<mouseoutlinkimage",
    "<bgchildrenmenuimage"};

  //style' data structures
  private Font[][] fonts;
  /**
   * Tables indexed [tag][depth], each maxDepth long once applyHeaderStyles fills them; a null
   * entry means the header gave nothing for that depth.
   */
  private Color[][] colors;
  private String[][] images;

  //utilities
  private Applet applet;
  /**
   * Every image name the parser stores on a node or in a table is also registered here with
   * addImage, including the built-in fallback names.
   */
  private ImageCache imageLoader;

  //menu's tree
  private TreeMenu rootMenu;

  //headers data structures (entries stay null for tags not found)
  private Vector[] fontHeaders;
  /**
   * Raw value lists read after each header tag, one Vector at the tag's index; a tag that appears
   * twice keeps only its last list, since parseHead overwrites the slot.
   */
  private Vector[] colorHeaders;
  private Vector[] imageHeaders;

  /**
   * Script location from ParameterChecker, resolved against the applet code base in
   * openScriptStream.
   */
  private String scriptPath;
  /**
   * One more than the deepest <menu> level seen in the body, which is the length each style table
   * needs; parseBody starts it at -10, so a body with no menus leaves it negative and header
   * styles are never applied.
   */
  private int maxDepth;

  //source reader
  private InputStreamReader scriptReader;

  /**
   * Only stores its collaborators; initialize must still run before parsing because it allocates
   * the tables and the root node.
   */
  public ScriptParser(Applet parentApplet, ImageCache loader) {
    this.applet = parentApplet;
    imageLoader = loader;
  }

  /**
   * Allocates only the outer style and header arrays, because the inner per-depth arrays need
   * maxDepth, which is known only after the body is parsed; also creates a fresh root menu.
   */
  public void initialize() {
    fontHeaders = new Vector[fontTagCount];
    fonts = new Font[fontTagCount][];
    colorHeaders = new Vector[colorTagCount];
    colors = new Color[colorTagCount][];
    imageHeaders = new Vector[imageTagCount];
    images = new String[imageTagCount][];
    rootMenu = new TreeMenu(null, 0);
    rootMenu.reset();
    //special settings for root node
    rootMenu.rowIndex = -1;
    rootMenu.text = "root node";
  }

  /**
   * Returns false when the script path is missing or when tree_defaulturltarget is present but
   * blank; an absent tree_defaulturltarget only logs a notice and keeps "_blank".
   */
  public boolean readParameters() {
    ParameterChecker par = new ParameterChecker(applet);
    scriptPath = par.getScript();
    if (scriptPath == null) {
      return false;
    }
    par = null;

    defaultUrlTarget = "_blank";

    //tree_defaulturltarget (optional)
    String str = applet.getParameter("tree_defaulturltarget");
    if (str == null) {
      System.out.println("!> tree_defaulturltarget parameter not set, using: " +
                         defaultUrlTarget);
    }
    else {
      // A value of only spaces trims to length 0 and is rejected rather than treated as absent.
      if (str.trim().length() < 1) {
        System.out.println("!! parameter tree_defaulturltarget wrong: empty value");
        return false;
      }
      else {
        defaultUrlTarget = str.trim();
        System.out.println(">> parameter tree_defaulturltarget set to: " + str);
      }
    }

    return true;
  }

  public TreeMenu getRootMenu()  {
    return rootMenu;
  }

  /**
   * Runs the tag parse, styles the tree, then drops the per-depth tables, so from then on the tree
   * nodes hold the only references to the chosen fonts, colors and image names.
   */
  public boolean parseScript() {
    //1) check out script tags
    if (!parseScriptTags()) {
      return false;
    }

    //assign styles to tree's nodes, if needed
    if (maxDepth > 0) {
      propagateStyles();
    } else {
      assignDefaultLinkImages();
    }

    //root menu must own one child at least
    if (rootMenu.childCount() < 1) {
      System.out.println("!! script error: empty body");
      return false;
    }

    // A second parse needs initialize and openScriptStream to run again, since the tables are
    // cleared here and the reader was closed in parseScriptTags.
    colors = null;
    fonts = null;
    images = null;

    System.gc();
    System.out.println(">> ... script ok");
    return true;
  }

  private void assignDefaultLinkImages() {
    TreeItemBase tItem;
    for(int i = 0; i < rootMenu.childCount(); i++) {
      tItem = (TreeItemBase) rootMenu.childAt(i);
      if(tItem.mouseOverImage == null) {
        imageLoader.addImage("builtinmouseoverlinkimage");
        tItem.mouseOverImage = "builtinmouseoverlinkimage";
      }
      if(tItem.mouseOutImage == null) {
        imageLoader.addImage("builtinmouseoutlinkimage");
        tItem.mouseOutImage = "builtinmouseoutlinkimage";
      }
    }
  }

  /**
   * Moves the shared tokenizer through the script in a fixed order: the <TREE_SCRIPT> tag and
   * version, the <HEAD> tag, the head lists, the <BODY> tag and the body tree. Each stage starts
   * where the previous one stopped reading, so the tokenizer's position is the only handoff
   * between them. Any exception thrown by a stage is logged and turned into false.
   */
  private boolean parseScriptTags() {
    boolean isScriptFramed;
    int isHeadFramed = -1;
    int isBodyFramed = -1;
    int headTagState;
    StreamTokenizer tokenz;

    tokenz = createTokenizer(scriptReader);

    //check out <TREE_SCRIPT> tag and version 2.11
    System.out.println(">> checking script tag and version ...");
    try {
      isScriptFramed = seekScriptTag(tokenz);
    }
    catch (Exception e) {
      System.out.println("!! " + e.toString());
      return false;
    }
    if (!isScriptFramed) {
      System.out.println("!! ERROR");
      return false;
    }

    //check out <HEAD> section
    System.out.println(">> checking script head section ...");
    try {
      headTagState = seekHeadTag(tokenz);
    }
    catch (Exception e) {
      System.out.println("!! " + e.toString());
      return false;
    }
    // seekHeadTag returns 0 for a missing tag and also when <body or </tree_script comes first, so
    // a script without a <HEAD> section is rejected here.
    if (headTagState == 0) {
      System.out.println("!! <head> tag not found");
      return false;
    }
    if (headTagState == -1) {
      System.out.println("!! ERROR");
      return false;
    }
    // Only state 1 is left at this point; parseHead then reads value lists up to the matching
    // </head>.
    if (headTagState ==1) {
      //parse this section
      try {
        isHeadFramed = (parseHead(tokenz)) ? 1 : 0;
      }
      catch (Exception e) {
        System.out.println("!! " + e.toString());
        return false;
      }
      if (isHeadFramed == 0) {
        System.out.println("!! ERROR");
        return false;
      }
    }

    //check out <BODY> section
    System.out.println(">> checking script body section ...");
    try {
      isBodyFramed = seekBodyTag(tokenz);
    }
    catch (Exception e) {
      System.out.println("!! " + e.toString());
      return false;
    }

    // -1 means <body was not followed by '>'; 0 means the input ended or </tree_script came before
    // any <body.
    if (isBodyFramed == -1) {
      System.out.println("!! ERROR");
      return false;
    }
    if (isBodyFramed == 0) {
      System.out.println("!! wrong file format");
      return false;
    }

    //parse <BODY> content
    boolean bodyParsingOk;
    try {
      bodyParsingOk = parseBody(tokenz);
    }
    catch (Exception e) {
      System.out.println("!! " + e.toString());
      return false;
    }

    if (!bodyParsingOk) {
      System.out.println("!! ERROR");
      return false;
    }

    //close reader
    try {
      // Failing to close is only a warning, because the body has already been read in full.
      scriptReader.close();
    }
    catch (Exception e) {
      System.out.println("?> WARNING cannot close InputStreamReader, " +
                         e.toString());
    }

    //an empty menu is meaningless
    if (rootMenu.childCount() < 1) {
      System.out.println("!! no branches found");
      return false;
    }

    // Header lists become tables only when there are menu levels to size them; a body without
    // menus leaves the tables unallocated.
    if (maxDepth > 0) {
      if (!applyHeaderStyles()) {
        return false;
      }
    }

    //head tag data structures no longer needed
    fontHeaders = null;
    colorHeaders = null;
    imageHeaders = null;

    return true;
  }


  /**
   * Builds one maxDepth-long table per header tag from its raw list, in font, color, image order,
   * and stops at the first tag whose list can't be parsed, naming that tag in the log. The index i
   * is shared by the header Vector, the table and the tag-name and flag arrays, which is why those
   * arrays must stay parallel.
   */
  private boolean applyHeaderStyles() {
    int i;

    //style assignement
    for (i = 0; i < fontTagCount; i++) {
      fonts[i] = new Font[maxDepth];
      if (!parseFonts(fonts[i], fontHeaders[i])) {
        System.out.println("!> check out this tag " + fontTags[i] + ">");
        return false;
      }
    }
    for (i = 0; i < colorTagCount; i++) {
      colors[i] = new Color[maxDepth];
      if (!parseColors(colorInheritFlags[i], colors[i], colorHeaders[i])) {
        System.out.println("!> check out this tag " + colorTags[i] + ">");
        return false;
      }
    }
    for (i = 0; i < imageTagCount; i++) {
      images[i] = new String[maxDepth];
      if (!parseImages(imageInheritFlags[i], images[i], imageHeaders[i])) {
        System.out.println("!> check out this tag " + imageTags[i] + ">");
        return false;
      }
    }
    return true;
  }


  /**
   * Fills t from the first maxDepth strings of v, one color per depth starting at depth 0, then
   * fills the remaining depths by the inheritance rule. Example with maxDepth 4 and the list red,
   * blue: with inheritAll the result is red, blue, blue, blue; without it, red, blue, null, null.
   * A missing tag yields all nulls, while an empty list or an unparsable color fails the whole
   * parse.
   */
  private boolean parseColors(boolean inheritAll, //inheritance rule
                              Color[] t, //data structure to be filled
                              Vector v) {
    Color col;
    String str;
    int i,j,size;

    // A null Vector means the tag never appeared; the all-null table makes propagateStyles keep
    // each node's reset values for its null-guarded fields.
    if (v == null) {
      for (i = 0; i < maxDepth; i++) {
        t[i] = null;
      }
      return true;
    }

    //at leas a value
    if (v.isEmpty()) {
      System.out.println("!> script header error: no colors assigned");
      return false;
    }

    size = v.size();
    // Values beyond the deepest level are ignored: with 5 values and maxDepth 3, only the first 3
    // are used and the trailing loop does nothing.
    if (size > maxDepth) {
      size = maxDepth;
    }

    for (i = 0; i < size; i++) {
      str = (String) v.elementAt(i);
      col = ColorParser.parseColor(str);
      if (col == null) {
        System.out.println("!> script header color error: " + str);
        return false;
      }
      t[i] = col;
    }
    // i equals size here and is at least 1 because the list is non-empty, so t[i - 1] is the last
    // parsed color.
    for (j = i; j < maxDepth; j++) {
      t[j] = (inheritAll) ? t[i - 1] : null;
    }

    return true;
  }


  /**
   * Works like parseColors, but each value is a trimmed image name that is queued on the image
   * loader, and the word void stores null for that depth, as if no image were listed there. Null
   * or blank values fail the parse. With inheritance, a trailing void carries null down to all
   * deeper levels.
   */
  private boolean parseImages(boolean inheritAll,
                              String[] t, //data structure to be filled
                              Vector v) {
    String str;
    int i,j,size;

    if (v == null) {
      for (i = 0; i < maxDepth; i++) {
        t[i] = null;
      }
      return true;
    }

    //at leas a value
    if (v.isEmpty()) {
      System.out.println("!> script header error: no image assigned");
      return false;
    }

    size = v.size();
    if (size > maxDepth) {
      size = maxDepth;
    }

    for (i = 0; i < size; i++) {

      str = (String) v.elementAt(i);
      if (str == null) {
        System.out.println("!> script header error: nil image assigned");
        return false;
      }

      str = str.trim();

      if (str.length() < 1) {
        System.out.println("!> script header error: nil image assigned");
        return false;
      }

      // Lower-casing only for the comparison lets VOID or Void count too; any other name is stored
      // trimmed but in its original case.
      if (str.toLowerCase().equals("void")) {
        t[i] = null;
        continue;
      }
      else {
        //add this image to be loaded
        imageLoader.addImage(str);
        t[i] = str;
        continue;
      }
    }
    for (j = i; j < maxDepth; j++) {
      t[j] = (inheritAll) ? t[i - 1] : null;
    }

    return true;
  }


  /**
   * Same shape as parseColors, but fonts always inherit: the last listed font applies to every
   * deeper level. A value that FontParser.parseFont returns null for fails the parse.
   */
  private boolean parseFonts(Font[] t, //data structure to be filled
                             Vector v) {
    Font f;
    String str;
    int i,j,size;

    if (v == null) {
      for (i = 0; i < maxDepth; i++) {
        t[i] = null;
      }
      return true;
    }

    //at leas a value
    if (v.isEmpty()) {
      System.out.println("!> script header error: no font assigned");
      return false;
    }

    size = v.size();
    if (size > maxDepth) {
      size = maxDepth;
    }

    for (i = 0; i < size; i++) {
      str = (String) v.elementAt(i);
      f = FontParser.parseFont(str);
      if (f == null) {
        System.out.println("!> script header font error: " + str);
        return false;
      }
      t[i] = f;
    }
    for (j = i; j < maxDepth; j++) {
      t[j] = t[i - 1];
    }

    return true;
  }


  /**
   * Skips every token until the word <tree_script, which must be followed directly by '>' and then
   * by the version word. Text and punctuation before the tag are ignored; reaching the end of
   * input first logs an error and returns false.
   */
  private boolean seekScriptTag(StreamTokenizer tokenz) throws Exception {
    boolean continueRead = true;
    int ty;
    String strVal;

    while (continueRead) {
      switch ((ty = tokenz.nextToken())) {
        case StreamTokenizer.TT_EOF:
          continueRead = false;
          break;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();
          if (strVal.equals("<tree_script")) {
            // Only the token right after <tree_script is checked; any other token there ends the
            // search with an error instead of scanning on.
            if (tokenz.nextToken() == '>') {
              if (checkVersion(tokenz)) {
                return true;
              } else {
                return false;
              }
            }
            else {
              System.out.println("!! <TREE_SCRIPT> tag not found");
              return false;
            }
          }
      }
    }
    System.out.println("!! ERROR");
    return false;
  }

  /**
   * Reads header entries until </head followed by '>'; returns false at end of input or when
   * </head is followed by anything else. A recognized tag followed by '>' has its value list
   * stored at the tag's index. A recognized tag without '>' pushes that next token back so it is
   * examined on the next pass, and unknown words are skipped.
   */
  private boolean parseHead(StreamTokenizer tokenz) throws Exception {
    boolean continueRead = true;
    boolean isHeadFramed = true;
    boolean match;
    int i;
    int ty;
    String strVal;

    while (continueRead) {
      switch ((ty = tokenz.nextToken())) {
        case StreamTokenizer.TT_EOF:
          continueRead = false;
          isHeadFramed = false;
          System.out.println("!! no </head> tag found");
          break;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();
          if (strVal.equals("</head")) {
            //</head> tag found: end of iterating
            if (tokenz.nextToken() == '>') {
              continueRead = false;
            }
            else { //</head> tag malformed
              System.out.println("!! no </head> tag found");
              isHeadFramed = false;
              continueRead = false;
            }
            break;
          }
          //check out tags
          match = false;
          //fonts
          for (i = fontTagCount - 1; i > -1; i--) {
            if (strVal.equals(fontTags[i])) {
              if (tokenz.nextToken() == '>') {
                fontHeaders[i] = readValueList(tokenz);
                match = true;
              }
              else {
                tokenz.pushBack();
              }
              i = -1; //once found a tag can't be others as well
            }
          }
          //colors
          if (!match) {
            for (i = colorTagCount - 1; i > -1; i--) {
              if (strVal.equals(colorTags[i])) {
                if (tokenz.nextToken() == '>') {
                  colorHeaders[i] = readValueList(tokenz);
                  match = true;
                }
                else {
                  tokenz.pushBack(); //not a valid sequence
                }
                i = -1;
              }
            }
            //images
            if (!match) {
              for (i = imageTagCount - 1; i > -1; i--) {
                if (strVal.equals(imageTags[i])) {
                  if (tokenz.nextToken() == '>') {
                    imageHeaders[i] = readValueList(tokenz);
                    match = true;
                  }
                  else {
                    tokenz.pushBack();
                  }
                  i = -1;
                }
              }
            }
          }
      }
    }
    return isHeadFramed;
  }

  /**
   * Returns 1 when <head> is found. Returns 0 when the input ends, a read fails, <head lacks '>',
   * or <body or </tree_script comes first (those two words are pushed back). Returns -1 for any
   * other word. Punctuation tokens are passed over.
   */
  private int seekHeadTag(StreamTokenizer tokenz) throws Exception {
    boolean continueRead = true;
    int ty;
    String strVal;

    while (continueRead) {
      try {
        ty = tokenz.nextToken();
      }
      catch (Exception e) {
        System.out.println("!! " + e.toString());
        return 0;
      }

      switch (ty) {
        case StreamTokenizer.TT_EOL:
        case StreamTokenizer.TT_EOF:
          continueRead = false;
          break;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();
          if (strVal.equals("<head")) {
            if (tokenz.nextToken() == '>') {
              //<HEAD> tag found, return 1 (failure is 0)
              return 1;
            }
            //else no <HEAD> tag, return 0
            return 0;
          }
          if (strVal.equals("<body")) {
            tokenz.pushBack();
            return 0;
          }
          if (strVal.equals("</tree_script")) {
            //no <HEAD> <BODY> tags: incomplete file
            tokenz.pushBack();
            return 0;
          }
          //else error
          System.out.println("!! seeking <head>, found " + strVal);
          return -1;
      }
    }
    //error when arrive here
    return 0;
  }

  /**
   * Unlike seekHeadTag, this skips unrecognized words, so stray text between </head> and <body> is
   * allowed. Returns 1 for <body>, -1 when <body is not followed by '>', and 0 at end of input or
   * at </tree_script, which is pushed back.
   */
  private int seekBodyTag(StreamTokenizer tokenz) throws Exception {
    boolean continueRead = true;
    int ty;
    String strVal;

    while (continueRead) {
      switch ((ty = tokenz.nextToken())) {
        case StreamTokenizer.TT_EOL:
        case StreamTokenizer.TT_EOF:
          //not a valid token
          System.out.println("!! blabla");
          return 0;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();
          if (strVal.equals("<body")) {
            if ((ty = tokenz.nextToken())== '>') {
              //<BODY> tag found, return 1
              return 1;
            }
            //else <BODY> tag malformed
            System.out.println("!! seeking <BODY>, found " + strVal +
                               " " + ty);
            return -1;
          }
          else if (strVal.equals("</tree_script")) {
            //no <BODY> tag: incomplete file
            tokenz.pushBack();
            return 0;
          }
          break;
      }
    }
    //error: shouldn't arrive here ...
    return 0;
  }


  /**
   * Takes the first word or quoted token after <tree_script> and accepts only 2.11; digits and '.'
   * are word characters, so the version arrives as a single word token. Any other first word, end
   * of input or a read error returns false, while punctuation before the version is skipped.
   */
  private boolean checkVersion(StreamTokenizer tokenz) {
    boolean continueRead = true;
    int ty;
    String strVal;

    while (continueRead) {
      try {
        ty = tokenz.nextToken();
      }
      catch (Exception e) {
        System.out.println("!! " + e.toString());
        return false;
      }

      switch (ty) {
        case StreamTokenizer.TT_EOL:
        case StreamTokenizer.TT_EOF:
          return false;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();
          if (strVal.equals("2.11")) {
            return true;
          }
          else {
            //version error
            System.out.println("!! version error, found " + tokenz.sval);
            return false;
          }
      }
    }
    //??? should't arrived here ...
    return true;
  }

  //transform into a sequence of string a list of string into <HEAD> tags
  private Vector readValueList(StreamTokenizer tokenz) {
    // Collects every word or quoted value until the next header tag or </head, which is pushed
    // back so parseHead handles it. Commas are skipped, so "a, b" and "a b" give the same two
    // values, stored in their original case. Other punctuation is dropped, so a value containing
    // characters such as '=' or '@' must be quoted.
    int ty;
    String strVal;
    Vector v = new Vector();
    boolean continueRead = true;
    int i;
    boolean match;

    while (continueRead) {
      try {
        ty = tokenz.nextToken();
      }
      catch (Exception e) {
        System.out.println(e.toString());
        return v;
      }

      switch (ty) {
        // Line ends count as whitespace for this tokenizer and never come back as TT_EOL, so a
        // list ends only at a tag or at end of input.
        case StreamTokenizer.TT_EOF:
        case StreamTokenizer.TT_EOL:
          continueRead = false;
          break;
        case ',': //use ',' as a separator
          break;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();
          if (strVal.equals("</head")) {
            //</head> tag found: stop iterating (the tag nust be pushed back
            //as it's processed SUBSEQUENTLY)
            continueRead = false;
            tokenz.pushBack();
            break;
          }
          //check out tags
          match = false;
          //fonts
          for (i = fontTagCount - 1; i > -1; i--) {
            if (strVal.equals(fontTags[i])) {
              continueRead = false;
              match = true;
              tokenz.pushBack(); //this tag must be processed subsequently
              break;
            }
          }
          //colors
          if (!match) {
            for (i = colorTagCount - 1; i > -1; i--) {
              if (strVal.equals(colorTags[i])) {
                continueRead = false;
                match = true;
                tokenz.pushBack(); //ditto
                break;
              }
            }
            //images
            if (!match) {
              for (i = imageTagCount - 1; i > -1; i--) {
                if (strVal.equals(imageTags[i])) {
                  continueRead = false;
                  match = true;
                  tokenz.pushBack(); //ditto
                  break;
                }
              }
              //other tags (like <BODY>)
              if (!match) {
                //an sval (string value = general attribute)
                v.addElement(tokenz.sval);
              }
            }
          }
      }
    }
    //all values read so far are in the vector
    return v;
  }


/**
 * Walks the tree depth first with an explicit stack, starting at the root. Each popped menu takes
 * its background image and colors from its own level l, and each of its children takes fonts,
 * colors and images from that same l. So the children of a level-2 menu use the third value of
 * each header list. Every level used is below maxDepth because parseBody sized maxDepth from the
 * deepest level.
 */
private void propagateStyles()
{
	Stack stackTree = null;

	TreeMenu currentNode = null;
	TreeItemBase currentItem = null;

	stackTree = new Stack();

	stackTree.push(rootMenu);
	while(!stackTree.empty())
	{
		currentNode = (TreeMenu)stackTree.pop();
		if(currentNode == null) break;

		int l = currentNode.level;

		//styling parent menu
		currentNode.backgroundImage = this.images[6 /*bgchildrenmenuimage*/][l];
		// Null-guarded assignments keep what reset() left when the header gives nothing for this
		// level. The unguarded ones, such as backgroundImage, mouseOverOpenBorderColor and
		// mouseOverBgTextColor, overwrite with null; those are the non-inheriting entries, which
		// are null past their last listed level.
		if (colors[5 /*bgchildrenmenucolor*/][l] != null) {
			currentNode.backgroundColor = colors[5 /*bgchildrenmenucolor*/][l];
		}
		if (colors[6 /*dotschildrenmenucolor*/][l] != null) {
			currentNode.dotsColor = colors[6 /*dotschildrenmenucolor*/][l];
		}

		int j = 0;
		TreeNode node;
		for(int i=0; i < currentNode.childCount(); i++)
		{
			node = currentNode.childAt(i);

			//position of the child inside its menu
			node.rowIndex = j++;

			// container marks the nodes made by <menu>; any other child is one of the link types,
			// all handled as TreeItemBase.
			if(node.container)
			{
				TreeMenu subMenu = (TreeMenu)node;

				// The submenu is popped only after this loop ends, so its own background and its
				// children are styled when it comes off the stack.
				stackTree.push(subMenu);

				if (fonts[0 /*menutextfont*/][l] != null) {
					subMenu.font = fonts[0 /*menutextfont*/][l];
				}
				if (colors[0 /*mouseoutmenutextcolor*/][l] != null) {
					subMenu.color = colors[0 /*mouseoutmenutextcolor*/][l];
				}
				if (colors[1 /*mouseovermenuclosedtextcolor*/][l] != null) {
					subMenu.mouseOverClosedTextColor = colors[1 /*mouseovermenuclosedtextcolor*/][l];
				}
				if (colors[2 /*mouseovermenuopentextcolor*/][l] != null) {
					subMenu.mouseOverOpenTextColor = colors[2 /*mouseovermenuopentextcolor*/][l];
				}

				subMenu.mouseOverOpenBorderColor = colors[8 /*mouseovermenuopenbordercolor*/][l];
				subMenu.mouseOverClosedBorderColor = colors[7 /*mouseovermenuclosedbordercolor*/][l];
				subMenu.mouseOverClosedBgTextColor = colors[11 /*mouseovermenuclosedbgtextcolor*/][l];
				subMenu.mouseOverOpenBgTextColor = colors[12 /*mouseovermenuopenbgtextcolor*/][l];

				// Images set by attributes in the body are left alone; only missing ones take the
				// header image for this level or, failing that, a built-in name that is also
				// queued for loading.
				if(subMenu.mouseOverClosedImage == null) {
					if (images[0 /*mouseovermenuclosedimage*/][l] != null) {
						subMenu.mouseOverClosedImage = images[0 /*mouseovermenuclosedimage*/][l];
					} else {
						imageLoader.addImage("builtinmouseovermenuclosedimage");
						subMenu.mouseOverClosedImage = "builtinmouseovermenuclosedimage";
					}
				}
				if(subMenu.mouseOverOpenImage == null) {
					if (images[1 /*mouseovermenuopenimage*/][l] != null) {
						subMenu.mouseOverOpenImage = images[1 /*mouseovermenuopenimage*/][l];
					} else {
						imageLoader.addImage("builtinmouseovermenuopenimage");
						subMenu.mouseOverOpenImage = "builtinmouseovermenuopenimage";
					}
				}

				if (subMenu.mouseOutOpenImage == null) {
					if (images[4 /*mouseoutmenuopenimage*/][l] != null) {
						subMenu.mouseOutOpenImage = images[4 /*mouseoutmenuopenimage*/][l];
					} else {
						imageLoader.addImage("builtinmouseoutmenuopenimage");
						subMenu.mouseOutOpenImage = "builtinmouseoutmenuopenimage";
					}
				}
				if(subMenu.mouseOutClosedImage == null) {
					if (images[3 /*mouseoutmenuclosedimage*/][l] != null) {
						subMenu.mouseOutClosedImage = images[3 /*mouseoutmenuclosedimage*/][l];
					} else {
						imageLoader.addImage("builtinmouseoutmenuclosedimage");
						subMenu.mouseOutClosedImage = "builtinmouseoutmenuclosedimage";
					}
				}
			}
			else
			{
				currentItem = (TreeItemBase) node;

				if (fonts[1 /*linktextfont*/][l] != null) {
					currentItem.font = fonts[1 /*linktextfont*/][l];
				}
				if (colors[3 /*mouseoutlinktextcolor*/][l] != null) {
					currentItem.color = colors[3 /*mouseoutlinktextcolor*/][l];
				}
				currentItem.mouseOverBorderColor = colors[9 /*mouseoverlinkbordercolor*/][l];
				if (colors[4 /*mouseoverlinktextcolor*/][l] != null) {
					currentItem.mouseOverTextColor = colors[4 /*mouseoverlinktextcolor*/][l];
				}
				currentItem.mouseOverBgTextColor = colors[10 /*mouseoverlinkbgtextcolor*/][l];
				if (colors[13 /*mouseclicklinktextcolor*/][l] != null) {
					currentItem.clickTextColor = colors[13 /*mouseclicklinktextcolor*/][l];
				}
				if (colors[14 /*mouseclicklinkbgtextcolor*/][l] != null) {
					currentItem.clickBgTextColor = colors[14 /*mouseclicklinkbgtextcolor*/][l];
				}

				// Same rule as for menus: a per-link image attribute wins, then the header entry
				// for the parent's level, then the built-in image.
				if (currentItem.mouseOverImage == null) {
					if (images[2 /*mouseoverlinkimage*/][l] != null) {
						currentItem.mouseOverImage = images[2 /*mouseoverlinkimage*/][l];
					} else {
						imageLoader.addImage("builtinmouseoverlinkimage");
						currentItem.mouseOverImage = "builtinmouseoverlinkimage";
					}
				}
				if (currentItem.mouseOutImage == null) {
					if (images[5 /*mouseoutlinkimage*/][l] != null) {
						currentItem.mouseOutImage = images[5 /*mouseoutlinkimage*/][l];
					} else {
						imageLoader.addImage("builtinmouseoutlinkimage");
						currentItem.mouseOutImage = "builtinmouseoutlinkimage";
					}
				}
			}
		}
	}
	currentNode = null;
}


  private boolean parseBody(StreamTokenizer tokenz) throws Exception {
    boolean continueRead = true;
    int ty;
    String strVal;
    TreeNode currNode = rootMenu;
    Stack tNodes = new Stack();
    int level = rootMenu.level;

    // A negative start makes the first <menu> always set maxDepth; with no menus it stays -10.
    maxDepth = -10;

    while (continueRead) {
      switch ((ty = tokenz.nextToken())) {
        case StreamTokenizer.TT_EOF:
          continueRead = false;
          System.out.println("!! no </body> tag found");
          return false;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();

          if (strVal.equals("<menu")) {
            if (tokenz.nextToken() == '>') {
              //new submenu
              level++;
              // maxDepth stays one more than the deepest level, the length a table needs so that
              // it can be indexed by that level; for example, menus at levels 1 and 2 give
              // maxDepth 3.
              if (maxDepth < (level+1)) {
                maxDepth = (level+1);
              }
              TreeMenu menu = new TreeMenu((TreeMenu) currNode, level);
              menu.reset();
              //fine setup
              try {
                // Attribute errors are only logged; checkMenu at the matching </menu> rejects a
                // menu that ended up without text or children.
                parseMenuAttribute(menu, tokenz);
              }
              catch (Exception e) {
                System.out.println("!! " + e.toString());
              }
              //add this node to the tree
              ((TreeMenu)currNode).addChild(menu);
              //add parent menu to the stack
              tNodes.push(currNode);
              currNode = menu;
            }
            else { //malformed <MENU> tag
              tokenz.pushBack();
            }
          }
          else if(strVal.equals("</menu")) {
            if ((ty = tokenz.nextToken()) == '>') {
              //menu closing: backtrack
              level--;
              //check out curent menu before popping it from the stack
              if (!checkMenu((TreeMenu)currNode)) {
                return false;
              }
              currNode = (TreeNode) tNodes.pop();
            }
            else { //malformed </MENU> tag
              tokenz.pushBack();
            }
          }
          else if (strVal.equals("<email")) {
            if ((ty = tokenz.nextToken()) == '>') {
              //mail link (inside of current menu)
              MailLink mc = new MailLink(applet, ((TreeMenu)currNode), (level+1));
              mc.reset();
              //fine setup
              try {
                parseMailAttribute(mc, tokenz);
              }
              catch (Exception e) {
                System.out.println(e.toString());
              }
              // Unlike menus, links are checked right after their attributes, so the first link
              // missing its text or its required attribute stops the parse.
              if (!checkMail(mc)) {
                return false;
              }
              ((TreeMenu)currNode).addChild(mc);
            }
            else { //malformed <EMAIL> tag
              tokenz.pushBack();
            }
          }
          else if (strVal.equals("<javascript")) {
            if ((ty = tokenz.nextToken()) == '>') {
              //a javascript link (inside of current menu)
              JavaScriptCaller jsc = new JavaScriptCaller(applet,
                                                          ((TreeMenu)
                  currNode),
                  (level+1));
              jsc.initialize();
              //fill
              try {
                parseJavaScriptAttribute(jsc, tokenz);
              }
              catch (Exception e) {
                System.out.println("!! " + e.toString());
              }
              if (!checkJavaScript(jsc)) {
                return false;
              }
              //add to current menu
              ((TreeMenu)currNode).addChild(jsc);
            }
            else { //malformed <JAVASCRIPT> tag
              tokenz.pushBack();
            }
          }
          else if (strVal.equals("<document")) {
            if ((ty = tokenz.nextToken()) == '>') {
              //an url document link (into current menu)
              AppletUrlLauncher au = new AppletUrlLauncher(applet,
                  ((TreeMenu)currNode),
                  (level+1));
              au.reset();
              //fill
              try {
                parseDocumentAttribute(au, tokenz);
              }
              catch (Exception e) {
                System.out.println("!! " + e.toString());
              }
              if (!checkDocument(au)) {
                return false;
              }
              // A document link without a urltarget attribute gets the default set by
              // readParameters.
              if (au.target == null) {
                au.target = defaultUrlTarget;
              }
              //add to the tree
              ((TreeMenu)currNode).addChild(au);
            }
            else { //malformed <DOCUMENT> tag
              tokenz.pushBack();
            }
          }
          else if (strVal.equals("</body")) {
            if ((ty = tokenz.nextToken()) == '>') {
              currNode = null;

              // Returns at once; tokens after </body>, including </tree_script>, are never read.
              return true;
            }
            //malformed </BODY> tag ...
            System.out.println("!! wrong body section " + strVal + ty);
            return false;
          }
      }
    }
		//this line will never be reached
    return true;
  }

  /**
   * Lists the lower-cased words that end an attribute list; callers push such a word back so that
   * parseBody handles it as the next tag.
   */
  private boolean isStructuralTag(String str) {
    if (str.equals("<menu") || str.equals("</menu") || str.equals("<document") ||
        str.equals("<javascript") || str.equals("<email") || str.equals("</body")) {
      return true;
    }
    return false;
  }

  /**
   * Reads attributes after <email> until a structural tag or end of input, trying the shared link
   * attributes first and then address and subject. Each attribute takes the form name, '=', value,
   * and the value is the text of whatever token follows '='. Unknown words and stray punctuation
   * are ignored.
   */
  private void parseMailAttribute(MailLink mc,
                                  StreamTokenizer tokenz) throws Exception {
    boolean continueRead = true;
    int ty;
    String strVal;

    while (continueRead) {
      switch ((ty = tokenz.nextToken())) {
        case StreamTokenizer.TT_EOF:
        case StreamTokenizer.TT_EOL:
          continueRead = false;
          break;
        case ',': //ignore comma as a separator of next token of interest
          break;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();

          //check out structural tags
          if (isStructuralTag(strVal)) {
            tokenz.pushBack();
            continueRead = false;
            break;
          }
          //check out link's tags
          if (parseLinkAttribute(mc, strVal, tokenz)) {
          }
          else {
            //mail link specific attributes
            if (strVal.equals("address")) {
              if ((ty = tokenz.nextToken()) == '=') {
                ty = tokenz.nextToken();
                mc.address = tokenz.sval;
              }
              else {
                //error in previous character, force continuing
                tokenz.pushBack();
                // This break leaves only the switch; the loop goes on and rereads the pushed-back
                // token.
                break;
              }
            }
            else if (strVal.equals("subject")) {
              if ((ty = tokenz.nextToken()) == '=') {
                ty = tokenz.nextToken();
                mc.subject = tokenz.sval;
              }
              else {
                tokenz.pushBack();
                break;
              }
            }
          }
      }
    }
  }

  /**
   * Same loop as parseMailAttribute: method sets the function name that checkJavaScript requires,
   * and args passes the raw value text to setArguments.
   */
  private void parseJavaScriptAttribute(JavaScriptCaller jsc,
                                        StreamTokenizer tokenz) throws Exception {
    boolean continueRead = true;
    int ty;
    String strVal;

    while (continueRead) {
      switch ((ty = tokenz.nextToken())) {
        case StreamTokenizer.TT_EOF:
        case StreamTokenizer.TT_EOL:
          continueRead = false;
          break;
        case ',': //ignore comma as a separator of next token of interest
          break;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();

          //check out structural tags
          if (isStructuralTag(strVal)) {
            tokenz.pushBack();
            continueRead = false;
            break;
          }
          //check out link's tags
          if (parseLinkAttribute(jsc, strVal, tokenz)) {
          }
          else {
            //a javascript link specific attribute
            if (strVal.equals("method")) {
              if ((ty = tokenz.nextToken()) == '=') {
                ty = tokenz.nextToken();
                jsc.functionName = tokenz.sval;
              }
              else {
                tokenz.pushBack();
                break;
              }
            }
            else if (strVal.equals("args")) {
              if ((ty = tokenz.nextToken()) == '=') {
                ty = tokenz.nextToken();
                jsc.setArguments(tokenz.sval);
              }
              else {
                //error in previous character, force continuing
                tokenz.pushBack();
                break;
              }
            }
          }
      }
    }
  }

  private void parseDocumentAttribute(AppletUrlLauncher au,
                                      StreamTokenizer tokenz) throws Exception {
    boolean continueRead = true;
    int ty;
    String strVal;

    while (continueRead) {
      switch ((ty = tokenz.nextToken())) {
        case StreamTokenizer.TT_EOF:
        case StreamTokenizer.TT_EOL:
          continueRead = false;
          break;
        case ',':
          break;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();

          //check out structural tags
          if (isStructuralTag(strVal)) {
            tokenz.pushBack();
            continueRead = false;
            break;
          }
          //check out link's tags
          if (parseLinkAttribute(au, strVal, tokenz)) {
          }
          else {
            //url launcher specific attributes
            if (strVal.equals("urlsource")) {
              if ((ty = tokenz.nextToken()) == '=') {
                ty = tokenz.nextToken();
                au.urlString = tokenz.sval;
              }
              else {
                tokenz.pushBack();
                break;
              }
            }
            else if (strVal.equals("urltarget")) {
              if (((ty = tokenz.nextToken()) == '=')) {
                ty = tokenz.nextToken();
                au.target= tokenz.sval;
              }
              else {
                tokenz.pushBack();
                break;
              }
            }
          }
      }
    }
  }


  /**
   * Handles text and status, shared by menus and links. Returns true whenever the name matched,
   * even with no '=' after it, so callers don't test the word again as another attribute; false
   * means the word is not a common attribute.
   */
  private boolean parseCommonAttribute(TreeNode node, String strVal,
                                       StreamTokenizer tokenz) throws Exception {
    int ty;

    if (strVal.equals("status")) {
      if ((ty = tokenz.nextToken()) == '=') {
        ty = tokenz.nextToken();
        node.status = tokenz.sval;
      }
      else {
        tokenz.pushBack();
      }
      return true;

    }
    else if (strVal.equals("text")) {
      if ((ty = tokenz.nextToken()) == '=') {
        ty = tokenz.nextToken();
        node.text = tokenz.sval;
      }
      else {
        tokenz.pushBack();
      }

      return true;
    }

    return false;
  } //parseCommonAttribute()

  /**
   * Adds the two link images and setselected to the common attributes. Image names are queued on
   * the loader as they are read, and since propagateStyles fills only images still null, these
   * values override the header. setselected is true only for the text true in any case, via
   * Boolean.valueOf.
   */
  private boolean parseLinkAttribute(TreeItemBase node, String strVal,
                                     StreamTokenizer tokenz) throws Exception {
    if (parseCommonAttribute(node, strVal, tokenz)) {
      return true;
    }
    else {
      int ty;

      //is a link's tag ?
      if (strVal.equals("mouseoverimage")) {
        if ((ty = tokenz.nextToken()) == '=') {
          ty = tokenz.nextToken();
          //add this image to cache image loader
          imageLoader.addImage(tokenz.sval);
          node.mouseOverImage = tokenz.sval;
        }
        else {
          tokenz.pushBack();
        }
        return true;

      }
      else if (strVal.equals("mouseoutimage")) {
        if ((ty = tokenz.nextToken()) == '=') {
          ty = tokenz.nextToken();
          //add to image cache loader
          imageLoader.addImage(tokenz.sval);
          node.mouseOutImage = tokenz.sval;
        }
        else {
          tokenz.pushBack();
        }
        return true;
      }
      else if (strVal.equals("setselected")) {
        if ((ty = tokenz.nextToken()) == '=') {
          ty = tokenz.nextToken();
          node.setSelectable(Boolean.valueOf(tokenz.sval));
        }
        else {
          tokenz.pushBack();
        }
        return true;

      }
    }

    return false;
  } //parseLinkAttribute()


  /**
   * Reads attributes after <menu>: the common text and status plus four menu images, each queued
   * on the loader. It stops at the first structural tag, so a menu's attributes must come before
   * its first child tag.
   */
  private void parseMenuAttribute(TreeMenu node,
                                  StreamTokenizer tokenz) throws Exception {
    boolean continueRead = true;
    int ty;
    String strVal;

    while (continueRead) {
      switch ((ty = tokenz.nextToken())) {
        case StreamTokenizer.TT_EOF:
        case StreamTokenizer.TT_EOL:
          continueRead = false;
          break;
        case ',': //ignore comma as a separator of next token of interest
          break;
        case StreamTokenizer.TT_WORD:
        case '\"':
          strVal = tokenz.sval.toLowerCase();

          //check out structural tags
          if (isStructuralTag(strVal)) {
            tokenz.pushBack();
            continueRead = false;
            break;
          }
          //check out node's common tags
          if (parseCommonAttribute(node, strVal, tokenz)) {
          }
          else {
            //menu's specific tags
            if (strVal.equals("mouseoutopenimage")) {
              // The menu image attributes fill the same fields propagateStyles fills from the
              // header: mouseOutOpenImage, mouseOutClosedImage, mouseOverOpenImage and
              // mouseOverClosedImage.
              if ((ty = tokenz.nextToken()) == '=') {
                ty = tokenz.nextToken();
                //add to cache loader
                imageLoader.addImage(tokenz.sval);
                node.mouseOutOpenImage = tokenz.sval;
              }
              else {
                tokenz.pushBack();
                break;
              }
            }
            else if (strVal.equals("mouseoutclosedimage")) {
              if ((ty = tokenz.nextToken()) == '=') {
                ty = tokenz.nextToken();
                //add to cache loader
                imageLoader.addImage(tokenz.sval);
                node.mouseOutClosedImage = tokenz.sval;
              }
              else {
                tokenz.pushBack();
                break;
              }
            }
            else if (strVal.equals("mouseoveropenimage")) {
              if ((ty = tokenz.nextToken()) == '=') {
                ty = tokenz.nextToken();
                //add image to image cache loader
                imageLoader.addImage(tokenz.sval);
                node.mouseOverOpenImage = tokenz.sval;
              }
              else {
                tokenz.pushBack();
                break;
              }
            }
            else if (strVal.equals("mouseoverclosedimage")) {
              if ((ty = tokenz.nextToken()) == '=') {
                ty = tokenz.nextToken();
                //add to cache image loader
                imageLoader.addImage(tokenz.sval);
                node.mouseOverClosedImage = tokenz.sval;
              }
              else {
                tokenz.pushBack();
                break;
              }
            }
          } //if attribute wasn't common, then false
      } //switch
    } //while
  } //method


  /**
   * resetSyntax first makes every character ordinary, so only the ranges below form words; any
   * other printable character, such as '=', '>', ',' or '@', comes back as a one-character token.
   * That is how the parsers see '>' closing a tag and '=' between name and value, while '<' joins
   * a tag name into one word such as <menu. No numeric parsing is set, so numbers are plain words.
   */
  private StreamTokenizer createTokenizer(InputStreamReader in) {
    StreamTokenizer tokenz = new StreamTokenizer(in);

    tokenz.resetSyntax();
    tokenz.whitespaceChars(0, ' '); //skip over any non printable character (blanks as well)
    tokenz.quoteChar('\"'); //strings must be enclosed into double quotes be read as ttyp==34
    tokenz.wordChars('a', 'z'); //rule for parseCommonAttribute()'s attributes
    tokenz.wordChars('A', 'Z'); //ditto
    tokenz.wordChars('\'', '\''); //mail address/comment delimiting
    tokenz.wordChars('\\', '\\');
    tokenz.wordChars('/', '/'); //file paths
    tokenz.wordChars('(', '('); //javascript function invocation and cgi paths
    tokenz.wordChars(')', ')');
    tokenz.wordChars('0', '9');
    tokenz.wordChars('.', '.');
    tokenz.wordChars('+', '+'); //cgi paths ...
    tokenz.wordChars('-', '-'); //ibid. and color values
    tokenz.wordChars('_', '_'); //ibid. (absolute path in Unix system)
    tokenz.wordChars(':', ':'); //ibid. (absolute path in Windows system)
    tokenz.wordChars(';', ';'); //cgi paths and arguments
    tokenz.wordChars('~', '~'); //absolute path (unix)
    tokenz.wordChars('*', '*'); //ibid.
    tokenz.wordChars('<', '<'); //tag start
    // A '#' outside double quotes starts a comment that runs to the end of the line, so any value
    // containing '#' has to be quoted.
    tokenz.commentChar('#');
    return tokenz;
  }


  /**
   * Resolves scriptPath against the applet's code base, so readParameters must have run first; it
   * logs the failure and returns false if building the URL, connecting or getting the stream
   * fails. The reader decodes with the platform default charset.
   */
  public boolean openScriptStream() {
    //let's try to open related stream to read
    URL u;
    URLConnection uc;
    InputStream in;

    try {
      u = new URL(applet.getCodeBase(), scriptPath);
    }
    catch (MalformedURLException mue) {
      System.out.println("!! parameter required_script error: cannot open file " +
                         scriptPath + " ...\n... " + mue.toString());
      return false;
    }
    try {
      uc = u.openConnection();
    }
    catch (IOException ioe) {
      System.out.println("!! parameter required_script error: cannot open file " +
                         scriptPath + " ...\n... " + ioe.toString());
      return false;
    }
    try {
      in = uc.getInputStream();
    }
    catch (IOException ioe) {
      System.out.println("!! parameter required_script error: cannot open file " +
                         scriptPath + " ...\n... " + ioe.toString());
      return false;
    }
    scriptReader = new InputStreamReader(in);

    return true;
  }

  /**
   * A menu needs text and at least one child; called at each </menu> before returning to the
   * parent.
   */
  private boolean checkMenu(TreeMenu tn) {
    if (tn.text == null) {
      System.out.println("!! found menu without text");
      return false;
    }
    if (tn.childCount() < 1) {
      System.out.println("!! MENU " + tn.text + " has no children");
      return false;
    }
    return true;
  }


  /**
   * An <email> link must have text and an address.
   */
  private boolean checkMail(MailLink mc) {

    if (mc.text == null) {
      System.out.println("!! LINK without text");
      return false;
    }
    if (mc.address == null) {
      System.out.println("!! LINK " + mc.text + ": address missing");
      return false;
    }
    return true;
  }

  /**
   * A <javascript> link must have text and a method name.
   */
  private boolean checkJavaScript(JavaScriptCaller jsc) {
    if (jsc.text == null) {
      System.out.println("!! LINK without text");
      return false;
    }

    if (jsc.functionName == null) {
      System.out.println("!! LINK " + jsc.text + ": method missing");
      return false;
    }
    return true;
  }


  private boolean checkDocument(AppletUrlLauncher au) {
    if (au.text == null) {
      System.out.println("!! LINK without text");
      return false;
    }
    if (au.urlString == null) {
      System.out.println("!! LINK " + au.text + ": no urlsource");
      return false;
    }
    return true;
  }


}
