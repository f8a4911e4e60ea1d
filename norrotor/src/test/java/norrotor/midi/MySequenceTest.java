/*
 * Builds a small two-track MIDI sequence by hand and checks how MySequence indexes it: the events
 * each track lists at a tick, how every note-on is paired with the note-off that ends it, the note
 * range, the tempo list, the time signature and the tick at which each second is reached. create
 * is also used by SequencerHelperTest, which seeks through the same song.
 */
package norrotor.midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import norrotor.midi.event.EventEnum;
import norrotor.midi.event.EventMessage;
import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;
import norrotor.midi.event.TempoChangeEvent;
import norrotor.midi.event.TimeSignatureEvent;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class MySequenceTest {

	/**
	 * Track 0: tempo 500000 at 0; note 60 from 0, ended by a zero velocity at 96; note 62 at 96,
	 * struck again at 144 and ended at 192; a note-off of 64 without a note-on at 400. Track 1:
	 * program change and 3/8 at 0, tempo 250000 at 96, no notes. Resolution 96.
	 */
	public static MySequence create() throws Exception {
		return MySequence.create(song());
	}

	private static Sequence song() throws Exception {
		// PPQ timing with 96 ticks a quarter note, so every tick number here is a fraction of a
		// beat.
		Sequence sequence = new Sequence(Sequence.PPQ, 96);
		Track track = sequence.createTrack();
		// Type 0x51 is the standard MIDI set-tempo meta event; its three bytes give microseconds
		// per quarter note.
		add(track, new MetaMessage(0x51, new byte[] { 0x07, (byte) 0xA1, 0x20 }, 3), 0);
		add(track, new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 0);
		// A note-on with velocity 0 ends the note under the MIDI standard, and the test expects it
		// to be paired as a note-off.
		add(track, new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 0), 96);
		add(track, new ShortMessage(ShortMessage.NOTE_ON, 0, 62, 100), 96);
		// Note 62 is struck again while it is still sounding.
		add(track, new ShortMessage(ShortMessage.NOTE_ON, 0, 62, 90), 144);
		add(track, new ShortMessage(ShortMessage.NOTE_OFF, 0, 62, 0), 192);
		// This note-off has no note-on, yet it still makes tick 400 the last event of the track
		// and note 64 the highest note.
		add(track, new ShortMessage(ShortMessage.NOTE_OFF, 0, 64, 0), 400);
		track = sequence.createTrack();
		// Track 1 holds a program change on channel 1 but no notes, so hasNotes(1) is false.
		add(track, new ShortMessage(ShortMessage.PROGRAM_CHANGE, 1, 5, 0), 0);
		// Type 0x58 is the time-signature meta event: numerator 3, and a denominator given as a
		// power of two, 2^3 = 8.
		add(track, new MetaMessage(0x58, new byte[] { 3, 3, 24, 8 }, 4), 0);
		add(track, new MetaMessage(0x51, new byte[] { 0x03, (byte) 0xD0, (byte) 0x90 }, 3), 96);
		return sequence;
	}

	private static void add(Track track, MidiMessage message, long tick) {
		track.add(new MidiEvent(message, tick));
	}

	/**
	 * Reduces messages to their types so whole arrays can be compared.
	 */
	private static EventEnum[] types(EventMessage[] messages) {
		EventEnum[] types = new EventEnum[messages.length];
		for (int i = 0; i < messages.length; i++)
			types[i] = messages[i].type;
		return types;
	}

	@Test
	public void notesArePairedWithTheirEnds() throws Exception {
		MyTrack track = create().getMyTracks()[0];
		EventMessage[] start = track.getMessages(0);
		assertArrayEquals(new EventEnum[] { EventEnum.TEMPO_CHANGE, EventEnum.NOTE_ON }, types(start));
		// The note's length is the distance to the event that ends it: 96 - 0 = 96.
		assertEquals(96, ((NoteOnEvent) start[1].getEvent()).length);

		EventMessage[] at96 = track.getMessages(96);
		assertArrayEquals(new EventEnum[] { EventEnum.NOTE_OFF, EventEnum.NOTE_ON }, types(at96));
		// The note-off keeps a reference to the very note-on it ends.
		assertSame(start[1].getEvent(), ((NoteOffEvent) at96[0].getEvent()).noteOnEvent);
		// The next strike ends a note as well, where its note-off is made.
		assertEquals(48, ((NoteOnEvent) at96[1].getEvent()).length);

		// A note struck again is ended first.
		EventMessage[] again = track.getMessages(144);
		assertArrayEquals(new EventEnum[] { EventEnum.NOTE_OFF, EventEnum.NOTE_ON }, types(again));
		assertSame(at96[1].getEvent(), ((NoteOffEvent) again[0].getEvent()).noteOnEvent);
		NoteOnEvent second = again[1].getEvent();
		// Struck at 144 and ended at 192, so 48 ticks.
		assertEquals(48, second.length);
		assertSame(second, ((NoteOffEvent) track.getMessages(192)[0].getEvent()).noteOnEvent);

		// The note-off without a note-on is dropped.
		assertArrayEquals(new EventEnum[] { EventEnum.END_OF_TRACK }, types(track.getMessages(400)));
		// A tick with no events gives a single NONE message, not an empty array.
		assertArrayEquals(new EventEnum[] { EventEnum.NONE }, types(track.getMessages(50)));
		// The last event, at tick 400, makes the track 401 ticks long, covering ticks 0 to 400.
		assertEquals(401, track.length);
		// Ticks outside 0 to length - 1 give one ARRAY_INDEX_OUT_OF_BOUNDS message instead of
		// throwing.
		assertArrayEquals(new EventEnum[] { EventEnum.ARRAY_INDEX_OUT_OF_BOUNDS }, types(track.getMessages(401)));
		assertArrayEquals(new EventEnum[] { EventEnum.ARRAY_INDEX_OUT_OF_BOUNDS }, types(track.getMessages(-1)));
	}

	@Test
	public void theSequenceKnowsItsNotesTemposAndSeconds() throws Exception {
		MySequence sequence = create();
		assertEquals(60, sequence.getMinNote());
		assertEquals(64, sequence.getMaxNote());
		assertTrue(sequence.hasNotes(0));
		assertFalse(sequence.hasNotes(1));
		assertTrue(sequence.getPlayBackground(0));
		assertFalse(sequence.getPlayBackground(1));

		TimeSignatureEvent signature = sequence.getTimeSignature();
		assertEquals(3, signature.numerator);
		// The stored power 3 is read back as the denominator 8.
		assertEquals(8, signature.denumerator);

		TempoChangeEvent[] tempos = sequence.getTempoArray();
		assertEquals(2, tempos.length);
		assertEquals(0, tempos[0].tick);
		assertEquals(96, tempos[1].tick);
		assertEquals(250000, tempos[1].tempo);
		// Each tempo change also records the tempo that was in force before it.
		assertEquals(500000, tempos[1].previousTempo);

		// 96 ticks of 5208 us, then 2604 us a tick: second 1 is reached at tick 96 + 193.
		assertEquals(0, sequence.getTimeMarkers()[0]);
		// The first 96 ticks take half a second; 192 ticks of 2604 us make 499968 us, 32 us short
		// of the other half, so a 193rd tick is needed.
		assertEquals(289, sequence.getTimeMarkers()[1]);
		// Both tracks setting the tempo at tick 0 does not hide the later change.
		Sequence song = song();
		add(song.getTracks()[1], new MetaMessage(0x51, new byte[] { 0x07, (byte) 0xA1, 0x20 }, 3), 0);
		assertEquals(289, MySequence.create(song).getTimeMarkers()[1]);
	}
}
