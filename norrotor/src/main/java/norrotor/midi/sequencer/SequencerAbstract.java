/*
 * Shared sequencer state and MIDI output, built on SequencerBase's listener lists. Messages go to
 * an optional Receiver. Control-change messages silence channels, and one fixed drum note serves
 * as the metronome click. setSequence resets the tempo to 500000 and takes the sequence's time
 * signature, so setTempo needs a sequence to be set first. Subclasses supply playback, the
 * position and seeking.
 */
package norrotor.midi.sequencer;

import norrotor.midi.MySequence;
import norrotor.midi.event.TimeSignatureEvent;

import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

public abstract class SequencerAbstract extends SequencerBase {        
    private Receiver receiver;
    /**
     * Built once in the static block below and shared by every instance: channel 9, the General
     * MIDI drum channel, key 37, full velocity 127.
     */
    private final static ShortMessage metronomeMessage = new ShortMessage();
    /**
     * A percentage held in an AtomicInteger, so reads and writes from different threads see each
     * other.
     */
    private AtomicInteger speed = new AtomicInteger(100); // 100%
    
    static {
        try {
            metronomeMessage.setMessage(ShortMessage.NOTE_ON, 9, 37, 127);
        }catch( InvalidMidiDataException e ) {
            System.out.println("Never should be here. SequencerAbstract line 35");
            e.printStackTrace();
        }
    }
    
    protected MySequence sequence;
    protected boolean metronome = false;
    /**
     * Microseconds per tick, not per quarter note; see setTempo.
     */
    protected float tempo;
    protected boolean ignoreProgramChange = false;
    protected volatile boolean followMode = false;
    protected int numerator = 4;
    protected int denumerator = 4;
    
    public abstract void play();
    public abstract void pause();
    public abstract boolean isPlaying();                
    
    public void allSoundOff() {
        // Covers all 16 MIDI channels, 0 to 15.
        for( int i = 0; i < 16; ++i )
            channelSoundOff( i );
    }
    
    public void channelSoundOff( int channel ) {
        try {
            ShortMessage message = new ShortMessage();
            message.setMessage( ShortMessage.CONTROL_CHANGE, channel, 123, 0 ); // All notes off
            // A time stamp of -1 tells the Receiver to send the message at once rather than at a
            // scheduled time.
            dispatchMessage( message, -1 );

            message = new ShortMessage();
            message.setMessage( ShortMessage.CONTROL_CHANGE, channel, 64, 0 );   // Reset sustain pedal
            dispatchMessage( message, -1 );
        }catch( InvalidMidiDataException e ) {
            System.out.println("Never should be here. SequencerAbstract line 52");
            e.printStackTrace();
        }
    }
    
    /**
     * Drops the message when no receiver is set; otherwise the tick is passed on as the Receiver
     * time stamp.
     */
    public void dispatchMessage( MidiMessage message, int tick ) {
        if( receiver != null )
            receiver.send(message, tick);
    }
    
    /**
     * Sends the shared click with no time stamp; when it is called is left to subclasses.
     */
    public void dispatchMetronomeMessage() {
        dispatchMessage( metronomeMessage, -1 );
    }
    
    public int getDenumerator() {
        return denumerator;
    }
    
    public int getNumerator() {
        return numerator;
    }
    
    public abstract int getCurrentPos();
    
    public abstract void noteChangeSignal();
    
    public abstract boolean isWaiting();
    
    public MySequence getSequence() {
        return sequence;
    }
    
    public void setReceiver( Receiver receiver ) {
        this.receiver = receiver;
    }
    
    /**
     * Order matters. The sequence must be stored before setTempo, which divides by its resolution.
     * Listeners are told last, so they already see the new tempo and signature.
     */
    public void setSequence( MySequence sequence ) {
        
        this.sequence = sequence;
        setTempo( 500000 );
        setTimeSignature( sequence.getTimeSignature() );
        
        sendSequenceChanged( sequence );
    }
    
    public void setFollowMode( boolean followMode ) {
        this.followMode = followMode;
    }
    
    public boolean getFollowMode() {
        return followMode;
    }
        
    public boolean getIgnoreProgramChange() {
        return ignoreProgramChange;
    }
    
    public void setIgnoreProgramChange( boolean ignoreProgramChange ) {
        this.ignoreProgramChange = ignoreProgramChange;
    }
    
    public boolean getMetronome() {
        return metronome;
    }
    
    public void setMetronome( boolean metronome ) {
        this.metronome = metronome;
    }
    
    public void setSpeed( int speed ) {
        this.speed.getAndSet( speed );
    }
    
    public int getSpeed() {
        // Adding 0 simply reads the value atomically.
        return speed.getAndAdd( 0 );
    }
    
    /**
     * The result is kept as a float so fractional microseconds are not lost.
     */
    public void setTempo( int tempo ) {
        // Divides by the sequence resolution, e.g. 500000 / 480 = 1041.67 microseconds a tick.
        // Throws if no sequence is set.
        this.tempo = (float) tempo / sequence.getResolution();
    }
    
    public void setTimeSignature( int numerator, int denumerator ) {
        this.numerator = numerator;
        this.denumerator = denumerator;
    }
    
    /**
     * Synchronized on this sequencer, while the int overload it calls is not.
     */
    public synchronized void setTimeSignature( TimeSignatureEvent timeSignature ) {
        setTimeSignature( timeSignature.numerator, timeSignature.denumerator );
    }
    
    public abstract void goForward( int tick );
    public abstract void goBackward( int tick );
    public abstract void goToPosition( int tick );
    
    public void goForward() {
        if( sequence == null )
            return;
        // Steps twice the resolution, e.g. 960 ticks when the resolution is 480; with no sequence
        // set it does nothing.
        goForward( 2 * sequence.getResolution() );
    }
    
    public void goBackward() {
        if( sequence == null )
            return;
        // Same step size as goForward, in the other direction.
        goBackward( 2 * sequence.getResolution() );
    }
    
    public void goToStart() {
        goToPosition( 0 );
    }
}
