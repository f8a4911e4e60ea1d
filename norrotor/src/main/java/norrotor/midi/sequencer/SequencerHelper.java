/*
 * Tracks a playback position over a sequence's tracks, collecting the event messages due at the
 * current tick and rebuilding each track's state (sounding notes plus the latest tempo, program
 * and time signature) after a seek. SequencerHelper holds the shared tick, and each inner
 * TrackHelper reads that field directly. goForward and goBackward walk every track from the old
 * tick and only then move the tick, so that order matters. Every public method is synchronized on
 * the helper.
 */
package norrotor.midi.sequencer;

import norrotor.midi.MySequence;
import norrotor.midi.MyTrack;
import norrotor.midi.event.EventEnum;
import norrotor.midi.event.EventMessage;
import norrotor.midi.event.NoteMessageEvent;
import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SequencerHelper {

	private final List<TrackHelper> trackList;
	private int tick;

	protected SequencerHelper(MySequence sequence) {
		trackList = new ArrayList<TrackHelper>();
		tick = 0;

		for (MyTrack track : sequence.getMyTracks()) {
			trackList.add(new TrackHelper(track));
		}
	}

	public synchronized void setCurrentTick(int tick) {
		this.tick = tick;
	}

	public synchronized int getCurrentTick() {
		return tick;
	}

	/**
	 * Returns null only when every track hit its end at the current tick with no message left
	 * before the end. An empty track list also gives null.
	 */
	public synchronized List<EventMessage> getCurrentMessages() {
		boolean eof = true;
		List<EventMessage> list = new LinkedList<EventMessage>();
		for (TrackHelper helper : trackList) {
			// The non-short-circuit &= lets every track process its messages, even after one track
			// has already reported that it has not ended.
			eof &= helper.processCurrentMessages(list);
		}
		return eof && list.isEmpty() ? null : list;
	}

	public synchronized List<EventMessage> getActiveMessages() {
		List<EventMessage> list = new LinkedList<EventMessage>();
		for (TrackHelper helper : trackList) {
			helper.processActiveMessages(list);
		}
		return list;
	}

	public synchronized List<EventMessage> goForward(int ticks) {
		List<EventMessage> list = new LinkedList<EventMessage>();
		for (TrackHelper helper : trackList) {
			helper.goForward(ticks);
			helper.processActiveMessages(list);
		}

		// The tick moves only after the track walks, because each TrackHelper takes the old tick
		// as its starting point.
		tick += ticks;
		return list;
	}

	public synchronized List<EventMessage> goBackward(int ticks) {
		List<EventMessage> list = new LinkedList<EventMessage>();
		for (TrackHelper helper : trackList) {
			helper.goBackward(ticks);
			helper.processActiveMessages(list);
		}

		tick -= ticks;

		// Going back past the start clamps the tick to zero, so going backward 30 ticks from tick
		// 20 leaves the tick at 0.
		if (tick < 0) {
			tick = 0;
		}

		return list;
	}

	private class TrackHelper {

		/**
		 * Keyed by note number, so each note has at most one entry and a newer note-on replaces an
		 * older one.
		 */
		private final HashMap<Integer, EventMessage> trackNoteOnMap;
		/**
		 * These hold the latest message of their kind found during the last seek. Each seek clears
		 * them, so processActiveMessages only reports ones found in the range just walked.
		 */
		private EventMessage tempoChangeMessage;
		private EventMessage programChangeMessage;
		private EventMessage timeSignatureMessage;

		public final MyTrack track;

		protected TrackHelper(MyTrack track) {
			trackNoteOnMap = new HashMap<Integer, EventMessage>();
			this.track = track;
		}

		/**
		 * Returns true at the first end-of-track or out-of-bounds message and skips the rest of
		 * that tick. Messages added before it stay in the list, and NONE messages are dropped.
		 */
		public boolean processCurrentMessages(List<EventMessage> list) {
			for (EventMessage eventMessage : track.getMessages(tick)) {
				switch (eventMessage.type) {
				case ARRAY_INDEX_OUT_OF_BOUNDS:
				case END_OF_TRACK:
					return true;
				case NOTE_ON:
					putNote(eventMessage);
					list.add(eventMessage);
					break;
				case NOTE_OFF:
					removeNote(eventMessage);
					list.add(eventMessage);
					break;
				case NONE:
					break;
				default:
					list.add(eventMessage);
					break;
				}
			}
			return false;
		}

		public void processActiveMessages(List<EventMessage> list) {
			if (tempoChangeMessage != null) {
				list.add(tempoChangeMessage);
			}
			if (programChangeMessage != null) {
				list.add(programChangeMessage);
			}
			if (timeSignatureMessage != null) {
				list.add(timeSignatureMessage);
			}

			for (EventMessage eventMessage : trackNoteOnMap.values()) {
				list.add(eventMessage);
			}
		}

		public void goForward(int ticks) {
			// Only the three meta messages are reset; sounding notes carry over from earlier
			// ticks.
			tempoChangeMessage = null;
			programChangeMessage = null;
			timeSignatureMessage = null;

			int end = tick + ticks;
			// The walk includes both ends: from tick 10 with ticks 5 it reads ticks 10 through 15,
			// which is six ticks.
			for (int i = tick; i <= end; ++i) {
				for (EventMessage message : track.getMessages(i)) {
					switch (message.type) {
					case NOTE_ON:
						putNote(message);
						break;
					case NOTE_OFF:
						removeNote(message);
						break;
					default:
						processMessages(message);
						break;
					}
				}
			}
		}

		public void goBackward(int ticks) {
			tempoChangeMessage = null;
			programChangeMessage = null;
			timeSignatureMessage = null;

			int start = tick - ticks;

			// Walking backwards: undo note-ons, then restore the notes
			// that were still sounding before each note-off. From tick 20 with ticks 5, ticks 20
			// down to 16 are undone; the walk stops at tick 1.
			for (int i = tick; i > Math.max(start, 0); --i) {
				EventMessage[] events = track.getMessages(i);
				for (EventMessage eventMessage : events) {
					if (eventMessage.type == EventEnum.NOTE_ON) {
						removeNote(eventMessage);
					}
				}
				for (EventMessage eventMessage : events) {
					switch (eventMessage.type) {
					case NOTE_OFF:
						NoteOffEvent noteOff = eventMessage.getEvent();
						// Rebuilds the note from the note-on linked to the note-off, wrapped in a
						// new EventMessage.
						trackNoteOnMap.put(noteOff.note, new EventMessage(
								noteOff.noteOnEvent));
						break;
					default:
						processMessages(eventMessage);
						break;
					}
				}
			}
			// Reaching tick zero or earlier drops every sounding note.
			if (start <= 0)
				trackNoteOnMap.clear();
		}

		/**
		 * Keeps only program, tempo and time signature messages. Every other type is ignored here.
		 */
		private void processMessages(EventMessage message) {
			switch (message.type) {
			case PROGRAM_CHANGE:
				programChangeMessage = message;
				break;
			case TEMPO_CHANGE:
				tempoChangeMessage = message;
				break;
			case TIME_SIGNATURE:
				timeSignatureMessage = message;
				break;
			default:
				break;
			}
		}

		private void putNote(EventMessage eventMessage) {
			NoteOnEvent e = eventMessage.getEvent();
			trackNoteOnMap.put(e.note, eventMessage);
		}

		private void removeNote(EventMessage eventMessage) {
			// Read as NoteMessageEvent because removal gets both note-on messages (during backward
			// walks) and note-off messages.
			NoteMessageEvent e = eventMessage.getEvent();
			trackNoteOnMap.remove(e.note);
		}

	}
}
