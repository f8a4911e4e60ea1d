/*
 * Builds the main window and joins it to one PianoSequencer: a top bar with file opener, player
 * buttons, progress bar and hide button; a controls panel with the track table and options; and
 * the tape over the keyboard. Clicks, spinners and a display-wide key filter all end in sequencer,
 * tape or keyboard calls, and the key filter reuses the same buttons and spinners as the mouse.
 * The window also listens to the sequencer: note callbacks light the keyboard, draw callbacks move
 * the progress bar, and a changed sequence resets colours, table and keyboard range. Files are
 * read off the UI thread and handed back with asyncExec. MIDI devices named in the config open
 * after construction, reopen after the configuration dialog's OK, and close with the shell.
 */
package norrotor.app;

import norrotor.Config;
import norrotor.Norrotor;
import norrotor.i18n.I18n;
import norrotor.midi.Device;
import norrotor.midi.MySequence;
import norrotor.midi.PianoReceiver;
import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;
import norrotor.midi.sequencer.SeqDrawEvent;
import norrotor.midi.sequencer.SeqNoteEvent;
import norrotor.midi.sequencer.SeqTrackEvent;
import norrotor.widgets.Utils;
import norrotor.widgets.common.App;
import norrotor.widgets.common.AppWindow;
import norrotor.widgets.common.ColorWidget;
import norrotor.widgets.common.GridLayoutFactory;
import norrotor.widgets.common.OpenFileWidget;
import norrotor.widgets.common.PlayerProgressBar;
import norrotor.widgets.common.PlayerWidget;
import norrotor.widgets.common.PlayerWidget.Action;
import norrotor.widgets.common.WidgetMenu;
import norrotor.widgets.common.views.EItem;
import norrotor.widgets.common.views.IControlProvider;
import norrotor.widgets.common.views.IEnabledProvider;
import norrotor.widgets.common.views.ILabelProvider;
import norrotor.widgets.common.views.TableView;
import norrotor.widgets.piano.PianoAbstract;
import norrotor.widgets.piano.PianoKeyboard;
import norrotor.widgets.piano.PianoSequencer;
import norrotor.widgets.piano.PianoTape;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * The main window: player row, controls panel, tape and keyboard, joined to one PianoSequencer.
 * Fields have no initializers, since AppWindow's constructor fills them through createControl.
 */
public class MainWindow extends AppWindow implements SeqNoteEvent, SeqDrawEvent, SeqTrackEvent {

	private PianoKeyboard keyboard;
	private PianoTape tape;
	/**
	 * Package-private rather than private, so code in the same package, such as the window test,
	 * can drive the sequencer directly.
	 */
	PianoSequencer sequencer;
	private OpenFileWidget openFileWidget;
	private PlayerWidget playerWidget;
	private PlayerProgressBar progressBar;
	private Composite controls;
	private Button hideButton;
	private TableView tableView;
	private WidgetMenu colorMenu;
	/**
	 * Table row whose colour cell was clicked last; the colour menu's listener reads it to know
	 * which track to recolour.
	 */
	private TableView.Item colorItem;
	private Button followButton;
	private Button metronomeButton;
	private Button ignoreButton;
	private Button shrinkButton;
	private Button fullscreenButton;
	private Spinner speedSpinner;
	private Spinner scaleSpinner;
	/**
	 * Kept in a field because the filter is added to the Display, which outlives the shell, and
	 * closeShell must remove this same instance.
	 */
	private Listener keyListener;
	/**
	 * Null when no input device is configured or it failed to open; closeDevices checks for null
	 * before closing.
	 */
	private MidiDevice inDevice;
	private MidiDevice outDevice;

	public MainWindow(Shell shell, String title) {
		// The super constructor calls createMenuBar and createControl, so every widget field is
		// set once this returns.
		super(shell, title, App.CREATE_MENU_BAR);
		// The tape builds its background on resize and needs a height above zero.
		shell.pack();
		// The packed size, which includes the 240-pixel tape hint, becomes the smallest size the
		// user can shrink the window to.
		shell.setMinimumSize(shell.getSize());
		// Runs after createControl, because the input receiver needs the keyboard and the
		// sequencer.
		openDevices();
	}

