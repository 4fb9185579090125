import java.util.EventListener;

/**
 * Seven tree-event callbacks that MulticastListener forwards to both listeners.
 */
public interface RelayListener extends EventListener {

	public  void relayEvent1(TreeEvent e);
	public  void relayEvent4(TreeEvent e);
	public  void relayEvent5(TreeEvent e);
	public  void relayEvent6(TreeEvent e);
	public  void relayEvent7(TreeEvent e);

	public  void relayEvent2(TreeEvent e);
	public  void relayEvent3(TreeEvent e);

	}
