/*
 * Tags what an EventMessage carries; the OTHER_ values mark raw Java Sound messages with no
 * dedicated event class.
 */
package norrotor.midi.event;

public enum EventEnum {
    ARRAY_INDEX_OUT_OF_BOUNDS,
    NONE,
    NOTE_ON,
    NOTE_OFF,
    PROGRAM_CHANGE,
    TEMPO_CHANGE, 
    TIME_SIGNATURE,
    END_OF_TRACK,
    
    OTHER_SHORT_MESSAGE,
    OTHER_META_MESSAGE,
    OTHER_SYSEX_MESSAGE
}
