/*
 * Note-on event that also keeps the velocity, read from the second data byte, and a length passed
 * in by the creator.
 */
package norrotor.midi.event;

import norrotor.midi.MySequence;

import javax.sound.midi.ShortMessage;

public class NoteOnEvent extends NoteMessageEvent {
    public final int velocity;
    /**
     * Given by the caller, not read from the message.
     */
    public final int length;
    
    public NoteOnEvent( MySequence sequence, ShortMessage midimessage, int trackNum, int tick, int length ) {
        super( sequence, midimessage, trackNum, tick );
        
        velocity = midimessage.getData2();
        this.length = length;
    }

    @Override
    public String toString() {
        return "NoteOnEvent " + note + ", " + velocity + ", " + length;
    }
}
