/*
 * Pairs an EventEnum tag with the object it describes, so one value can carry any kind of event.
 * Each typed constructor sets the tag to match its argument. The constructor that takes only an
 * EventEnum leaves the payload null, for tags that carry no data.
 */
package norrotor.midi.event;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

public class EventMessage {
    public final EventEnum    type;
    /**
     * Declared as Object, so read type to learn which class to cast to.
     */
    public final Object event;
    
    public EventMessage( NoteOnEvent noteOn ) {
        type = EventEnum.NOTE_ON;
        event = noteOn;
    }
    
    public EventMessage( NoteOffEvent noteOff ) {
        type = EventEnum.NOTE_OFF;
        event = noteOff;
    }
    
    public EventMessage( ProgramChangeEvent programChange ) {
        type = EventEnum.PROGRAM_CHANGE;
        event = programChange;
    }
    
    public EventMessage( TempoChangeEvent tempoChange ) {
        type = EventEnum.TEMPO_CHANGE;
        event = tempoChange;
    }
    
    public EventMessage( TimeSignatureEvent timeSign ) {
        type = EventEnum.TIME_SIGNATURE;
        event = timeSign;
    }
    
    public EventMessage( ShortMessage shortMessage ) {
        type = EventEnum.OTHER_SHORT_MESSAGE;
        event = shortMessage;
    }
    
    public EventMessage( MetaMessage metaMessage ) {
        type = EventEnum.OTHER_META_MESSAGE;
        event = metaMessage;
    }
    
    public EventMessage( SysexMessage sysexMessage ) {
        type = EventEnum.OTHER_SYSEX_MESSAGE;
        event = sysexMessage;
    }
    
    public EventMessage( EventEnum type ) {
        this.type = type;
        event = null;
    }
    
    /**
     * Unchecked cast to whatever type the caller assigns the result to, so a mismatch with the tag
     * only throws ClassCastException at the caller's site.
     */
    public <U> U getEvent() {
        return (U)event;
    }
    
    @Override
    public String toString() {
        return type + " " + event;
    }
}
