/*
 * Keeps three listener lists and fans events out to them, calling listeners on the caller's thread
 * in the order they were added. Each list has its own lock, held both while adding and while
 * notifying, so adding during a notification on another thread waits until the notification ends.
 * A listener must not add to the list it is being notified from: the lock is reentrant, so the add
 * goes through and the ongoing loop then throws ConcurrentModificationException.
 */
package norrotor.midi.sequencer;

import norrotor.midi.MySequence;
import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class SequencerBase {
    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    private final List<SeqNoteEvent> noteEventList = new ArrayList<>();
    private final List<SeqDrawEvent> drawEventList = new ArrayList<>();
    private final List<SeqTrackEvent> trackEventList = new ArrayList<>();
    
    public void addNoteEvent( SeqNoteEvent noteEvent ) {
        synchronized( noteEventList ) {
            noteEventList.add( noteEvent );
        }
    }
    
    public void addDrawEvent( SeqDrawEvent drawEvent ) {
        synchronized( drawEventList ) {
            drawEventList.add( drawEvent );
        }
    }
    
    public void addTrackEvent( SeqTrackEvent trackEvent ) {
        synchronized( trackEventList ) {
            trackEventList.add( trackEvent );
        }
    }
    
    /**
     * A listener that throws stops delivery to the rest of the list and passes the exception to
     * the caller.
     */
    protected void sendNoteOnEvent( NoteOnEvent noteOn ) {
        synchronized( noteEventList ) {
            for( SeqNoteEvent noteEvent : noteEventList )
                noteEvent.noteOnEvent( noteOn );            
        }
    }
    
    protected void sendNoteOffEvent( NoteOffEvent noteOff ) {
        synchronized( noteEventList ) {
            for( SeqNoteEvent noteEvent : noteEventList )
                noteEvent.noteOffEvent( noteOff );            
        }
    }
    
    protected void sendAllNotesOffEvent() {
        synchronized( noteEventList ) {
            for( SeqNoteEvent noteEvent : noteEventList )
                noteEvent.allNotesOffEvent();
        }
    }
    
    protected void sendDrawEvent( int currentPos ) {
        synchronized( drawEventList ) {
            for( SeqDrawEvent drawEvent : drawEventList )
                drawEvent.drawSequence( currentPos );
        }
    }
    
    protected void sendMoveEvent( int currentPos ) {
        synchronized( drawEventList ) {
            for( SeqDrawEvent drawEvent : drawEventList )
                drawEvent.moveSequence( currentPos );
        }
    }
    
    /**
     * Called by setSequence in SequencerAbstract after the tempo and time signature have been
     * reset.
     */
    protected void sendSequenceChanged( MySequence sequence ) {
        synchronized( trackEventList ) {
            for( SeqTrackEvent trackEvent : trackEventList ) {
                trackEvent.sequenceChanged( sequence );
            }
        }
    }
    
    protected void sendEndOfTracksEvent() {
        synchronized( trackEventList ) {
            for( SeqTrackEvent trackEvent : trackEventList ) {
                trackEvent.endOfTracksEvent();
            }
        }
    }
}
