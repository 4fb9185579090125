package netscape.security;

/**
 * Stand-in for the browser's privilege manager: outside a browser there is no sandbox to open,
 * so a request is granted as it stands.
 */
public class PrivilegeManager {

    public static void enablePrivilege(String privilege) {
    }
}
