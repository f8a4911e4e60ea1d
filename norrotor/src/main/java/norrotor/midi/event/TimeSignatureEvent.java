/*
 * Time signature change that also keeps the signature it replaces. The denominator is stored as a
 * power of two built from its exponent byte.
 */
package norrotor.midi.event;

import javax.sound.midi.MetaMessage;

public class TimeSignatureEvent extends NoteEvent {
    public final int numerator;
    public final int denumerator;
    public final int previousNumerator;
    public final int previousDenumerator;
        
    public TimeSignatureEvent(MetaMessage metaMessage, MetaMessage previousMetaMessage, int trackNum, int tick) {
        super( trackNum, tick );
        
        byte[] b = metaMessage.getData();
        numerator = b[0];
        // The second data byte is an exponent: 3 gives 1 << 3 = 8, so numerator 6 means 6/8.
        denumerator = 1 << b[1];

        // With no previous message, the old signature is taken as 4/4.
        if( previousMetaMessage == null ) {
            previousNumerator = 4;
            previousDenumerator = 4;
        }else {
            b = previousMetaMessage.getData();
            previousNumerator = b[0];
            previousDenumerator = 1 << b[1];
        }
    }
    
    public TimeSignatureEvent(int numerator, int denumerator) {
        // Track and tick are set to -1 because this constructor takes no position.
        super( -1, -1 );
        
        this.numerator = numerator;
        this.denumerator = denumerator;
        previousNumerator = 4;
        previousDenumerator = 4;
    }
    
    @Override
    public String toString() {
        return "TimeSignatureEvent " + numerator + ", " + denumerator;
    }
}
