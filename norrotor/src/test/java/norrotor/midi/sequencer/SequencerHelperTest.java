/*
 * Seeks forwards and backwards through the song from MySequenceTest with SequencerHelper and
 * checks the messages handed back: the notes sounding at the new tick and the tempo changes passed
 * along the way.
 */
package norrotor.midi.sequencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import norrotor.midi.MySequenceTest;
import norrotor.midi.event.EventEnum;
import norrotor.midi.event.EventMessage;
import norrotor.midi.event.NoteOnEvent;
import norrotor.midi.event.TempoChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SequencerHelperTest {

	/**
	 * Collects the note numbers of the NOTE_ON messages, in order.
	 */
	private static List<Integer> notes(List<EventMessage> messages) {
		List<Integer> notes = new ArrayList<Integer>();
		for (EventMessage message : messages)
			if (message.type == EventEnum.NOTE_ON)
				notes.add(((NoteOnEvent) message.getEvent()).note);
		return notes;
	}

	/**
	 * Collects the tempos of the TEMPO_CHANGE messages, in order.
	 */
	private static List<Integer> tempos(List<EventMessage> messages) {
		List<Integer> tempos = new ArrayList<Integer>();
		for (EventMessage message : messages)
			if (message.type == EventEnum.TEMPO_CHANGE)
				tempos.add(((TempoChangeEvent) message.getEvent()).tempo);
		return tempos;
	}

	@Test
	public void seekingGivesTheNotesSoundingAtTheNewTick() throws Exception {
		SequencerHelper helper = MySequenceTest.create().getSequenceHelper();

		List<EventMessage> active = helper.goForward(120);
		assertEquals(120, helper.getCurrentTick());
		// At 120 only note 62, struck at 96 and sounding until 144, is playing; note 60 ended at
		// 96.
		assertEquals(List.of(62), notes(active));
		// Both tempo changes up to tick 120 are handed over: the one at 0 and the one at 96.
		assertEquals(List.of(500000, 250000), tempos(active));

		active = helper.goBackward(60);
		assertEquals(60, helper.getCurrentTick());
		assertEquals(List.of(60), notes(active));
		// The tempo change passed on the way back is handed over, for its previous tempo.
		assertEquals(List.of(250000), tempos(active));

		active = helper.goBackward(100);
		// Going back 100 from tick 60 stops at tick 0 instead of going negative.
		assertEquals(0, helper.getCurrentTick());
		assertTrue(notes(active).isEmpty());

		// Back to the start over the tempo change hands it over as well.
		helper.goForward(120);
		assertEquals(List.of(250000), tempos(helper.goBackward(200)));
	}

	@Test
	public void currentMessagesEndWithTheTracks() throws Exception {
		SequencerHelper helper = MySequenceTest.create().getSequenceHelper();
		helper.setCurrentTick(96);
		// At 96 note 60 ends and note 62 starts, so both lists hold only 62.
		assertEquals(List.of(62), notes(helper.getCurrentMessages()));
		assertEquals(List.of(62), notes(helper.getActiveMessages()));
		helper.setCurrentTick(400);
		// At tick 400, the last tick of track 0, null is returned rather than an empty list.
		assertEquals(null, helper.getCurrentMessages());
	}
}
