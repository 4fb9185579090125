/*
 * A vertical AWT scroll bar with arrow buttons, a runner track and a draggable thumb, all drawn
 * into an off-screen image that paint and the handlers copy to the screen. Mouse handlers set
 * pendingAction, and while a button is held a worker thread repeats animate every 44 ms; animate
 * moves value, redraws the thumb and fires the matching event through listeners. The bar is itself
 * the first listener and forwards each event to the delegate. The thread field doubles as a stop
 * flag: clearing or replacing it ends the running loop. setDimensions must run before initBuffer,
 * and initBuffer before any drawing method, since it creates bufferGraphics.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public final class ScrollBar extends Panel implements Runnable, RelayListener,	MouseListener, MouseMotionListener {
	/**
	 * Current position in 0..maximum; arrow and page steps clamp to this range, and a drag derives
	 * it from the thumb top.
	 */
	public int value;
	private Applet applet;
	public int height;
	public boolean active = false;
	/**
	 * Set by setRange when maximum is 1 or less; then presses, moves, drags and exits are ignored
	 * and no thumb is painted.
	 */
	private boolean disabled;
	private final int margin = 5;
	/**
	 * 1 while the down arrow is held, 2 while the up arrow is held, 0 after release;
	 * updateArrowHover uses it to refuse lighting the opposite arrow during a hold.
	 */
	private int arrowState;
	private int runnerWidth;
	// 601/602: arrow buttons, 603/604: clicks on the track, 605: thumb drag
	private int pendingAction;
	/**
	 * Page distance in value units, a quarter of height as set by setDimensions.
	 */
	private int step;
	/**
	 * Pixels the thumb top can travel: height minus both arrow squares minus the thumb.
	 */
	private int trackLength;
	/**
	 * Last mouse y seen during a drag; each drag event moves the thumb by the difference from it.
	 */
	private int dragStartY;
	private int maximum;
	private int thickness;
	private int thumbLength = 80;
	/**
	 * trackLength divided by maximum, or 0 when maximum is below 2.
	 */
	private float pixelsPerValue;
	/**
	 * Top of the thumb in pixels; value 0 puts it at thickness, just below the up arrow.
	 */
	private float thumbY;
	private float dragPosition;
	private boolean upArrowHover;
	private boolean downArrowHover;
	private boolean hovering = false;
	private boolean pressed;
	/**
	 * Set when the pointer leaves the bar, so a later release redraws both arrows in the out
	 * color.
	 */
	private boolean mouseOut;
	private boolean dragging;
	public final int buttonInset = 4;
	private Image backBuffer;
	private Graphics bufferGraphics;
	private Thread thread;
	/**
	 * Chain that fireAction and the enter and exit handlers call; the bar itself is added first,
	 * so events reach the delegate through it.
	 */
	private RelayListener listeners;
	private Color buttonColor;
	private Color outArrowColor;
	private Color overArrowColor;
	private Color backgroundColor;
	private Color runnerInColor;
	private Color runnerOutColor;
	private Color disabledArrowColor;
	private RelayListener delegate;

	public ScrollBar(RelayListener delegate, Applet applet) {
		this.delegate = delegate;
		this.applet = applet;
		maximum = 50;
		addMouseListener(this);
		addMouseMotionListener(this);
		// Registers itself as the first listener, so every fired action reaches the listener
		// methods below and is passed on to the delegate.
		addScrollListener(this);
	}

	public synchronized void addScrollListener(RelayListener listener) {
		listeners = MulticastListener.combine(listeners, listener);
	}

	public void barEntered(TreeEvent event) {
		if (delegate != null)
			delegate.barEntered(event);
	}

	public void barExited(TreeEvent event) {
		if (delegate != null)
			delegate.barExited(event);
	}

	public void arrowUp(TreeEvent event) {
		if (delegate != null)
			delegate.arrowUp(event);
	}

	public void arrowDown(TreeEvent event) {
		if (delegate != null)
			delegate.arrowDown(event);
	}

	public void pageUp(TreeEvent event) {
		if (delegate != null)
			delegate.pageUp(event);
	}

	public void pageDown(TreeEvent event) {
		if (delegate != null)
			delegate.pageDown(event);
	}

	public void thumbDragged(TreeEvent event) {
		if (delegate != null)
			delegate.thumbDragged(event);
	}

	/**
	 * Maps each action code to its event id and listener method; 0 and other codes fire nothing.
	 */
	private void fireAction(int action) {
		if (listeners == null)
			return;
		if (action == 602) {
			TreeEvent event = new TreeEvent(this, 2001);
			listeners.arrowDown(event);
		}
		if (action == 601) {
			TreeEvent event = new TreeEvent(this, 2000);
			listeners.arrowUp(event);
		}
		if (action == 604) {
			TreeEvent event = new TreeEvent(this, 2003);
			listeners.pageDown(event);
		}
		if (action == 603) {
			TreeEvent event = new TreeEvent(this, 2002);
			listeners.pageUp(event);
		}
		if (action == 605) {
			TreeEvent event = new TreeEvent(this, 2004);
			listeners.thumbDragged(event);
		}
	}

	public synchronized void removeScrollListener(RelayListener listener) {
		listeners = MulticastListener.removeListener(listeners, listener);
	}

	/**
	 * Redraws the bar; with showThumb false only the empty runner is drawn
	 * and the arrows get the disabled color.
	 */
	public void redraw(boolean showThumb) {
		bufferGraphics.setColor(backgroundColor);
		bufferGraphics.fillRect(0, (int) thumbY, thickness, thumbLength);
		Color arrowColor = disabledArrowColor;
		if (showThumb) {
			// updateThumbPosition redraws the runner itself, so only the hidden-thumb branch needs
			// drawRunner.
			updateThumbPosition(false);
			if (!disabled)
				arrowColor = outArrowColor;
		} else
			drawRunner();
		drawArrow(0, 1, arrowColor);
		drawArrow(height - thickness, 2, arrowColor);
		Graphics graphics = getGraphics();
		if (backBuffer != null)
			graphics.drawImage(backBuffer, 0, 0, this);
	}

	public void setDimensions(int thickness, int height) {
		this.thickness = thickness;
		this.height = height;
		loadParameters();
		// For height 200, step is 50.
		step = (int) (height / 4F);
	}

	/**
	 * Does nothing while a thread is set, so callers clear the field first; the old thread then
	 * ends at its next check and the new one starts repeating at once.
	 */
	public void startThread() {
		if (thread == null) {
			thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	/**
	 * Only clears the field; the running loop notices at its next check, after at most one 44 ms
	 * sleep.
	 */
	public void stopThread() {
		thread = null;
	}

	public void mousePressed(MouseEvent event) {
		if (disabled)
			return;
		pressed = true;
		// Arrow hover flags come from mouseMoved, so they decide before the track position is
		// looked at.
		if (downArrowHover) {
			drawArrow(height - thickness, 4, overArrowColor);
			arrowState = 1;
			pendingAction = 602;
			thread = null;
			startThread();
		} else if (upArrowHover) {
			drawArrow(0, 3, overArrowColor);
			arrowState = 2;
			pendingAction = 601;
			thread = null;
			startThread();
		} else if (event.getX() >= 0 && event.getX() <= thickness) {
			// A press on the thumb only starts a drag; mouseDragged does the moving.
			if (event.getY() >= (int) thumbY
					&& event.getY() <= (int) thumbY + thumbLength - 1) {
				dragging = true;
				dragStartY = event.getY();
			} else {
				// Presses on the arrow rows that were not flagged as hover do nothing.
				if (event.getY() < thickness + 1)
					return;
				if (event.getY() > height - (thickness + 1))
					return;
				// Above the thumb pages up, below it pages down, repeating while held.
				if (event.getY() < (int) thumbY) {
					pendingAction = 603;
					thread = null;
					startThread();
				} else {
					pendingAction = 604;
					thread = null;
					startThread();
				}
			}
		}
	}

	public void mouseReleased(MouseEvent event) {
		// Clearing thread and pendingAction stops the repeat loop; the arrow shown pressed is
		// redrawn raised, in the out color if the pointer left the bar meanwhile.
		pressed = false;
		dragging = false;
		arrowState = 0;
		thread = null;
		pendingAction = 0;
		if (mouseOut) {
			drawArrow(height - thickness, 2, outArrowColor);
			drawArrow(0, 1, outArrowColor);
			Graphics graphics = getGraphics();
			if (backBuffer != null)
				graphics.drawImage(backBuffer, 0, 0, this);
			mouseOut = downArrowHover = upArrowHover = false;
		} else if (downArrowHover) {
			drawArrow(height - thickness, 2, overArrowColor);
			Graphics graphics = getGraphics();
			if (backBuffer != null)
				graphics.drawImage(backBuffer, 0, 0, this);
		} else if (upArrowHover) {
			drawArrow(0, 1, overArrowColor);
			Graphics graphics = getGraphics();
			if (backBuffer != null)
				graphics.drawImage(backBuffer, 0, 0, this);
		}
	}

	public void mouseEntered(MouseEvent e) {
		if (listeners != null) {
			TreeEvent event = new TreeEvent(this, 2005);
			listeners.barEntered(event);
		}
	}

	public void mouseExited(MouseEvent e) {
		if (disabled)
			return;
		mouseOut = true;
		clearHover();
		if (listeners != null) {
			TreeEvent event = new TreeEvent(this, 2006);
			listeners.barExited(event);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent event) {
		if (disabled)
			return;
		// While a button is held the hover state is left as it is.
		if (pressed)
			return;
		// The thumb is checked first; only when it does not claim the pointer are the arrows
		// checked, and a miss on both clears any lit arrow.
		if (updateHover(event.getX(), event.getY()))
			return;
		if (updateArrowHover(event.getY()))
			return;
		clearHover();
	}

	public void mouseDragged(MouseEvent event) {
		if (disabled)
			return;
		if (!dragging)
			return;
		// Events more than 10 px to either side or over an arrow square are dropped, so the thumb
		// waits until the pointer returns.
		if (event.getX() < -10 || event.getX() > thickness + 10
				|| event.getY() < thickness || event.getY() > height
						- thickness)
			return;
		if (dragStartY != event.getY()) {
			// With thumbY 60, previous y 100 and new y 104, dragPosition is 64, then clamped to
			// thickness..trackLength + thickness.
			dragPosition = thumbY + (event.getY() - dragStartY);
			if (dragPosition > trackLength + thickness)
				dragPosition = trackLength + thickness;
			if (dragPosition < thickness)
				dragPosition = thickness;
			dragStartY = event.getY();
			pendingAction = 605;
			if (pendingAction != 605)
				updateThumbPosition(false);
			else
				updateThumbPosition(true);
			Graphics graphics = getGraphics();
			if (backBuffer != null)
				graphics.drawImage(backBuffer, 0, 0, this);
			// Fires thumbDragged once per moved drag event; drags do not use the worker thread.
			fireAction(pendingAction);
		}
	}

	public void run() {
		// Loops while this thread is still the one in the field; each inner pass repeats animate
		// every 44 ms as long as the button is held.
		while (Thread.currentThread() == thread) {
			if (thread == null)
				return;
			while (pressed) {
				animate();
				if (thread == null)
					return;
				try {
					Thread.sleep(44L);
				} catch (InterruptedException e) {
					System.out.println(e.toString());
					thread = null;
					return;
				}
				// A release and a new press during the sleep hand the field to a new thread.
				if (thread != Thread.currentThread())
					return;
			}
		}
		thread = null;
	}

	/**
	 * A maximum of 1 or less disables the bar; setThumbLength then recomputes the geometry from
	 * the height and thickness set by setDimensions.
	 */
	public void setRange(int maximum, int value, int thumbLength) {
		this.maximum = maximum;
		this.value = value;
		if (this.maximum > 1)
			disabled = false;
		else
			disabled = true;
		setThumbLength(thumbLength);
	}

	private void animate() {
		if (pendingAction == 602) {
			// Arrow actions move 5 units per tick, clamped to 0..maximum.
			value += 5;
			if (value > maximum)
				value = maximum;
		} else if (pendingAction == 601) {
			value -= 5;
			if (value < 0)
				value = 0;
		} else if (pendingAction == 603) {
			// Example with step 50: value 120 walks inc 50, 100, 150 and lands on 100; value 100
			// hits inc 100 exactly and drops to 50; value 30 goes to 0.
			if (value - step < 1)
				value = 0;
			else if (value == maximum)
				value -= step;
			else {
				// snap to the next lower multiple of step
				int inc = 0;
				do {
					inc += step;
				} while (inc < value);
				if (inc == value)
					value -= step;
				else
					value = inc - step;
			}
		} else if (pendingAction == 604) {
			// Example with step 50 and maximum 300: value 120 goes to 150, value 150 to 200, and
			// value 260 jumps to 300.
			if (value + step > maximum - 1)
				value = maximum;
			else {
				// snap to the next higher multiple of step
				int inc = 0;
				do {
					inc += step;
				} while (inc < value);
				if (inc == value)
					value += step;
				else
					value = inc;
			}
		}
		// Arrow and page actions place the thumb from value; only a drag reads dragPosition.
		if (pendingAction != 605)
			updateThumbPosition(false);
		else
			updateThumbPosition(true);
		Graphics graphics = getGraphics();
		if (backBuffer != null)
			graphics.drawImage(backBuffer, 0, 0, this);
		fireAction(pendingAction);
	}

	/**
	 * Repeats the redraw and fire of animate without changing value.
	 */
	private void refresh() {
		if (pendingAction != 605)
			updateThumbPosition(false);
		else
			updateThumbPosition(true);
		Graphics graphics = getGraphics();
		if (backBuffer != null)
			graphics.drawImage(backBuffer, 0, 0, this);
		fireAction(pendingAction);
	}

	private void clearHover() {
		// At most one arrow is lit; that one is redrawn raised in the out color and its flag
		// cleared.
		if (downArrowHover) {
			drawArrow(height - thickness, 2, outArrowColor);
			Graphics graphics = getGraphics();
			if (backBuffer != null)
				graphics.drawImage(backBuffer, 0, 0, this);
			downArrowHover = false;
		} else if (upArrowHover) {
			drawArrow(0, 1, outArrowColor);
			Graphics graphics = getGraphics();
			if (backBuffer != null)
				graphics.drawImage(backBuffer, 0, 0, this);
			upArrowHover = false;
		}
	}

	/**
	 * Erases and repaints the thumb at its current position without changing value; used when the
	 * pointer first enters the thumb.
	 */
	private void drawThumb() {
		if (disabled)
			return;
		bufferGraphics.setColor(backgroundColor);
		bufferGraphics.fillRect(0, (int) thumbY, thickness, thumbLength);
		paintThumb((int) thumbY);
	}

	/**
	 * With drag false, the thumb follows value. With drag true, value is derived from
	 * dragPosition. For thickness 16, trackLength 88 and maximum 44, value 20 gives thumbY 56, and
	 * thumbY 60 gives value (int)(44/88*44) = 22.
	 */
	private void updateThumbPosition(boolean drag) {
		// The old thumb area is cleared first because thumbY may change below.
		bufferGraphics.setColor(backgroundColor);
		bufferGraphics.fillRect(0, (int) thumbY, thickness, thumbLength);
		drawRunner();
		if (!drag)
			thumbY = value * pixelsPerValue + thickness;
		else {
			thumbY = dragPosition;
			// The cast truncates, so a partial value unit is dropped.
			value = (int) ((thumbY - thickness)
					/ trackLength * maximum);
		}
		// When disabled only the empty runner remains.
		if (disabled)
			return;
		paintThumb((int) thumbY);
	}

	/**
	 * The face is inset 2 px on top and left, then a raised bevel frames the thumb's full length.
	 */
	private void paintThumb(int yPosition) {
		bufferGraphics.setColor(buttonColor);
		bufferGraphics.fillRect(2, yPosition + 2, thickness - 3, thumbLength - 3);
		drawBevel(yPosition, thumbLength - 1, false);
	}

	private void paintImage(Graphics graphics) {
		if (backBuffer != null)
			graphics.drawImage(backBuffer, 0, 0, this);
	}

	/**
	 * Needs the colors, thickness and height from setDimensions; the panel must be displayable,
	 * since createImage returns null otherwise.
	 */
	public void initBuffer() {
		setBackground(backgroundColor);
		backBuffer = createImage(thickness, height);
		
		bufferGraphics = backBuffer.getGraphics();

		bufferGraphics.setColor(backgroundColor);
		bufferGraphics.fillRect(0, 0, thickness, height);

		updateThumbPosition(false);

		// Arrows take the disabled color when setRange disabled the bar.
		Color arrowColor = disabled ? disabledArrowColor : outArrowColor;
		
		drawArrow(0, 1, arrowColor);
		drawArrow(height - thickness, 2, arrowColor);

		bufferGraphics.drawImage(backBuffer, 0, 0, this);
		Graphics graphics = getGraphics();
		if (backBuffer != null)
			graphics.drawImage(backBuffer, 0, 0, this);
	}

	private void drawTopArrow(int kind, Color color) {
		drawArrow(0, kind, color);
	}

	private void drawBottomArrow(int kind, Color color) {
		drawArrow(height - thickness, kind, color);
	}

	/**
	 * Centers a runner of runnerWidth between the arrow squares, a fill with two edge lines; with
	 * thickness 16 and runnerWidth 4, x is 8 - 2 - 1 = 5 and the edges sit at x 5 and 9.
	 */
	private void drawRunner() {
		int x = thickness / 2 - runnerWidth / 2 - 1;
		int y1 = thickness;
		int y2 = height - (thickness + 1);
		bufferGraphics.setColor(runnerInColor);
		bufferGraphics.fillRect(x, y1, runnerWidth + 1, height - thickness * 2);
		bufferGraphics.setColor(runnerOutColor);
		bufferGraphics.drawLine(x, y1, x, y2);
		bufferGraphics.drawLine(x + runnerWidth, y1, x + runnerWidth, y2);
	}

	/**
	 * Draws four rows 7, 5, 3 and 1 pixels wide, since drawLine includes both ends, each row 1 px
	 * further toward the tip; up heads start 6 px above yPos, down heads 5 px below, and a held
	 * button shifts the head 1 px right and down.
	 */
	private void drawArrowHead(int yPos, boolean up) {
		int x = thickness / 2 - 4;
		if (up)
			yPos -= 6;
		else
			yPos += 5;
		if (pressed) {
			x++;
			yPos++;
		}
		int arrowWidth = 6;
		
		for (int step = 0; step < 4; step++) {
			bufferGraphics.drawLine(x, yPos, x + arrowWidth, yPos);
			x++;
			if (up)
				yPos--;
			else
				yPos++;
			arrowWidth -= 2;
		}

	}

	// kind: 1/2 top/bottom arrow raised, 3/other top/bottom arrow pressed
	private void drawArrow(int yPos, int kind, Color color) {
		// The button face is filled first, then the head and bevel are drawn over it.
		bufferGraphics.setColor(buttonColor);
		bufferGraphics.fillRect(2, yPos + 2, thickness - 3, thickness - 3);
		bufferGraphics.setColor(color);
		// Raised kinds 1 and 2 use a raised bevel; the pressed kinds move the head 1 px toward the
		// track and invert the bevel.
		if (kind == 1) {
			drawArrowHead(thickness, true);
			drawBevel(yPos, thickness - 1, false);
		} else if (kind == 2) {
			drawArrowHead(height - thickness, false);
			drawBevel(yPos, thickness - 1, false);
		} else if (kind == 3) {
			drawArrowHead(thickness + 1, true);
			drawBevel(yPos, thickness - 1, true);
		} else {
			drawArrowHead(height - (thickness + 1), false);
			drawBevel(yPos, thickness - 1, true);
		}
	}

	/**
	 * Example: height 300, thickness 20 and length 60 give trackLength 200; with maximum 100
	 * pixelsPerValue is 2.0 and value 30 puts thumbY at 80.
	 */
	private void setThumbLength(int length) {
		thumbLength = length;
		trackLength = height - 2 * thickness - thumbLength;
		if (maximum < 2) {
			pixelsPerValue = 0.0F;
			thumbY = thickness;
		} else {
			pixelsPerValue = (float) trackLength / maximum;
			thumbY = value * pixelsPerValue + thickness;
		}
	}

	public void paint(Graphics graphics) {
		if (backBuffer != null)
			graphics.drawImage(backBuffer, 0, 0, this);
	}

	/**
	 * Inclusive on the right edge and both thumb ends; x 0 counts as outside.
	 */
	private boolean isInThumb(int x, int y) {
		if (x <= 0)
			return false;
		if (x > thickness)
			return false;
		if (y < (int) thumbY)
			return false;
		return y <= (int) thumbY + thumbLength - 1;
	}

	private boolean isInThumbRange(int yPos) {
		if (yPos < (int) thumbY)
			return false;
		return yPos <= (int) thumbY + thumbLength - 1;
	}

	private boolean isWithinWidth(int x) {
		if (x < 0)
			return false;
		return x <= thickness;
	}

	/**
	 * Covers the bottom arrow square, from height - thickness through height inclusive.
	 */
	private boolean isInBottomArrowRange(int yPos) {
		if (yPos > height)
			return false;
		return yPos >= height - thickness;
	}

	/**
	 * Returns true when the thumb owns the pointer, during a drag or while over the thumb, so
	 * mouseMoved skips the arrow checks; entering the thumb clears a lit arrow and repaints once,
	 * later moves over it repaint nothing.
	 */
	private boolean updateHover(int x, int y) {
		if (dragging)
			return true;
		if (!isInThumb(x, y)) {
			if (hovering)
				hovering = false;
			return false;
		}
		if (hovering)
			return true;
		
		clearHover();
		hovering = true;
		drawThumb();

		Graphics graphics = getGraphics();
		if (backBuffer != null)
			graphics.drawImage(backBuffer, 0, 0, this);
		return true;
	}

	private boolean updateArrowHover(int y) {
		// y in 0..thickness means the up arrow and height - thickness..height the down arrow;
		// anything else returns false so the caller clears the highlight.
		if (y < 0 || y > thickness) {
			if (y > height || y < height - thickness)
				return false;
			if (downArrowHover)
				return true;
			clearHover();
			downArrowHover = true;
			// With a button held, sliding onto the arrow opposite the one pressed leaves it unlit;
			// otherwise the hold restarts the thread repeating in this arrow's direction.
			if (!pressed) {
				drawArrow(height - thickness, 2, overArrowColor);
			} else if (arrowState == 2) {
				downArrowHover = false;
			} else {
				drawArrow(height - thickness, 4, overArrowColor);
				pendingAction = 602;
				thread = null;
				startThread();
			}
			Graphics graphics = getGraphics();
			if (backBuffer != null)
				graphics.drawImage(backBuffer, 0, 0, this);
			return true;
		}
		
		if (upArrowHover)
			return true;
		clearHover();
		upArrowHover = true;
		if (!pressed) {
			drawArrow(0, 1, overArrowColor);
		} else if (arrowState == 1) {
			upArrowHover = false;
		} else {
			drawArrow(0, 3, overArrowColor);
			pendingAction = 601;
			thread = null;
			startThread();
		}

		Graphics graphics = getGraphics();
		if (backBuffer != null)
			graphics.drawImage(backBuffer, 0, 0, this);
		return true;
	}

	/**
	 * Draws two nested 1-px frames: raised puts the light color on top and left and the dark one
	 * on bottom and right, pressed swaps them.
	 */
	private void drawBevel(int yPos, int length, boolean pressed) {
		int x = thickness - 1;
		Color outer = buttonColor.darker().darker();
		Color inner;
		// White cannot get brighter, so a fixed light color is parsed instead.
		if (Color.white.equals(buttonColor))
			inner = ColorParser.parseColor("250:250:250");
		else
			inner = buttonColor.brighter();
		for (int step = 0; step < 2; step++) {
			if (pressed)
				bufferGraphics.setColor(outer);
			else
				bufferGraphics.setColor(inner);
			bufferGraphics.drawLine(step, yPos + step, x - step, yPos + step);
			bufferGraphics.drawLine(step, yPos + step, step, (yPos + length)
					- step);
			if (pressed)
				bufferGraphics.setColor(inner);
			else
				bufferGraphics.setColor(outer);
			bufferGraphics.drawLine(step, (yPos + length) - step, x - step,
					(yPos + length) - step);
			bufferGraphics.drawLine(x - step, yPos + step, x - step,
					(yPos + length) - step);
		}

	}

	private void loadParameters() {
		// Each color starts from a default and is replaced only when ColorParser returns non-null;
		// unparsable values are printed and ignored.
		String param = applet.getParameter("scrollbar_bgbuttoncolor");
		buttonColor = Color.gray;
		if (param != null) {
			Color parsedColor = ColorParser.parseColor(param);
			
			if (parsedColor == null)
				System.out
						.println("!> scrollbar_bgbuttoncolor parameter error, ignoring: "
								+ param);
			else
				buttonColor = parsedColor;
		}
		param = applet.getParameter("scrollbar_mouseoutarrowcolor");
		outArrowColor = Color.black;
		if (param != null) {
			Color parsedColor = ColorParser.parseColor(param);
			if (parsedColor == null)
				System.out
						.println("!> scrollbar_mouseoutarrowcolor parameter error, ignoring "
								+ param);
			else
				outArrowColor = parsedColor;
		}
		param = applet.getParameter("scrollbar_mouseoverarrowcolor");
		overArrowColor = Color.yellow;
		if (param != null) {
			Color parsedColor = ColorParser.parseColor(param);
			if (parsedColor == null)
				System.out
						.println("!> scrollbar_mouseoverarrowcolor parameter error, ignoring "
								+ param);
			else
				overArrowColor = parsedColor;
		}
		param = applet.getParameter("scrollbar_backgroundcolor");
		backgroundColor = Color.white;
		if (param != null) {
			Color parsedColor = ColorParser.parseColor(param);
			if (parsedColor == null)
				System.out
						.println("!> scrollbar_backgroundcolor parameter error, ignoring "
								+ param);
			else
				backgroundColor = parsedColor;
		}
		
		param = applet.getParameter("scrollbar_sliderunnerincolor");
		runnerInColor = ColorParser.parseColor("120:140:120");
		if (param != null) {
			Color parsedColor = ColorParser.parseColor(param);
			if (parsedColor == null)
				System.out
						.println("!> scrollbar_sliderunnerincolor parameter error, ignoring "
								+ param);
			else
				runnerInColor = parsedColor;
		}
		param = applet.getParameter("scrollbar_sliderunneroutcolor");
		runnerOutColor = ColorParser.parseColor("160:160:120");
		if (param != null) {
			Color parsedColor = ColorParser.parseColor(param);
			if (parsedColor == null)
				System.out
						.println("!> scrollbar_sliderunneroutcolor parameter error, ignoring "
								+ param);
			else
				runnerOutColor = parsedColor;
		}
		
		param = applet.getParameter("scrollbar_sliderunnerwidth");
		runnerWidth = 4;
		
		if (param != null) {
			int width = -1;
			try {
				width = Integer.parseInt(param);
				// Only widths 2 to 12 are taken; other numbers and non-numbers keep the default 4.
				if (width <= 1 || width >= 13)
					System.out
							.println("!> scrollbar_sliderunnerwidth parameter"
									+ " out of range [2-12], ignoring " + param);
				else
					runnerWidth = width;
			} catch (NumberFormatException e) {
				System.out
						.println("!> scrollbar_sliderunnerwidth parameter error, ignoring "
								+ e.toString());
			}
		}
		param = applet.getParameter("scrollbar_disabledarrowcolor");
		disabledArrowColor = Color.white;
		if (param != null) {
			Color parsedColor = ColorParser.parseColor(param);
			if (parsedColor == null) {
				System.out
						.println("!> scrollbar_disabledarrowcolor parameter error, ignoring "
								+ param);
			} else
				disabledArrowColor = parsedColor;
		}
	}
}
