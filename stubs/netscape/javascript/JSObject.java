package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's JavaScript bridge (LiveConnect). The window it hands out runs no
 * script: a call is printed as "JavaScript: name(args)", which is all the applet asks of it.
 */
public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object call(String name, Object[] args) {
        StringBuffer line = new StringBuffer("JavaScript: " + name + "(");
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0)
                line.append(", ");
            line.append(args[i]);
        }
        System.out.println(line.append(")"));
        return null;
    }
}
