/*
 * Receives live MIDI messages and mirrors note-on and note-off onto a PianoKeyboard, redrawing the
 * keyboard through Norrotor.window after each change. Only NOTE_ON and NOTE_OFF short messages
 * have any effect; other commands and non-short messages are ignored.
 */
package norrotor.midi;

import norrotor.Norrotor;
import norrotor.widgets.piano.PianoKeyboard;
import norrotor.widgets.piano.PianoSequencer;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

public class PianoReceiver implements Receiver {
    private PianoKeyboard keyboard;
    private PianoSequencer pianoSequencer;

    public PianoReceiver(PianoKeyboard keyboard, PianoSequencer pianoSequencer) {
        this.keyboard = keyboard;
        this.pianoSequencer = pianoSequencer;
    }

    @Override
    public void close() {
    }

    @Override
    public void send(MidiMessage message, long timeStamp) {
        if (!(message instanceof ShortMessage)) return;
        ShortMessage msg = (ShortMessage)message;

        switch(msg.getCommand()) {
        case ShortMessage.NOTE_ON:
            // A zero-velocity NOTE_ON skips this branch and falls through to the NOTE_OFF case,
            // because the only break is inside the if.
            if (msg.getData2() != 0) {
                keyboard.setRawNoteOn(msg.getData1());
                redrawKeyboard();
                break;
            }
            // Zero velocity: really NOTE_OFF
        case ShortMessage.NOTE_OFF:
            keyboard.setRawNoteOff(msg.getData1());
            redrawKeyboard();
            break;
        }
    }

    private void redrawKeyboard() {
        // only redraw if the window is still open
        if (Norrotor.window.getShell().isDisposed()) return;
        // Redraw and the follow-mode signal go through the window's syncExec rather than running
        // directly on the thread that called send.
        Norrotor.window.syncExec(new Runnable() {

            @Override
            public void run() {
                keyboard.redraw();
                keyboard.update();
                // Follow mode will advance the just played note.
                if (pianoSequencer.getFollowMode()) pianoSequencer.noteChangeSignal();
            }});
    }
}
