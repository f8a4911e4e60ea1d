/*
 * Drives a real MainWindow through its widgets, key presses and MIDI input, and checks loading,
 * playing, seeking, options, track table, colours, tape drawing and device handling. Each test
 * writes songs to temporary files, puts them into the recent-files history and opens a window
 * whose showMessage records text instead of opening a box. Widgets are found by type, text or
 * tooltip through TestSupport.find, and the sequencer's receiver is replaced to capture what it
 * sends. tearDown closes the shell, drains the event queue and clears messages and config, so
 * every test starts from an empty config.
 */
package norrotor.app;

import static norrotor.TestSupport.find;
import static norrotor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import norrotor.Config;
import norrotor.Norrotor;
import norrotor.TestSupport;
import norrotor.keyboard.KeyboardPainterManager;
import norrotor.midi.Device;
import norrotor.midi.MySequence;
import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;
import norrotor.midi.sequencer.SeqNoteEvent;
import norrotor.widgets.common.ColorWidget;
import norrotor.widgets.common.PlayerWidget;
import norrotor.widgets.common.views.TableView;
import norrotor.widgets.piano.PianoAbstract;
import norrotor.widgets.piano.PianoKeyboard;
import norrotor.widgets.piano.PianoTape;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.midi.Transmitter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {

	/**
	 * Device names looked up with Device.getInputByName and getOutputByName after
	 * Device.initialize.
	 */
	private static final String IN = "Stand-in MIDI input";
	private static final String OUT = "Stand-in MIDI output";
	/**
	 * Static so the anonymous MainWindow subclass and the tests share it; tearDown empties it.
	 */
	private static final List<String> messages = new ArrayList<String>();
	private static Display display;
	private MainWindow window;

	@BeforeClass
	public static void setUpClass() {
		display = TestSupport.display();
		System.setIn(new ByteArrayInputStream(new byte[0]));
		Device.initialize();
	}

	@After
	public void tearDown() {
		// A test may have closed the shell already.
		if (!window.getShell().isDisposed())
			window.getShell().close();
		while (display.readAndDispatch()) {
		}
		messages.clear();
		Config.xmlConfig.clear();
	}

	private void open(File... history) {
		String[] paths = new String[history.length];
		for (int i = 0; i < history.length; i++)
			paths[i] = history[i].getPath();
		Config.setStringArray("file.history", paths);
		// showMessage is overridden so that error boxes never block the event loop and their text
		// can be asserted.
		window = new MainWindow(new Shell(display), "Norrotor") {
			@Override
			protected void showMessage(String message) {
				messages.add(message);
			}
		};
		Norrotor.window = window;
		window.getShell().open();
		// Runs queued events until none are left, so layout and device setup are done before the
		// test goes on.
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * Picks a file of the recent-files combo and waits until the wait overlay is gone.
	 */
	private void load(int index) {
		Combo combo = find(window.getShell(), Combo.class).get(0);
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
		// Loading runs in a background task, and the overlay label goes away when the task has
		// finished.
		waitFor(() -> labels("Please wait. Loading...").isEmpty());
	}

	private List<Label> labels(String text) {
		List<Label> list = new ArrayList<Label>();
		for (Label label : find(window.getShell(), Label.class))
			if (label.getText().startsWith(text))
				list.add(label);
		return list;
	}

	private <T extends Control> List<T> withToolTip(Class<T> type, String toolTip) {
		List<T> list = new ArrayList<T>();
		for (T control : find(window.getShell(), type))
			if (toolTip.equals(control.getToolTipText()))
				list.add(control);
		return list;
	}

	private Button check(String text) {
		for (Button button : find(window.getShell(), Button.class))
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError(text);
	}

	private void key(char character, int keyCode) {
		Event event = new Event();
		event.character = character;
		event.keyCode = keyCode;
		window.getShell().notifyListeners(SWT.KeyDown, event);
	}

	private void click(Widget control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	private List<ShortMessage> record() {
		final List<ShortMessage> sent = Collections.synchronizedList(new ArrayList<ShortMessage>());
		// The sequencer's sends are captured in a synchronized list, because it may send from its
		// own thread.
		window.sequencer.setReceiver(new Receiver() {
			public void send(MidiMessage message, long timeStamp) {
				sent.add((ShortMessage) message);
			}

			public void close() {
			}
		});
		return sent;
	}

	private static List<Integer> notes(List<ShortMessage> sent, int command, int channel) {
		List<Integer> notes = new ArrayList<Integer>();
		// Iterating a Collections.synchronizedList must be done while holding the list's lock.
		synchronized (sent) {
			for (ShortMessage m : sent)
				if (m.getCommand() == command && m.getChannel() == channel)
					notes.add(m.getData1());
		}
		return notes;
	}

	private PlayerWidget player() {
		return find(window.getShell(), PlayerWidget.class).get(0);
	}

	private void playToTheEnd() {
		Spinner speed = withToolTip(Spinner.class, "Shortcut: +\nShortcut: -\nShortcut: 1").get(0);
		// 1000 is the speed spinner's maximum, so the song plays at ten times its tempo.
		speed.setSelection(1000);
		click(speed);
		click(withToolTip(Button.class, "Shortcut: p").get(0));
		assertTrue(player().isPlay());
		// The play button turns off when the sequencer reports the end of the tracks.
		waitFor(() -> !player().isPlay());
		assertFalse(window.sequencer.isPlaying());
		// At 1000 % the time is still song time, so it reaches the song's length.
		assertTrue(window.sequencer.getTime() >= window.sequencer.getSequence().getMicrosecondLength() / 1000);
	}

	private static void play(MidiDevice input, int command, int note) throws Exception {
		for (Transmitter transmitter : input.getTransmitters())
			transmitter.getReceiver().send(new ShortMessage(command, 0, note, 100), -1);
	}

	@Test
	public void opensARecentFileAndPlaysItToTheEnd() throws Exception {
		open(TestSupport.writeSong(2, 4));
		List<ShortMessage> sent = record();
		load(0);
		// writeSong(2, 4) makes two tracks of four quarter notes at resolution 96.
		assertEquals(2, window.sequencer.getSequence().getMyTracks().length);
		assertEquals(2, labels("Track").size());
		// The last note-off is at tick 3 * 96 + 90 = 378, 3.94 quarters, which at the default
		// 500000 microseconds a quarter is 1.97 s and shows truncated as 0:01.
		assertEquals("0:01", find(window.getShell(), Label.class).get(2).getText());
		// sequenceChanged gave track 1 the same Color object as colours entry 1.
		assertSame(Norrotor.colors[1], PianoAbstract.getTrackColor(1));

		playToTheEnd();
		// Track t plays 60 + 12t upward on channel t, so channel 0 gets 60 to 63 and channel 1
		// gets 72 to 75.
		assertEquals(List.of(60, 61, 62, 63), notes(sent, ShortMessage.NOTE_ON, 0));
		assertEquals(List.of(72, 73, 74, 75), notes(sent, ShortMessage.NOTE_ON, 1));
		// The last note-offs share the end of track's tick.
		assertEquals(List.of(60, 61, 62, 63), notes(sent, ShortMessage.NOTE_OFF, 0));
		assertEquals(List.of(72, 73, 74, 75), notes(sent, ShortMessage.NOTE_OFF, 1));
	}

	@Test
	public void aFileThatIsNotMidiGivesTheMessageAndKeepsTheSong() throws Exception {
		File text = File.createTempFile("text", ".mid");
		text.deleteOnExit();
		try (FileWriter writer = new FileWriter(text)) {
			writer.write("not a midi file");
		}
		open(text, TestSupport.writeSong(1, 2));
		// The good song loads first, so there is a song for the failed load to keep.
		load(1);
		MySequence song = window.sequencer.getSequence();
		load(0);
		// The text file fails to parse, the sequence stays null and setSequence gives the message
		// without replacing the song.
		assertEquals(List.of("Cannot open midi file. Corrupted data."), messages);
		assertSame(song, window.sequencer.getSequence());

		// A task that fails still takes the wait overlay away.
		window.execTask(new Runnable() {
			public void run() {
				throw new IllegalStateException("expected by the test");
			}
		});
		waitFor(() -> labels("Please wait. Loading...").isEmpty());
	}

	@Test
	public void seekingMovesThePositionAndRestoresTheSoundingNotes() throws Exception {
		open(TestSupport.writeSong(1, 8), TestSupport.writeSong(1, 8, 960));
		List<ShortMessage> sent = record();
		load(0);
		final List<Integer> sounding = new ArrayList<Integer>();
		window.sequencer.addNoteEvent(new SeqNoteEvent() {
			public void noteOnEvent(NoteOnEvent noteOn) {
				sounding.add(noteOn.note);
			}

			public void noteOffEvent(NoteOffEvent noteOff) {
				// The Integer cast makes this remove by value rather than by index.
				sounding.remove((Integer) noteOff.note);
			}

			public void allNotesOffEvent() {
				sounding.clear();
			}
		});
		Label time = find(window.getShell(), Label.class).get(0);

		key('\0', SWT.ARROW_RIGHT);
		// 192 ticks at resolution 96 is two quarters, 1000 ms at the default tempo, where the
		// third note, 62, sounds.
		assertEquals(192, window.sequencer.getCurrentPos());
		assertEquals(List.of(62), sounding);
		assertEquals(1000, window.sequencer.getTime(), 10);
		assertEquals("0:01", time.getText());

		Scale slider = find(window.getShell(), Scale.class).get(0);
		slider.setSelection(1);
		slider.notifyListeners(SWT.Selection, new Event());
		// The slider's selection goes to goToPosition; the tick moves to 193 and note 62 still
		// sounds.
		assertEquals(193, window.sequencer.getCurrentPos());
		assertEquals("0:01", time.getText());
		assertEquals(List.of(62), sounding);

		// The first of the two "arrow" buttons steps back: from tick 193 to tick 1, inside the
		// first note, 60.
		click(withToolTip(Button.class, "Shortcut: arrow").get(0));
		assertEquals(1, window.sequencer.getCurrentPos());
		assertEquals(List.of(60), sounding);

		key('b', 0);
		assertEquals(0, window.sequencer.getCurrentPos());
		assertEquals("0:00", time.getText());
		// Undoing the first program change sends nothing: there is no earlier program.
		assertFalse(sent.contains(null));

		key('\0', SWT.ARROW_RIGHT);
		// Loading a new song clears the sounding notes.
		load(1);
		assertEquals(List.of(), sounding);
		key('\0', SWT.ARROW_RIGHT);
		// At resolution 960 the same forward step is 1920 ticks, still two quarters and 1000 ms.
		assertEquals(1920, window.sequencer.getCurrentPos());
		assertEquals(1000, window.sequencer.getTime(), 10);
		assertEquals("0:01", time.getText());
	}

	@Test
	public void keysAndTheirControlsAgree() {
		open();
		Spinner speed = withToolTip(Spinner.class, "Shortcut: +\nShortcut: -\nShortcut: 1").get(0);
		key('+', 0);
		// One '+' adds 10 to the speed and reaches the sequencer through the spinner's listener.
		assertEquals(110, speed.getSelection());
		assertEquals(110, window.sequencer.getSpeed());
		key('1', 0);
		assertEquals(100, window.sequencer.getSpeed());

		Spinner scale = withToolTip(Spinner.class, "Shortcut: [\nShortcut: ]").get(0);
		PianoTape tape = find(window.getShell(), PianoTape.class).get(0);
		key(']', 0);
		assertEquals(110, scale.getSelection());
		// 64 pixels a quarter at 100 %, so 110 % gives 70 pixels, which the tape reports as 109 %.
		assertEquals(109, tape.getTapeScale());
		key('[', 0);
		key('[', 0);
		// Two '[' presses from 110 take 10 off each time, down to 90.
		assertEquals(90, scale.getSelection());
		assertEquals(89, tape.getTapeScale());

		key('m', 0);
		assertTrue(check("Turn on metronome").getSelection());
		assertTrue(window.sequencer.getMetronome());
		key('i', 0);
		assertTrue(check("Ignore program change").getSelection());
		assertTrue(window.sequencer.getIgnoreProgramChange());
		key('t', 0);
		assertTrue(check("\"Follow you\" mode").getSelection());
		assertTrue(window.sequencer.getFollowMode());
		key('f', 0);
		// 'f' goes through the fullscreen check button's listener, not a separate path.
		assertTrue(window.isFullscreen());

		Group options = find(window.getShell(), Group.class).get(0);
		key('h', 0);
		assertFalse(options.isVisible());
		// With the panel hidden, the hide button's tooltip offers to show it again.
		assertEquals(1, withToolTip(Button.class, "Show controls.\nShortcut: h").size());
		key('h', 0);
		assertTrue(options.isVisible());

		// Without a song there is nothing to play, so the play button stays as it is.
		key('p', 0);
		assertFalse(player().isPlay());
	}

	@Test
	public void aTrackNotPlayedInTheBackgroundIsNotSent() throws Exception {
		open(TestSupport.writeSong(2, 4));
		List<ShortMessage> sent = record();
		load(0);
		Button background = withToolTip(Button.class, "Play track in background.").get(0);
		// The row's first background check belongs to track 0; unchecking it and clicking stores
		// false in the sequence.
		background.setSelection(false);
		click(background);
		assertFalse(window.sequencer.getSequence().getPlayBackground(0));

		playToTheEnd();
		// Track 0 is still in the song but sends nothing, while track 1 plays all four notes.
		assertEquals(List.of(), notes(sent, ShortMessage.NOTE_ON, 0));
		assertEquals(List.of(72, 73, 74, 75), notes(sent, ShortMessage.NOTE_ON, 1));
	}

	@Test
	public void followModeDoesNotWaitForHiddenTracks() throws Exception {
		open(TestSupport.writeSong(1, 4));
		load(0);
		Button show = withToolTip(Button.class, "Show track.").get(0);
		show.setSelection(false);
		// Hiding the only track before follow mode is on; playToTheEnd then finishes with no input
		// played.
		click(show);
		key('t', 0);
		playToTheEnd();
		assertFalse(window.sequencer.getSequence().getTrackVisible(0));
	}

	@Test
	public void aColourPickedInTheTableIsTheTracksColour() throws Exception {
		open(TestSupport.writeSong(1, 2));
		load(0);
		List<ColorWidget> cells = find(find(window.getShell(), TableView.class).get(0), ColorWidget.class);
		// The window's first child shell, used here as the colour menu.
		Shell menu = window.getShell().getShells()[0];

		// Colour cell 1 belongs to row 1, track 0, since cell 0 is the Input row's.
		cells.get(1).notifyListeners(SWT.MouseUp, new Event());
		assertTrue(menu.isVisible());
		// Colour entry 2 of TestSupport's list is 0xFF0000, so the track turns red.
		find(menu, ColorWidget.class).get(2).notifyListeners(SWT.MouseDown, new Event());
		assertFalse(menu.isVisible());
		assertEquals(new RGB(255, 0, 0), PianoAbstract.getTrackColor(0).getRGB());
		assertEquals(new RGB(255, 0, 0), cells.get(1).getColor().getRGB());

		cells.get(0).notifyListeners(SWT.MouseUp, new Event());
		// Cell 0 is the Input row, track -1; entry 1 is 0xA020F0.
		find(menu, ColorWidget.class).get(1).notifyListeners(SWT.MouseDown, new Event());
		assertEquals(new RGB(0xA0, 0x20, 0xF0), PianoAbstract.getTrackColor(-1).getRGB());
		assertEquals(0xA0, Config.xmlConfig.getInt("InputColor.red"));
		// A track with no colour of its own follows the Input colour.
		assertSame(PianoAbstract.getTrackColor(-1), PianoAbstract.getTrackColor(255));
	}

	@Test
	public void theTapeMarksTheBarsOfTheSongsTimeSignature() throws Exception {
		Sequence song = new Sequence(Sequence.PPQ, 96);
		Track track = song.createTrack();
		// A time-signature meta event (type 0x58) at tick 0, followed by a single quarter note.
		track.add(new MidiEvent(new MetaMessage(0x58, new byte[] { 3, 2, 24, 8 }, 4), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 96));
		open(TestSupport.write(song));
		load(0);
		PianoTape tape = find(window.getShell(), PianoTape.class).get(0);
		// The tape's background image is private, so it is read through reflection to check
		// pixels.
		Field background = PianoTape.class.getDeclaredField("background");
		background.setAccessible(true);
		ImageData image = ((Image) background.get(tape)).getImageData();
		// Bar and beat lines are measured upward from the tape's bottom row.
		int bottom = tape.getSize().y - 1;
		// 3/4 at 64 pixels a quarter: a black bar line every 192 pixels, beat lines between.
		assertEquals(new RGB(0, 0, 0), image.palette.getRGB(image.getPixel(1, bottom - 192)));
		assertFalse(new RGB(0, 0, 0).equals(image.palette.getRGB(image.getPixel(1, bottom - 64))));

		// Hidden, or with no size, the tape still takes redraws and resizes.
		tape.setVisible(false);
		tape.redrawAndUpdate();
		assertTrue(tape.canRedraw());
		tape.setSize(0, 0);
	}

	@Test
	public void shrinkKeyboardFitsTheSongsRange() throws Exception {
		open(TestSupport.writeSong(2, 4));
		load(0);
		key('s', 0);
		assertTrue(check("Shrink keyboard").getSelection());
		// Shrinking fits the keyboard to the song's notes, 60 to 63 and 72 to 75, giving the range
		// 60 to 76.
		assertEquals(60, KeyboardPainterManager.getLeftNote());
		assertEquals(76, KeyboardPainterManager.getRightNote());
		key('s', 0);
		// Off again, the full 88-key range from MIDI note 21 to 108 returns.
		assertEquals(21, KeyboardPainterManager.getLeftNote());
		assertEquals(108, KeyboardPainterManager.getRightNote());
	}

	@Test
	public void devicesOfTheConfigLightTheKeyboardAndRedirect() throws Exception {
		Config.xmlConfig.setProperty("config.device.in", IN);
		Config.xmlConfig.setProperty("config.device.out", OUT);
		Config.xmlConfig.setProperty("config.device[@redirect]", true);
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is caught, because the output device's receiver prints what it gets.
		System.setOut(new PrintStream(printed, true));
		try {
			open();
			MidiDevice input = Device.getInputByName(IN);
			PianoKeyboard keyboard = find(window.getShell(), PianoKeyboard.class).get(0);
			play(input, ShortMessage.NOTE_ON, 60);
			assertTrue(keyboard.isRawNoteOn(60));
			// With redirect on, the note played on the input also reaches the output: command 144
			// (note on), channel 0, note 60, velocity 100.
			assertTrue(printed.toString().contains("144 0 60 100"));
			play(input, ShortMessage.NOTE_OFF, 60);
			assertFalse(keyboard.isRawNoteOn(60));
		} finally {
			System.setOut(stdout);
		}
		window.getShell().close();
		// Closing the shell runs closeShell, which closes both devices.
		assertFalse(Device.getInputByName(IN).isOpen());
		assertFalse(Device.getOutputByName(OUT).isOpen());
	}

	@Test
	public void configureMidiConnectsTheChosenDevicesAtOnce() {
		open();
		assertFalse(Device.getOutputByName(OUT).isOpen());
		Config.xmlConfig.setProperty("config.device.out", OUT);
		// Queued before the click, because the click returns only after the dialog is answered, so
		// the OK press must come from the event queue.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getText().equals("MIDI configuration"))
						for (Button button : find(shell, Button.class))
							if (button.getText().trim().equals("OK"))
								click(button);
			}
		});
		click(window.getShell().getMenuBar().getItem(0).getMenu().getItem(0));
		// After OK the window closes its devices and reopens them from the config, now naming the
		// output.
		assertTrue(Device.getOutputByName(OUT).isOpen());
		assertEquals("", Config.xmlConfig.getString("config.device.in"));
	}

	@Test
	public void aDeviceThatIsNotThereGivesTheMessage() {
		Config.xmlConfig.setProperty("config.device.out", "Missing port");
		open();
		// The unknown name makes openDevice throw with the name as its message.
		assertEquals(List.of("Output device unaviable.\nMissing port"), messages);
	}

	@Test
	public void followModeWaitsUntilTheChordIsHeld() throws Exception {
		Config.xmlConfig.setProperty("config.device.in", IN);
		open(TestSupport.writeSong(1, 2));
		load(0);
		MidiDevice input = Device.getInputByName(IN);
		key('t', 0);
		key('p', 0);
		waitFor(() -> window.sequencer.isWaiting());
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
		// In follow mode the sequencer waits before the first note at tick 0 and stays short of
		// tick 96 while nothing is played.
		assertTrue(window.sequencer.getCurrentPos() < 96);

		// Playing 60 lets it move on to the second note at tick 96, where it waits for 61.
		play(input, ShortMessage.NOTE_ON, 60);
		waitFor(() -> window.sequencer.isWaiting() && window.sequencer.getCurrentPos() >= 96);
		play(input, ShortMessage.NOTE_ON, 61);
		// Playing 61 lets the song run to its end, and the play button turns off.
		waitFor(() -> !player().isPlay());
	}
}
