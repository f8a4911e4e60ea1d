/*
 * Listener told when a new sequence is set and when all tracks have ended.
 */
package norrotor.midi.sequencer;

import norrotor.midi.MySequence;

public interface SeqTrackEvent {
    public void sequenceChanged( MySequence sequence );
    public void endOfTracksEvent();
}
