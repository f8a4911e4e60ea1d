/*
 * Listener called with the current position, for drawing and for moving.
 */
package norrotor.midi.sequencer;

public interface SeqDrawEvent {
    public void drawSequence( int currentPos );
    public void moveSequence( int currentPos );
}
