/*
 * Chains RelayListener objects into a binary tree of multicaster nodes so one reference can relay
 * every tree and scroll event to all registered listeners. combine grows the chain, removeListener
 * shrinks it through the inherited removeInternal, which calls remove on each node, and each event
 * method forwards to branch a before branch b.
 */
import java.awt.AWTEventMulticaster;
import java.util.EventListener;

public class MulticastListener extends AWTEventMulticaster implements RelayListener{

        protected MulticastListener (EventListener a, EventListener b) 
	{
        super(a, b);  
   	}

    public static RelayListener combine (RelayListener a, RelayListener b) {
	// A null side yields the other listener unwrapped, so combine(null, x) is x and combine(x, y)
	// is a new node over both.
	return (a == null) ? b :
	    (b == null) ? a : new MulticastListener(a, b);
    }


   
    public static RelayListener removeListener (RelayListener l, RelayListener oldl) {
        return (RelayListener) removeInternal(l, oldl); }

    public void arrowUp(TreeEvent e){ 
      if(a != null) ((RelayListener)a).arrowUp( e);
      if(b != null) ((RelayListener)b).arrowUp( e);
   }         
    public void barEntered(TreeEvent e){ 
      if(a != null) ((RelayListener)a).barEntered( e);
      if(b != null) ((RelayListener)b).barEntered( e);
   }   	       
    public void barExited(TreeEvent e){ 
      if(a != null) ((RelayListener)a).barExited( e);
      if(b != null) ((RelayListener)b).barExited( e);
   }   	       
    public void arrowDown(TreeEvent e){ 
      if(a != null) ((RelayListener)a).arrowDown( e);
      if(b != null) ((RelayListener)b).arrowDown( e);
   }   	       
    public void pageUp(TreeEvent e){ 
      if(a != null) ((RelayListener)a).pageUp( e);
      if(b != null) ((RelayListener)b).pageUp( e);
   }   	       
    public void pageDown(TreeEvent e){ 
      if(a != null) ((RelayListener)a).pageDown( e);
      if(b != null) ((RelayListener)b).pageDown( e);
   }   	       
    public void thumbDragged(TreeEvent e){ 
      if(a != null) ((RelayListener)a).thumbDragged( e);
      if(b != null) ((RelayListener)b).thumbDragged( e);
   }   	       

    protected static EventListener addInternal (EventListener a, EventListener b) {
	if (a == null)  return b;
	if (b == null)  return a;
	return new MulticastListener(a, b);		
    }

    /**
     * Overrides the inherited remove so rebuilt nodes are MulticastListener instances; a plain
     * AWTEventMulticaster would not implement RelayListener and the cast in removeListener would
     * fail.
     */
    protected EventListener remove(EventListener oldl) {

	if (oldl == a)  return b;
	if (oldl == b)  return a;

	EventListener a2 = removeInternal(a, oldl);
	EventListener b2 = removeInternal(b, oldl);       
	// Both branches unchanged by identity means oldl was absent, so the same chain is returned.
	if (a2 == a && b2 == b) {
	    return this;	// it's not here
	   }
	if( a2 == null) return b2;
	if( b2 == null) return a2;
	return new MulticastListener(a2, b2);
    }

    }
