package norrotor.midi;

import norrotor.midi.event.EventEnum;
import norrotor.midi.event.EventMessage;
import norrotor.midi.event.TempoChangeEvent;
import norrotor.midi.event.TimeSignatureEvent;
import norrotor.midi.sequencer.SequencerHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Patch;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Wraps a loaded Sequence. The overridden getters and track operations delegate to the wrapped
 * sequence, so the PPQ/96 passed to super is not what callers see.
 */
public class MySequence extends Sequence {

    // The instances of the classes with magical powers
    private Sequence sequence;

    // Misc variables
    private int minNote;
    private int maxNote;
    private boolean[] trackVisible;
    private boolean[] playBackground;
    private MyTrack[] tracks;
    private TempoChangeEvent[] tempoArray;
    private int[] timeMarkers;

    private MySequence(float divisionType, int resolution, Sequence sequence) throws InvalidMidiDataException   {
        super(divisionType, resolution);
        this.sequence = sequence;
    }

    private MySequence(float divisionType, int resolution, int numTracks, Sequence sequence) throws InvalidMidiDataException   {
        super(divisionType, resolution, numTracks);
        this.sequence = sequence;
    }

    /**
     * Looks at NOTE_ON and NOTE_OFF key numbers across all tracks. With no notes at all, minNote
     * stays Integer.MAX_VALUE and maxNote stays Integer.MIN_VALUE.
     */
    private void computeMinMaxNote() {
        minNote = Integer.MAX_VALUE;
        maxNote = Integer.MIN_VALUE;

        int size;
        MidiEvent event;
        ShortMessage sMsg;
        MidiMessage msg;

        // Go through all of the tracks / events / messages and find min / max note
        for (Track track : sequence.getTracks()) {
            size = track.size();

            for (int j=0; j < size; j++) {
                event = track.get(j);
                msg = event.getMessage();

                if (msg instanceof ShortMessage) {
                    sMsg = (ShortMessage)msg;

                    switch (sMsg.getCommand()) {
                        case ShortMessage.NOTE_ON:
                        case ShortMessage.NOTE_OFF:
                            int note = sMsg.getData1();

                            if (minNote > note) minNote = note;
                            if (maxNote < note) maxNote = note;
                            break;
                    } } } } }

    /**
     * Create an array containing all tempo change events in the sequence
     * and sort them with the ascending tick order
     * @return an sorted array of TempoChangeEvent's
     */
    private TempoChangeEvent[] createTempoArray() {
        ArrayList<TempoChangeEvent> tempoArray = new ArrayList<TempoChangeEvent>();
        // Collect all tempo change events into an array, ie, non-sorted
        for (MyTrack track : tracks) {
            tempoArray.addAll(track.getTempoList());
        }
        // Sort that array
        Collections.sort(tempoArray, new Comparator<TempoChangeEvent>() {

            @Override
            public int compare(TempoChangeEvent a, TempoChangeEvent b) {
                // Ascending tick. Collections.sort is stable, so events on the same tick keep
                // track order.
                return a.tick - b.tick;
            }});
        return tempoArray.toArray(new TempoChangeEvent[0]);
    }

    /**
     * Create an int array containing the tick number of the sequence. The index
     * represents the second of the sequence, eg, timeMarkers[0] = tick number at
     * second 0.
     * @return an int array containing information of the each second in the sequence
     */
    private int[] createTimeMarkers() {
        // The length of the sequence
        long timeLength = getMicrosecondLength();
        // One slot per whole second, plus one. For example, 2,500,000 µs gives 3 slots.
        int[] markers = new int[(int)(timeLength / 1000000) + 1];

        int tick = 0;
        // 500000 µs per quarter note is the MIDI default tempo (120 BPM), so dTime is microseconds
        // per tick. For example, resolution 480 gives 1041 µs, because integer division truncates.
        int dTime = 500000 / sequence.getResolution();
        int i = 0;

        // Increment time in a microsecond interval
        for (long time=0; time < timeLength; time+=dTime) {
            // Tempo changes are consumed only on an exact tick match, all of those on the same
            // tick, so tempoArray must be in tick order.
            while (i < tempoArray.length && tempoArray[i].tick == tick) {
                TempoChangeEvent tempo = tempoArray[i];
                // go to the next tempo change event
                i++;
                // compute tick increment value in terms of microssecond for the new tempo
                dTime = tempo.tempo / sequence.getResolution();
            }
            int index = (int)(time / 1000000);
            try {
                // Only the first tick that reaches each second is recorded.
                if (markers[index] == 0) markers[index] = tick;
            } catch (Exception e) {
                break;
            }
            tick++;
        }
        markers[0] = 0;
        return markers;
    }

