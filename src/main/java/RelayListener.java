/*
 * Callbacks for arrow, page and thumb-drag scrolling and for the pointer entering or leaving a
 * bar, each taking a TreeEvent.
 */
import java.util.EventListener;

public interface RelayListener extends EventListener {

	public  void arrowUp(TreeEvent e);
	public  void arrowDown(TreeEvent e);
	public  void pageUp(TreeEvent e);
	public  void pageDown(TreeEvent e);
	public  void thumbDragged(TreeEvent e);

	public  void barEntered(TreeEvent e);
	public  void barExited(TreeEvent e);

	}
