package norrotor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TestSupport {

	/**
	 * The display, an empty config and the colours, as Norrotor.main makes them.
	 */
	public static Display display() {
		Display display = Display.getDefault();
		if (Norrotor.colors == null) {
			Config.create();
			Config.xmlConfig.clear();
			Norrotor.colors = new Color[] { Norrotor.createColor(0xADD82F), Norrotor.createColor(0xA020F0),
					Norrotor.createColor(0xFF0000) };
		}
		return display;
	}

	/**
	 * Track t plays count quarter notes from 60 + 12 t upwards on channel t, at resolution 96.
	 */
	public static File writeSong(int tracks, int count) throws Exception {
		return writeSong(tracks, count, 96);
	}

	/**
	 * The same at the given resolution; each note ends 1/16 of a quarter before the next. The
	 * track's first program change comes half a quarter in.
	 */
	public static File writeSong(int tracks, int count, int resolution) throws Exception {
		Sequence sequence = new Sequence(Sequence.PPQ, resolution);
		for (int t = 0; t < tracks; t++) {
			Track track = sequence.createTrack();
			track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, t, 5, 0), resolution / 2));
			for (int i = 0; i < count; i++) {
				track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, t, 60 + 12 * t + i, 100), i * resolution));
				track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, t, 60 + 12 * t + i, 0),
						i * resolution + resolution * 15 / 16));
			}
		}
		return write(sequence);
	}

	/**
	 * Writes the sequence to a temporary MIDI file.
	 */
	public static File write(Sequence sequence) throws Exception {
		File file = File.createTempFile("song", ".mid");
		file.deleteOnExit();
		MidiSystem.write(sequence, 1, file);
		return file;
	}

	/**
	 * Runs the event loop until the condition holds; fails after a minute.
	 */
	public static void waitFor(BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/**
	 * Every control of the type below root, root included, in tree order.
	 */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (type.isInstance(root))
			list.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren())
				list.addAll(find(child, type));
		return list;
	}
}
