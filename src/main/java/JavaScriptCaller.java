/*
 * A tree item that, when activated, calls a named JavaScript function in the page holding the
 * applet, passing the trimmed comma-separated arguments given to setArguments as strings. Failures
 * are printed and reported as false.
 */
import java.applet.Applet;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public final class JavaScriptCaller extends TreeItemBase {

    public String functionName;

    private String[] arguments = {
        ""
    };

    public void setArguments(String s) {
        if(s == null) {
            return;
        }

        // Consecutive commas yield no empty entries, so "a,,b" gives two arguments; a null input
        // keeps the previous array.
        StringTokenizer st = new StringTokenizer(s, ",");
        int size = st.countTokens();
        arguments = new String[size];
        for(int i = 0; i < size; i++) {
            arguments[i] = st.nextToken().trim();
        }

    }

    public JavaScriptCaller(Applet applet, TreeMenu parent, int level) {
        super(applet, parent, level, false);
    }

    public void initialize() {
        super.initStyle();
    }

    public boolean activate() {
        try {
                // Loading the class first makes a missing JavaScript bridge land in the catch,
                // which returns false.
                Class.forName("netscape.javascript.JSObject");
                JSObject window = JSObject.getWindow(applet);
                window.call(functionName, arguments);
                return true;
        } catch(Throwable t) {
            System.out.println("!> cannot call the javascript method " + functionName + "...\n...");
            t.printStackTrace();
            return false;
        }
    }

}
