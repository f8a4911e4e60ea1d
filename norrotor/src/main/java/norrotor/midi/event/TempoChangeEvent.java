/*
 * Tempo change decoded from a tempo meta message, together with the tempo it replaces.
 */
package norrotor.midi.event;

import javax.sound.midi.MetaMessage;

public class TempoChangeEvent extends NoteEvent {
    public final int tempo;
    public final int previousTempo;
    
    public TempoChangeEvent( MetaMessage metaMessage, MetaMessage previousMetaMessage, int trackNum, int tick ) {
        super( trackNum, tick );
        
        tempo = calcTempo( metaMessage );
        // With no previous message, the old tempo falls back to 500000, the same value setSequence
        // in SequencerAbstract starts with.
        if( previousMetaMessage == null )
            previousTempo = 500000; // default
        else 
            previousTempo = calcTempo(previousMetaMessage);
    }
    
    public static int calcTempo( MetaMessage metaMessage ) {
        byte[] b = metaMessage.getData();
        // Reads three data bytes big-endian: 07 A1 20 gives 0x07A120 = 500000.
        return ((b[0] & 0xFF) << 16) + ((b[1] & 0xFF) <<  8) + (b[2] & 0xFF);
    }
        
    @Override
    public String toString() {
        return "TempoChangeEvent " + tempo;
    }
}