    /**
     * Order matters. computeMinMaxNote and hasNotes read the wrapped sequence, the tempo array
     * needs the MyTracks, and the time markers need the tempo array.
     */
    public static MySequence create(Sequence sequence) {
        MySequence seq = null;
        try {
            seq = new MySequence(Sequence.PPQ, 96, sequence);
        } catch (InvalidMidiDataException e) {
            e.printStackTrace();
        }

        seq.computeMinMaxNote();
        Track[] tracks = sequence.getTracks();
        int length = tracks.length;
        seq.tracks = new MyTrack[length];
        seq.trackVisible = new boolean[length];
        seq.playBackground = new boolean[length];

        for (int i=0; i < length; i++) {
            seq.trackVisible[i] = true;

            // Background playback starts enabled only for tracks that contain notes.
            if (seq.hasNotes(i)) seq.playBackground[i] = true;
            else seq.playBackground[i] = false;

            seq.tracks[i] = new MyTrack(seq, tracks[i], i);
        }

        seq.tempoArray = seq.createTempoArray();
        seq.timeMarkers = seq.createTimeMarkers();
        return seq;
    }

    public static MySequence create(InputStream inStream) throws InvalidMidiDataException {
        try {
            return create(MidiSystem.getSequence(inStream));
        } catch (IOException e) {
            // An IOException yields null, while InvalidMidiDataException still propagates.
            return null;
        }
    }

    public void setPlayBackground(int trackNum, boolean play) {
        playBackground[trackNum] = play;
    }

    public boolean getPlayBackground(int trackNum) {
        return playBackground[trackNum];
    }

    public void setTrackVisible(int trackNum, boolean visible) {
        trackVisible[trackNum] = visible;
    }

    public boolean getTrackVisible(int trackNum) {
        return trackVisible[trackNum];
    }

    public int getMinNote() {
        return minNote;
    }

    public int getMaxNote() {
        return maxNote;
    }

    /**
     * Returns true at the first NOTE_ON or NOTE_OFF, including a NOTE_ON with zero velocity.
     */
    public boolean hasNotes(int numTrack) {
        // Check each event but only for the first occurence when a note is played
        Track track = sequence.getTracks()[numTrack];

        int size = track.size();
        MidiMessage msg;
        MidiEvent event;

        for (int j=0; j<size; j++) {
            event = track.get(j);
            msg = event.getMessage();

            if (msg instanceof ShortMessage) {

                ShortMessage sMsg = (ShortMessage) msg;
                switch(sMsg.getCommand()) {
                case ShortMessage.NOTE_ON:
                case ShortMessage.NOTE_OFF:
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the first time signature found, scanning tracks in order and then ticks. Falls back to
     * 4/4 when there is none. Only the numerator and denumerator are carried into the returned
     * event.
     */
    public TimeSignatureEvent getTimeSignature() {
        for (int trackIndex = 0; trackIndex < tracks.length; trackIndex++) {
            MyTrack singleTrack = tracks[trackIndex];
            for (int tick=0; tick < singleTrack.length; tick++) {
                // getMessages never returns null; empty ticks yield a one-element placeholder, so
                // no null check is needed.
                for (EventMessage message : singleTrack.getMessages(tick)) {
                    if (message.type == EventEnum.TIME_SIGNATURE) {
                        TimeSignatureEvent event = message.getEvent();
                        return new TimeSignatureEvent(event.numerator, event.denumerator);
                    }
                }
            }
        }
        return new TimeSignatureEvent(4, 4);
    }

    public SequencerHelper getSequenceHelper() {
        return new MyHelper();
    }

    public TempoChangeEvent[] getTempoArray() {
        return tempoArray;
    }

    public int[] getTimeMarkers() {
        return timeMarkers;
    }

    @Override
    public Track createTrack() {
        return sequence.createTrack();
    }

    @Override
    public boolean deleteTrack(Track track) {
        return sequence.deleteTrack(track);
    }

    @Override
    public float getDivisionType() {
        return sequence.getDivisionType();
    }

    @Override
    public long getMicrosecondLength() {
        return sequence.getMicrosecondLength();
    }

    @Override
    public Patch[] getPatchList() {
        return sequence.getPatchList();
    }

    @Override
    public int getResolution() {
        return sequence.getResolution();
    }

    @Override
    public long getTickLength() {
        return sequence.getTickLength();
    }

    @Override
    public Track[] getTracks() {
        return sequence.getTracks();
    }

    public MyTrack[] getMyTracks() {
        return tracks;
    }

    /*
     * ------------------------------------------------------------------------------
     *                                 MySequence Helpers
     * ------------------------------------------------------------------------------
     */

    private class MyHelper extends SequencerHelper {

        protected MyHelper() {
            super(MySequence.this);
        }

    }

}
