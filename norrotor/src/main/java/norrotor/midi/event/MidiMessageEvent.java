/*
 * Adds the underlying short MIDI message to the track and tick that every NoteEvent records.
 */
package norrotor.midi.event;

import javax.sound.midi.ShortMessage;

public abstract class MidiMessageEvent extends NoteEvent {
    public final ShortMessage midiMessage;
    
    public MidiMessageEvent( ShortMessage midiMessage, int trackNum, int tick ) {
        super( trackNum, tick );
        
        this.midiMessage = midiMessage;
    }
}
