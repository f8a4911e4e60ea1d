/*
 * Turns one javax.sound.midi Track into per-tick arrays of EventMessage wrappers, so callers can
 * look up everything that happens at a given tick. The constructor first sizes the tick range from
 * the last event. parseTrack then walks the events in order, queuing wrapped messages and flushing
 * the queue into the map each time the tick advances. Note-ons are paired with later note-offs
 * through noteOnMap, tempo changes are also kept in tempoList for MySequence.createTempoArray, and
 * the previous program, tempo and time-signature messages are handed to each new event of that
 * kind. All of this state is filled once, during construction.
 */
package norrotor.midi;

import norrotor.midi.event.EventEnum;
import norrotor.midi.event.EventMessage;
import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;
import norrotor.midi.event.ProgramChangeEvent;
import norrotor.midi.event.TempoChangeEvent;
import norrotor.midi.event.TimeSignatureEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

public class MyTrack  {

    /**
     * Number of ticks covered, which is the last event's tick plus one; valid arguments to
     * getMessages run from 0 to length-1.
     */
    public final int  length;
    /**
     * Static one-element results of getMessages, shared by every track: one for an in-range tick
     * with no events, the other for a tick outside 0..tickCount-1.
     */
    private final static EventMessage[] nullMessage = new EventMessage[]{ new EventMessage(EventEnum.NONE)};
    private final static EventMessage[] exceptionMessage = new EventMessage[]{ new EventMessage(EventEnum.ARRAY_INDEX_OUT_OF_BOUNDS)};
    // map of EventMessage[] containing all messages, key represents the midi tick
    private HashMap<Integer, EventMessage[]> messages;
    private int tickCount;
    /**
     * Messages parsed for currentTick that copyMessages has not yet moved into messages.
     */
    private LinkedList<EventMessage> messageQueue = new LinkedList<EventMessage>();
    private List<TempoChangeEvent> tempoList = new LinkedList<TempoChangeEvent>();
    /**
     * Tick being assembled during parsing; the parse helpers stamp new events with it, and it
     * equals the current event's tick because parseTrack advances it first.
     */
    private int currentTick;
    // A bit of memory for certain events
    private HashMap<Integer, NoteOnEvent> noteOnMap = new HashMap<Integer, NoteOnEvent>();
    /**
     * Last message of each kind seen so far; it is passed to the constructor of the next event of
     * that kind and then replaced.
     */
    private ShortMessage previousProgramChange = null;
    private MetaMessage previousTempoChange = null;
    private MetaMessage previousTimeSignature = null;
    private final int trackNum;
    private final MySequence sequence;

    public MyTrack(MySequence sequence, Track track, int trackNum)    {
        this.trackNum = trackNum;
        this.sequence = sequence;
        // determine the track length
        createArray(track);
        // put everything into the map
        parseTrack(track);
        length = tickCount;
        System.gc();
    }

    /**
     * Returns the events stored for a tick, exceptionMessage when the tick is out of range, or
     * nullMessage when no event landed on that tick.
     */
    public EventMessage[] getMessages(int timeTick) {
        if (timeTick < 0 || timeTick >= tickCount) {
            return exceptionMessage;
        }
        EventMessage[] array = messages.get(timeTick);
        if (array == null) return nullMessage;
        return array;
    }

    /**
     * @return the trackNum
     */
    public int getTrackNum() {
        return trackNum;
    }

    /**
     * @return an unmodifiable list of the tempo change events in this track
     */
    public List<TempoChangeEvent> getTempoList() {
        return Collections.unmodifiableList(tempoList);
    }

    /**
     * Takes the track length from the tick of the final event, since Track keeps events in tick
     * order, and rejects ticks that cannot serve as an int index; e.g. a last event at tick 383
     * gives tickCount 384.
     */
    private void createArray(Track track) {
        // The starting tick is at zero always!
        long lastTick = track.get(track.size()-1).getTick();
        if (lastTick < 0 || lastTick >= Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Track length out of range: " + lastTick);
        }
        tickCount = (int)lastTick + 1;
        messages = new HashMap<Integer, EventMessage[]>();
    }

    /**
     * Parse all events of the track and store them per tick.
     * @param track the track to parse
     */
    private void parseTrack(Track track) {
        int length = track.size();
        for (int i=0; i < length; i++) {
            MidiEvent event = track.get(i);
            MidiMessage message = event.getMessage();
            long timeTick = event.getTick();

            // fill in messages
            while (currentTick < timeTick) {
                // Before an event at a later tick is handled, whatever was queued for earlier
                // ticks is flushed; e.g. events at ticks 0, 0 and 5 give one two-message array at
                // key 0, nothing for ticks 1 to 4, and the tick-5 message is stored by the final
                // flush.
                copyMessages(currentTick);
                currentTick++;
            }

            if (message instanceof MetaMessage) {
                messageQueue.add(parseMetaMessage(track, i));
            } else

            if (message instanceof SysexMessage) {
                messageQueue.add(parseSysexMessage(track, i));
            } else {
                if (message instanceof ShortMessage) {
                    EventMessage eventMessage = parseShortMessage(track, i);
                    // parseShortMessage returns null for a note-off with no pending note-on, and
                    // such events are dropped.
                    if (eventMessage != null) {
                        messageQueue.add(eventMessage);
                    }
                }
            }
        }
        // push out the last of the messages
        copyMessages(currentTick);
    }

