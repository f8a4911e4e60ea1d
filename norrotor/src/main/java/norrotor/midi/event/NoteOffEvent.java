/*
 * Note-off event tied to the note-on it ends. One constructor derives everything from the note-on:
 * it builds a NOTE_OFF message with the same channel, key and velocity and reuses the note-on's
 * track and tick. The other constructor takes those parts explicitly.
 */
package norrotor.midi.event;

import norrotor.midi.MySequence;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.ShortMessage;

public class NoteOffEvent extends NoteMessageEvent {
    public final NoteOnEvent noteOnEvent;
    
    public NoteOffEvent( NoteOnEvent noteOnEvent ) {
        // The tick here is the note-on's own tick, not the tick plus its length.
        super( noteOnEvent.sequence, createNoteOffMessage( noteOnEvent ), noteOnEvent.trackNum, noteOnEvent.tick );
        
        this.noteOnEvent = noteOnEvent;
    }
    
    public NoteOffEvent(MySequence sequence, ShortMessage midimessage, NoteOnEvent noteOnEvent, int trackNum, int tick) {
        super( sequence, midimessage, trackNum, tick );
        
        this.noteOnEvent = noteOnEvent;
    }

    @Override
    public String toString() {
        return "NoteOffEvent " + note;
    }
    
    /**
     * Always builds a fresh message; if setMessage throws, the error is printed and the unset
     * message is still returned.
     */
    private static ShortMessage createNoteOffMessage( NoteOnEvent noteOnevent ) {
        ShortMessage message = new ShortMessage();
        
        try {
            message.setMessage( ShortMessage.NOTE_OFF, noteOnevent.midiMessage.getChannel(), 
                noteOnevent.midiMessage.getData1(), noteOnevent.midiMessage.getData2() );
        }
        catch( InvalidMidiDataException e ) {
            System.out.println("Error. Can't be here\nNoteOffEvent line 39");
            e.printStackTrace();
        }
        
        return message;
    }
}
