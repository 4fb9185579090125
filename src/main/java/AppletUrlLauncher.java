/*
 * Resolves urlString against the applet's code base and asks the applet context to show that
 * document in the target window or frame. activate prints a message and returns false on a
 * malformed URL, otherwise true; reset calls initStyle and clears target.
 */
import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public final class AppletUrlLauncher extends TreeItemBase {

	public String urlString;
	public String target;

	
	////////////////////////////////////////////////// CTOR ///////////////////////////////
 	public AppletUrlLauncher(Applet applet, TreeMenu parent, int level)
	{	
		super(applet, parent, level, true);
	}

	/////////// //////////////////////////////////////// RESET  ///////////////////////////////
 	public void reset()
	{	
		super.initStyle();	
	// defaults

	target = null;
	}


	// invoke void AppletContext/appletcontext.showDocument(URL url,String target)

	public boolean activate() {

		URL url = null;
		   try {
        	// A relative string resolves against the code base, while an absolute URL replaces it.
        	url = new URL(applet.getCodeBase(), urlString);
	   	}

	  	catch (MalformedURLException e) {
	   	System.out.println("malformed url exception"+e.toString() );
	   	return false;
        	}

		applet.getAppletContext().showDocument(url,target);
		return true;
	}

}