    private void copyMessages(int index) {
        // The queue is stored under index only when it is non-empty, so ticks without events stay
        // absent from the map and getMessages answers nullMessage for them.
        if (index < 0) return;
        if (!messageQueue.isEmpty()) {
            messages.put(index, messageQueue.toArray(new EventMessage[0]));
            messageQueue.clear();
        }
    }

    private EventMessage parseMetaMessage(Track track, int i) {
        MidiEvent midiEvent = track.get(i);
        MetaMessage message = (MetaMessage)midiEvent.getMessage();

        switch (message.getType()) {
        // Standard MIDI meta types: 0x2F is end of track, 0x51 is set tempo and 0x58 is time
        // signature; other meta messages are wrapped unchanged.
        case 0x2F:
            return new EventMessage(EventEnum.END_OF_TRACK);
        case 0x51:
            TempoChangeEvent tempoChangeEvent = new TempoChangeEvent(message, previousTempoChange, trackNum, currentTick);
            previousTempoChange = message;
            // Also kept apart so MySequence can merge the tempo changes of every track into one
            // tick-sorted array.
            tempoList.add(tempoChangeEvent);
            return new EventMessage(tempoChangeEvent);
        case 0x58:
            TimeSignatureEvent timeSignatureEvent = new TimeSignatureEvent(message, previousTimeSignature, trackNum, currentTick);
            previousTimeSignature = message;
            return new EventMessage(timeSignatureEvent);
        default:
            // ...or else, return it normally
            return new EventMessage(message);
        }
    }

    private EventMessage parseSysexMessage(Track track, int i)    {
        SysexMessage message = (SysexMessage)track.get(i).getMessage();
        return new EventMessage(message);
    }

    private EventMessage parseShortMessage(Track track, int i)    {
        ShortMessage message = (ShortMessage)track.get(i).getMessage();

        switch (message.getCommand())     {
        case ShortMessage.NOTE_ON:
            int note = message.getData1();
            int velocity = message.getData2();
            // really a NOTE_OFF
            if (velocity == 0) {
                // A NOTE_ON with velocity 0 leaves the switch here and is handled as a note-off
                // below.
                break;
            }
            // search for the next NOTE_ON or NOTE_OFF event for duration
            long length = track.get(i).getTick();
            // Scans forward for the next short message with the same note number, on any channel,
            // that is a NOTE_OFF or NOTE_ON; if none is found, offIndex ends at the track's last
            // event.
            int offIndex = i + 1;
            while (offIndex < track.size()) {
                MidiMessage midiMessage = track.get(offIndex).getMessage();
                if (midiMessage instanceof ShortMessage) {
                    ShortMessage shortMessage = (ShortMessage)midiMessage;
                    // end note, case 1
                    if (shortMessage.getData1() == note && shortMessage.getCommand() == ShortMessage.NOTE_OFF)  {
                        break;
                    } else
                    // end note, case 2: a zero velocity, or a new strike, which ends it below too
                    if (shortMessage.getData1() == note && shortMessage.getCommand() == ShortMessage.NOTE_ON) {
                        break;
                    }
                }
                offIndex++;
            }
            offIndex = (offIndex == track.size()) ? offIndex-1 : offIndex;
            // Duration in ticks; e.g. a note-on at tick 96 whose matching message sits at tick 192
            // gives 96.
            length = track.get(offIndex).getTick() - length;
            NoteOnEvent noteOnEvent = new NoteOnEvent(sequence, message, trackNum, currentTick, (int)length);
            // removes then returns the previous NoteOnEvent for this note
            NoteOnEvent lastEvent = noteOnMap.remove(noteOnEvent.note);
            // Check if there were notes already present or not then generate a NOTE_OFF
            if (lastEvent != null) {
                // A note-on still pending for the same note gets a NoteOffEvent queued at the
                // current tick, ahead of the new note's message, since parseTrack adds that
                // message only after this method returns.
                messageQueue.add(new EventMessage(new NoteOffEvent(lastEvent)));
            }
            // Stays pending until a later note-off, zero-velocity note-on or new strike of the
            // same note.
            noteOnMap.put(noteOnEvent.note, noteOnEvent);
            return new EventMessage(noteOnEvent);
        case ShortMessage.NOTE_OFF:
            break;
        case ShortMessage.PROGRAM_CHANGE:
            ProgramChangeEvent programChangeEvent = new ProgramChangeEvent(message, previousProgramChange, trackNum, currentTick);
            previousProgramChange = message;
            return new EventMessage(programChangeEvent);
        default:
            // ...or else, return it normally
            return new EventMessage(message);
        }
        // NoteOffEvents (also NOTE_ON with zero velocity)... associated with NoteOnEvents
        NoteOnEvent noteOnEvent = noteOnMap.remove(message.getData1());
        // Pairs the note-off with the pending note-on for its note number; with none pending, null
        // tells parseTrack to drop it.
        if (noteOnEvent == null) return null;
        return new EventMessage(new NoteOffEvent(sequence, message, noteOnEvent, trackNum, currentTick));
    }

}
