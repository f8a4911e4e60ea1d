/*
 * Listener for note-on, note-off and all-notes-off notifications, fired by SequencerBase while it
 * holds its list lock.
 */
package norrotor.midi.sequencer;

import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;

public interface SeqNoteEvent {
    public void noteOnEvent( NoteOnEvent noteOn );
    public void noteOffEvent( NoteOffEvent noteOff );
    public void allNotesOffEvent();
}