	@Override
	protected void createMenuBar(Menu bar) {
		MenuItem item = new MenuItem(bar, SWT.CASCADE);
		item.setText(I18n.__("Options"));
		Menu menu = new Menu(getShell(), SWT.DROP_DOWN);
		item.setMenu(menu);
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(I18n.__("Configure MIDI"));
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Devices are reopened only when the dialog returns OK; the old ones are closed
				// first so that their ports are released before the new names are opened.
				if (new ConfigWindow(getShell(), I18n.__("MIDI configuration")).open() == SWT.OK) {
					closeDevices();
					openDevices();
				}
			}
		});
	}

	@Override
	protected void createControl(Composite composite) {
		GridLayoutFactory.fillDefaults().applyTo(composite);

		Composite bar = new Composite(composite, SWT.NONE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Four columns: file opener, player buttons, progress bar (the only one that grows) and
		// the hide button.
		bar.setLayout(new GridLayout(4, false));
		openFileWidget = new OpenFileWidget(bar, SWT.NONE);
		playerWidget = new PlayerWidget(bar, SWT.NONE, new String[] { I18n.__("Shortcut: p"),
				I18n.__("Shortcut: b"), I18n.__("Shortcut: arrow"), I18n.__("Shortcut: arrow") });
		progressBar = new PlayerProgressBar(bar, SWT.NONE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		hideButton = new Button(bar, SWT.PUSH);
		hideButton.setText(I18n.__("Controls"));
		Utils.disableFocus(hideButton);

		controls = new Composite(composite, SWT.NONE);
		controls.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		controls.setLayout(new GridLayout(2, false));
		ScrolledComposite scroll = new ScrolledComposite(controls, SWT.V_SCROLL | SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The track table scrolls vertically inside 120 pixels however many tracks the song has.
		data.heightHint = 120;
		scroll.setLayoutData(data);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		// Four columns: colour cell, name label, "show track" check and "play in background"
		// check.
		tableView = new TableView(scroll, SWT.NONE, 4);
		scroll.setContent(tableView);
		Group options = new Group(controls, SWT.NONE);
		options.setText(I18n.__("Options"));
		options.setLayout(new GridLayout(2, false));
		followButton = createCheck(options, I18n.__("\"Follow you\" mode"), I18n.__("Shortcut: t"));
		metronomeButton = createCheck(options, I18n.__("Turn on metronome"), I18n.__("Shortcut: m"));
		ignoreButton = createCheck(options, I18n.__("Ignore program change"), I18n.__("Shortcut: i"));
		shrinkButton = createCheck(options, I18n.__("Shrink keyboard"), I18n.__("Shortcut: s"));
		fullscreenButton = createCheck(options, I18n.__("Fullscreen"), I18n.__("Shortcut: f"));
		new Label(options, SWT.NONE);
		// Speed and tape scale are percentages that start at 100; speed runs from 10 to 1000 and
		// scale from 25 to 1600.
		speedSpinner = createSpinner(options, I18n.__("Speed: "), 10, 1000,
				I18n.__("Shortcut: +") + "\n" + I18n.__("Shortcut: -") + "\n" + I18n.__("Shortcut: 1"));
		scaleSpinner = createSpinner(options, I18n.__("Tape scale: "), 25, 1600,
				I18n.__("Shortcut: [") + "\n" + I18n.__("Shortcut: ]"));

		tape = new PianoTape(composite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 240;
		data.minimumHeight = 100;
		tape.setLayoutData(data);
		keyboard = new PianoKeyboard(composite, SWT.NONE);
		keyboard.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The sequencer drives the keyboard, the tape draws from the sequencer, and this window
		// registers for note, draw and track callbacks.
		sequencer = new PianoSequencer(keyboard);
		tape.setSequencer(sequencer);
		sequencer.addNoteEvent(this);
		sequencer.addDrawEvent(this);
		sequencer.addTrackEvent(this);

		TrackProvider provider = new TrackProvider();
		tableView.setLabelProvider(provider);
		tableView.setControlProvider(provider);
		tableView.setEnabledProvider(provider);
		createColorMenu();
		createTable();
		// Sets the layout exclusion and the hide button's tooltip, which nothing else sets before
		// the first toggle.
		setControlsVisible(true);
		// Runs last, because the listeners refer to widgets made above.
		addListeners();
	}

	/**
	 * Every check button shares one kind of listener that pushes all three sequencer flags again,
	 * so follow, metronome and ignore stay equal to their buttons whichever is clicked; shrink and
	 * fullscreen act only when their own button sent the event.
	 */
	private Button createCheck(Composite parent, String text, String toolTip) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setToolTipText(toolTip);
		Utils.disableFocus(button);
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				sequencer.setFollowMode(followButton.getSelection());
				sequencer.setMetronome(metronomeButton.getSelection());
				sequencer.setIgnoreProgramChange(ignoreButton.getSelection());
				if (event.widget == shrinkButton)
					shrinkKeyboard();
				if (event.widget == fullscreenButton)
					setFullscreen(fullscreenButton.getSelection());
			}
		});
		return button;
	}

	private Spinner createSpinner(Composite parent, String text, int min, int max, String toolTip) {
		new Label(parent, SWT.NONE).setText(text);
		final Spinner spinner = new Spinner(parent, SWT.BORDER);
		// Arguments are selection 100, the given bounds, no decimal digits, a step of 10 and a
		// page step of 50.
		spinner.setValues(100, min, max, 0, 10, 50);
		spinner.setToolTipText(toolTip);
		Utils.disableFocus(spinner);
		spinner.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The spinner is told apart by identity; speedSpinner is assigned only after this
				// method returns, but selection events come later.
				if (spinner == speedSpinner) {
					sequencer.setSpeed(spinner.getSelection());
					// Speed goes to both sequencer and tape so that playback and scrolling rate
					// change together.
					tape.setSpeed(spinner.getSelection());
				} else {
					tape.setTapeScale(spinner.getSelection());
				}
			}
		});
		return spinner;
	}

	private void createColorMenu() {
		colorMenu = new WidgetMenu(getShell());
		// One colour cell per entry of Norrotor.colors, in that order.
		for (Color color : Norrotor.colors) {
			ColorWidget widget = new ColorWidget(colorMenu.getShell(), SWT.NONE);
			widget.setColor(color);
			colorMenu.addWidgetItem(widget);
		}
		colorMenu.addListener(new Listener() {
			public void handleEvent(Event event) {
				Color color = ((ColorWidget) colorMenu.getSelected()).getColor();
				// Row 0 is the Input row, so row r maps to track r - 1 and Input to track -1.
				int trackNum = colorItem.getRow() - 1;
				// A new Color is made on this display from the picked colour's RGB, so the track
				// does not share the menu's Color object.
				PianoAbstract.setTrackColor(new Color(getDisplay(), color.getRGB()), trackNum);
				((ColorWidget) colorItem.getControls()[0]).setColor(PianoAbstract.getTrackColor(trackNum));
				colorItem.getControls()[0].redraw();
				redrawPiano();
			}
		});
		tableView.addSelectedEvent(new TableView.SelectedEvent() {
			public void handleEvent(TableView.Item item, int row, int column) {
				// Only the colour column opens the menu, at the current mouse position.
				if (column == 0) {
					colorItem = item;
					Point location = getDisplay().getCursorLocation();
					colorMenu.setLocation(location.x, location.y);
					colorMenu.open();
				}
			}
		});
	}

	/**
	 * Row 0 is the Input row (track -1), row i the track i - 1.
	 */
	private void createTable() {
		// Rebuilt from scratch on each sequence change; the Input row has only a colour cell and a
		// label.
		tableView.clear();
		tableView.createItem(EItem.CONTROL, EItem.LABEL, EItem.NONE, EItem.NONE);
		final MySequence sequence = sequencer.getSequence();
		// With no sequence loaded only the Input row is made.
		for (int i = 0; sequence != null && i < sequence.getMyTracks().length; i++) {
			final int trackNum = i;
			final Control[] cells = tableView.createItem(EItem.CONTROL, EItem.LABEL,
					EItem.CHECK_BUTTON, EItem.CHECK_BUTTON).getControls();
			// Both checks of a row share one listener that writes both values, so reading the two
			// buttons each time keeps the sequence equal to the row.
			Listener listener = new Listener() {
				public void handleEvent(Event event) {
					sequence.setTrackVisible(trackNum, ((Button) cells[2]).getSelection());
					sequence.setPlayBackground(trackNum, ((Button) cells[3]).getSelection());
					redrawPiano();
				}
			};
			cells[2].addListener(SWT.Selection, listener);
			cells[3].addListener(SWT.Selection, listener);
		}
		((ScrolledComposite) tableView.getParent()).setMinSize(tableView.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		tableView.layout(true);
	}

	/**
	 * Supplies the table's cells; every method maps table row r to track r - 1, so row 0 asks
	 * about track -1, the Input.
	 */
	private class TrackProvider implements ILabelProvider, IControlProvider, IEnabledProvider {

		public Control createInstance(int row, int col) {
			ColorWidget widget = new ColorWidget(tableView, SWT.NONE);
			widget.setColor(PianoAbstract.getTrackColor(row - 1));
			return widget;
		}

		public String getToolTip(int row, int col) {
			if (col == 2)
				return I18n.__("Show track.");
			if (col == 3)
				return I18n.__("Play track in background.");
			return null;
		}

		public String getText(int row, int col) {
			if (col != 1)
				return null;
			// Rows are numbered from 1 for the user while tracks are numbered from 0: row 2 reads
			// "Track 2" and is track 1.
			return row == 0 ? I18n.__("Input") : I18n.__("Track") + " " + row;
		}

		public boolean getBoolValue(int row, int col) {
			if (col == 2)
				return sequencer.getSequence().getTrackVisible(row - 1);
			// Any column other than 2 answers with the background-play flag.
			return sequencer.getSequence().getPlayBackground(row - 1);
		}

		public boolean getEnabled(int row, int col) {
			// The background check is enabled only for tracks that have notes; every other cell
			// stays enabled.
			return col != 3 || sequencer.getSequence().hasNotes(row - 1);
		}
	}

	private void addListeners() {
		openFileWidget.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				load(openFileWidget.getFileName());
			}
		});
		playerWidget.addActionListener(new PlayerWidget.ActionListener() {
			public void handleEvent(Action action) {
				action(action);
			}
		});
		progressBar.addSelectionListener(new Listener() {
			public void handleEvent(Event event) {
				sequencer.goToPosition(progressBar.getSelection());
			}
		});
		hideButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setControlsVisible(!controls.getVisible());
			}
		});
		// A Display filter sees each key press before the focused widget does, so shortcuts work
		// whichever control has focus.
		keyListener = new Listener() {
			public void handleEvent(Event event) {
				// Keys pressed in other shells, such as the MIDI dialog or the colour menu, are
				// left alone.
				if (!(event.widget instanceof Control) || ((Control) event.widget).getShell() != getShell())
					return;
				// Consumes the key; the default branch gives it back when it is not a shortcut.
				event.doit = false;
				if (event.keyCode == SWT.ARROW_LEFT)
					action(Action.BACKWARD);
				else if (event.keyCode == SWT.ARROW_RIGHT)
					action(Action.FORWARD);
				else
					switch (event.character) {
					case 'o':
						openFileWidget.openFileDialog();
						break;
					case 'p':
						// The button is flipped first and the action follows its new state; for
						// PLAY, action resets the button from sequencer.isPlaying(), so with no
						// song loaded it falls back to off.
						playerWidget.setPlay(!playerWidget.isPlay());
						action(playerWidget.isPlay() ? Action.PLAY : Action.PAUSE);
						break;
					case 'b':
						action(Action.START);
						break;
					case '+':
						// SWT's Spinner.setSelection keeps the value within min and max, so '+' at
						// 1000 stays at 1000 and '-' at 10 stays at 10.
						setSpinner(speedSpinner, speedSpinner.getSelection() + 10);
						break;
					case '-':
						setSpinner(speedSpinner, speedSpinner.getSelection() - 10);
						break;
					case '1':
						setSpinner(speedSpinner, 100);
						break;
					case '[':
						setSpinner(scaleSpinner, scaleSpinner.getSelection() - 10);
						break;
					case ']':
						setSpinner(scaleSpinner, scaleSpinner.getSelection() + 10);
						break;
					case 't':
						toggle(followButton);
						break;
					case 'm':
						toggle(metronomeButton);
						break;
					case 'i':
						toggle(ignoreButton);
						break;
					case 's':
						toggle(shrinkButton);
						break;
					case 'f':
						toggle(fullscreenButton);
						break;
					case 'h':
						setControlsVisible(!controls.getVisible());
						break;
					default:
						event.doit = true;
					}
			}
		};
		getDisplay().addFilter(SWT.KeyDown, keyListener);
	}

	private void action(Action action) {
		switch (action) {
		case PLAY:
			sequencer.play();
			// The button shows whether play really started rather than what was pressed.
			playerWidget.setPlay(sequencer.isPlaying());
			break;
		case PAUSE:
			sequencer.pause();
			break;
		case START:
			sequencer.goToStart();
			break;
		case BACKWARD:
			sequencer.goBackward();
			break;
		case FORWARD:
			sequencer.goForward();
			break;
		}
	}

	private static void toggle(Button button) {
		button.setSelection(!button.getSelection());
		// SWT sends no Selection event for setSelection, so the listener is run by hand to apply
		// the change as a click would.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void setSpinner(Spinner spinner, int value) {
		spinner.setSelection(value);
		spinner.notifyListeners(SWT.Selection, new Event());
	}

	private void setControlsVisible(boolean visible) {
		controls.setVisible(visible);
		((GridData) controls.getLayoutData()).exclude = !visible;
		hideButton.setToolTipText(visible ? I18n.__("Hide controls.\nShortcut: h")
				: I18n.__("Show controls.\nShortcut: h"));
		controls.getParent().layout(true, true);
	}

	/**
	 * The backgrounds of tape and keyboard are built on resize, so a resize is sent after the key
	 * range changed.
	 */
	private void shrinkKeyboard() {
		// A null sequence restores the full keyboard; otherwise the range fits the loaded song's
		// notes.
		PianoAbstract.shrinkKeyboard(shrinkButton.getSelection() ? sequencer.getSequence() : null);
		getShell().layout(true, true);
		tape.notifyListeners(SWT.Resize, new Event());
		keyboard.notifyListeners(SWT.Resize, new Event());
		redrawPiano();
	}

	private void redrawPiano() {
		tape.redrawAndUpdate();
		keyboard.redrawAndUpdate();
	}

	/**
	 * The file is read off the UI thread, behind the wait overlay.
	 */
	private void load(final String fileName) {
		execTask(new Runnable() {
			public void run() {
				// Any failure to open or parse the file leaves this null, which setSequence turns
				// into the error message.
				MySequence sequence = null;
				try (InputStream in = new BufferedInputStream(new FileInputStream(fileName))) {
					sequence = MySequence.create(in);
				} catch (Exception e) {
					// sequence stays null
				}
				final MySequence loaded = sequence;
				// setSequence touches widgets, so it is sent back to the UI thread.
				asyncExec(new Runnable() {
					public void run() {
						setSequence(loaded);
					}
				});
			}
		});
	}

	private void setSequence(MySequence sequence) {
		// On failure the current song, if any, stays loaded.
		if (sequence == null) {
			showMessage(I18n.__("Cannot open midi file. Corrupted data."));
			return;
		}
		// Playback stops and the play button resets before the new sequence replaces the old one.
		if (sequencer.isPlaying())
			sequencer.pause();
		playerWidget.setPlay(false);
		sequencer.setSequence(sequence);
	}

	/**
	 * Protected so that a subclass can catch messages instead of opening a modal box.
	 */
	protected void showMessage(String message) {
		MessageBox box = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
		box.setMessage(message);
		box.open();
	}

	/**
	 * Opens the devices named in the config: the output plays the sequence, the input lights the
	 * keyboard and, with redirect, also plays on the output.
	 */
	private void openDevices() {
		// An empty name means no device is configured and none is opened.
		String out = Config.xmlConfig.getString("config.device.out", "");
		String in = Config.xmlConfig.getString("config.device.in", "");
		try {
			if (out.length() > 0) {
				outDevice = openDevice(Device.getOutputByName(out), out);
				sequencer.setReceiver(outDevice.getReceiver());
			}
		} catch (MidiUnavailableException e) {
			showMessage(I18n.__("Output device unaviable.\n") + e.getMessage());
		}
		// Input is tried in its own block, so a missing output still lets the input open.
		try {
			if (in.length() > 0) {
				inDevice = openDevice(Device.getInputByName(in), in);
				// Input notes go to a PianoReceiver built on the keyboard and the sequencer, which
				// lights the played keys.
				inDevice.getTransmitter().setReceiver(new PianoReceiver(keyboard, sequencer));
				// Redirect applies only when an output device actually opened.
				if (outDevice != null && Config.xmlConfig.getBoolean("config.device[@redirect]", false))
					inDevice.getTransmitter().setReceiver(outDevice.getReceiver());
			}
		} catch (MidiUnavailableException e) {
			showMessage(I18n.__("Input device unaviable.\n") + e.getMessage());
		}
	}

	private static MidiDevice openDevice(MidiDevice device, String name) throws MidiUnavailableException {
		// An unknown name becomes a MidiUnavailableException whose message is the name, so
		// "Missing port" shows after the fixed message text.
		if (device == null)
			throw new MidiUnavailableException(name);
		device.open();
		return device;
	}

	private void closeDevices() {
		// The sequencer loses its receiver before the output closes, so it has no receiver left on
		// a closed device.
		sequencer.setReceiver(null);
		if (inDevice != null)
			inDevice.close();
		if (outDevice != null)
			outDevice.close();
		inDevice = null;
		outDevice = null;
	}

	@Override
	protected void closeShell(Event event) {
		// Playback stops before the devices close, then the Display-wide key filter is removed.
		sequencer.pause();
		closeDevices();
		getDisplay().removeFilter(SWT.KeyDown, keyListener);
	}

	// SeqNoteEvent: called on the sequencer's thread, so only the keyboard's maps are touched.
	@Override
	public void noteOnEvent(NoteOnEvent noteOn) {
		keyboard.setNoteOn(noteOn);
	}

	@Override
	public void noteOffEvent(NoteOffEvent noteOff) {
		keyboard.setNoteOff(noteOff);
	}

	@Override
	public void allNotesOffEvent() {
		keyboard.setAllNotesOff();
	}

	// SeqDrawEvent
	@Override
	public void drawSequence(int currentPos) {
		// The sequencer's last draw may come after the window closed.
		if (progressBar.isDisposed())
			return;
		// The sequencer may call this off the UI thread; the keyboard's own check decides what to
		// repaint.
		keyboard.checkAndUpdate();
		// Milliseconds to whole seconds for the progress bar.
		progressBar.setCurrentTime(sequencer.getTime() / 1000);
	}

	@Override
	public void moveSequence(int currentPos) {
		drawSequence(currentPos);
	}

	// SeqTrackEvent
	@Override
	public void sequenceChanged(MySequence sequence) {
		// Colours repeat by track index: with three colours track 3 gets colour 0 and track 4 gets
		// colour 1.
		for (int i = 0; i < sequence.getMyTracks().length; i++)
			PianoAbstract.setTrackColor(Norrotor.colors[i % Norrotor.colors.length], i);
		// Length in whole seconds, truncated: a song of 1.97 s shows 0:01.
		progressBar.setSongTime((int) (sequence.getMicrosecondLength() / 1000000));
		progressBar.setCurrentTime(0);
		createTable();
		// Applies the shrink check's current state to the new song's range.
		shrinkKeyboard();
	}

	@Override
	public void endOfTracksEvent() {
		// Ends with the play button off once the sequencer reports the tracks are done.
		playerWidget.setPlay(false);
	}
}
