/*
 * Program change event that also holds the program message it replaces; toString prints neither
 * message.
 */
package norrotor.midi.event;

import javax.sound.midi.ShortMessage;

public class ProgramChangeEvent extends MidiMessageEvent {
    /**
     * Stored as passed, including null; nothing here checks it.
     */
    public final ShortMessage previousMidiMessage;
    
    public ProgramChangeEvent(ShortMessage midiMessage, ShortMessage previousMidiMessage, int trackNum, int tick) {
        super( midiMessage, trackNum, tick );
        
        this.previousMidiMessage = previousMidiMessage;
    }

    @Override
    public String toString() {
        return "ProgramChangeEvent";
    }
}
