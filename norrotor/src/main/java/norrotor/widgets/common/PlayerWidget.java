/*
 * Transport controls for a player: play/pause, skip to start, seek backward and seek forward
 * buttons in a FillLayout. Button presses become Action values that are handed to every registered
 * ActionListener. The play button flips the playing flag and swaps its image between start and
 * pause. createButtons builds the four buttons through the private IWidget interface and
 * Reflection, taking the widget class as a parameter; the constructor passes Button. The widget
 * owns five images, loaded in the constructor and freed in dispose.
 */
package norrotor.widgets.common;

import norrotor.reflect.Reflection;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PlayerWidget extends Composite {

	public static enum Action {PLAY, PAUSE, START, BACKWARD, FORWARD};

	public static interface ActionListener {
		public void handleEvent(Action action);
	}

	private static interface IWidget {

		public IWidget constructor(Composite parent, int style);

		public boolean isDisposed();

		public void setImage(Image image);

		public void addListener(int eventType, Listener listener);

		public void setToolTipText(String toolTipText);

	}

	private Image startImage;
	private Image pauseImage;
	private Image skipBackwardImage;
	private Image seekBackwardImage;
	private Image seekForwardImage;

	/**
	 * Holds the play buttons from every createButtons call, so setPlay can update all their
	 * images.
	 */
	private LinkedList<IWidget> playButtonList = new LinkedList<IWidget>();

	private boolean playing;

	/**
	 * Guarded by its own lock in addActionListener and sendEvent.
	 */
	private List<ActionListener> actionList = new LinkedList<ActionListener>();

	private String[] toolTips;

	/**
	 * Example: while paused, a press sets playing to true, shows the pause image and sends PLAY.
	 * The next press reverses this and sends PAUSE.
	 */
	private Listener playListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			setPlay(!playing);
			if (isPlay()) {
				sendEvent(Action.PLAY);
			} else {
				sendEvent(Action.PAUSE);
			}
		}
	};

	private Listener skipBackwardListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			sendEvent(Action.START);
		}
	};

	private Listener backwardListener = new Listener() {
		@Override
		public void handleEvent(final Event event) {
			sendEvent(Action.BACKWARD);
		}
	};

	private Listener forwardListener = new Listener() {
		@Override
		public void handleEvent(final Event event) {
			sendEvent(Action.FORWARD);
		}
	};

	/**
	 * On platforms other than win32, a button that gains focus passes it back to the shell.
	 */
	private Listener focusInListener = new Listener() {
		@Override
		public void handleEvent(Event e) {
			if (!SWT.getPlatform().equals("win32")) {
				getShell().setFocus();
			}
		}
	};

	public PlayerWidget(Composite parent, int style, String[] toolTips) {
		super(parent, style);

		this.startImage = new Image(getDisplay(), "data/media-playback-start.png");
		this.pauseImage = new Image(getDisplay(), "data/media-playback-pause.png");
		this.skipBackwardImage = new Image(getDisplay(), "data/media-skip-backward.png");
		this.seekBackwardImage = new Image(getDisplay(), "data/media-seek-backward.png");
		this.seekForwardImage = new Image(getDisplay(), "data/media-seek-forward.png");

		setLayout(new FillLayout());

		setToolTips(toolTips);
		createButtons(PlayerWidget.this, Button.class);
	}

	public void dispose() {
		// The composite and its children are disposed before the images they display are freed.
		super.dispose();
		this.startImage.dispose();
		this.pauseImage.dispose();
		this.skipBackwardImage.dispose();
		this.seekBackwardImage.dispose();
		this.seekForwardImage.dispose();
	}

	public void setToolTips(String[] toolTips) {
		// Exactly four tips are required, one per button in the order play, skip to start, seek
		// backward, seek forward.
		if (toolTips.length != 4) {
			throw new RuntimeException("assert() error.");
		}
		this.toolTips = toolTips;
	}

	public IWidget[] createButtons(Composite parent, Class<?> clazz) {
		IWidget[] array = new IWidget[4];

		try {
			IWidget widget = Reflection.createInstance(IWidget.class, clazz);
			array[0] = widget.constructor(parent, SWT.PUSH);
			// Only the first button is added to playButtonList, since it is the one whose image
			// setPlay swaps.
			this.playButtonList.add(array[0]);
			widget.setImage(this.startImage);
			widget.addListener(SWT.Selection, this.playListener);
			widget.addListener(SWT.FocusIn, this.focusInListener);
			widget.setToolTipText(this.toolTips[0]);

			array[1] = widget.constructor(parent, SWT.PUSH);
			widget.setImage(this.skipBackwardImage);
			widget.addListener(SWT.Selection, this.skipBackwardListener);
			widget.addListener(SWT.FocusIn, this.focusInListener);
			widget.setToolTipText(this.toolTips[1]);

			array[2] = widget.constructor(parent, SWT.PUSH);
			widget.setImage(this.seekBackwardImage);
			widget.addListener(SWT.Selection, this.backwardListener);
			widget.addListener(SWT.FocusIn, this.focusInListener);
			widget.setToolTipText(this.toolTips[2]);

			array[3] = widget.constructor(parent, SWT.PUSH);
			widget.setImage(this.seekForwardImage);
			widget.addListener(SWT.Selection, this.forwardListener);
			widget.addListener(SWT.FocusIn, this.focusInListener);
			widget.setToolTipText(this.toolTips[3]);

			return array;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isPlay() {
		return this.playing;
	}

	public void setPlay(boolean playing) {
		this.playing = playing;

		// Disposed buttons stay in the list but are skipped.
		for (IWidget w : this.playButtonList) {
			if (w.isDisposed()) {
				continue;
			}

			if (this.playing) {
				w.setImage(this.pauseImage);
			} else {
				w.setImage(this.startImage);
			}
		}
	}

	public void addActionListener(ActionListener listener) {
		synchronized (this.actionList) {
			this.actionList.add(listener);
		}
	}

	private void sendEvent(Action action) {
		LinkedList<ActionListener> temp;
		synchronized (this.actionList) {
			// Listeners run from a copy taken under the lock. One can therefore add a listener
			// during dispatch, or from another thread, without disturbing the loop, and handlers
			// run without holding the lock.
			temp = new LinkedList<ActionListener>(this.actionList);
		}
		for (ActionListener listener : temp) {
			listener.handleEvent(action);
		}
	}

}
