import java.awt.AWTEvent;

/**
 * Scroll bar action, ids 2000 to 2006, relayed to RelayListener.
 */
public class TreeEvent extends AWTEvent {

	public TreeEvent(Object source, int id) {
		super(source, id);
	}

}
