/*
 * Base record of where an event sits: its track index and its tick position.
 */
package norrotor.midi.event;

public abstract class NoteEvent {
    public final int trackNum;
    public final int tick;
    
    public NoteEvent( int trackNum, int tick ) {
        this.trackNum = trackNum;
        this.tick = tick;
    }
}
