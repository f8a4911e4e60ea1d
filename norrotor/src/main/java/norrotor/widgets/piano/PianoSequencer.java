/*
 * Plays a sequence on the piano keyboard widget. A timer thread (sTimer) turns elapsed
 * milliseconds into a fractional tick, gathers the messages of every tick it passes from the
 * helper and routes them through processMessage. Seeks (goForward, goBackward, goToPosition) run
 * between playerContext.enter and exit: enter pauses playback and remembers whether it was
 * running, and exit resyncs lastTick, fTick and metronomeTick from the helper and resumes. In
 * follow mode the timer thread waits on sTimer's monitor until the expected visible notes are
 * held, and noteChangeSignal, setFollowMode and pause wake it. The timing fields are shared
 * between the UI thread and the timer thread.
 */
package norrotor.widgets.piano;

import norrotor.context.AbstractContext;
import norrotor.context.IContext;
import norrotor.midi.MySequence;
import norrotor.midi.event.EventEnum;
import norrotor.midi.event.EventMessage;
import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;
import norrotor.midi.event.ProgramChangeEvent;
import norrotor.midi.event.TempoChangeEvent;
import norrotor.midi.event.TimeSignatureEvent;
import norrotor.midi.sequencer.SeqTimer;
import norrotor.midi.sequencer.SequencerAbstract;
import norrotor.midi.sequencer.SequencerHelper;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Plays a sequence on the piano keyboard, optionally waiting for the user to
 * press the expected keys (follow mode).
 * 
 */
public class PianoSequencer extends SequencerAbstract {

	/*
	 * Current state
	 */
	private volatile boolean playing = false;
	/**
	 * True only while the timer thread is blocked in followYouMode waiting for the user's keys.
	 */
	private volatile boolean waiting = false;

	private SequencerHelper helper;
	private final PianoKeyboard keyboard;

	/*
	 * Timing
	 */
	// last tick and float tick
	private int lastTick = 0;
	/**
	 * fTick keeps the fractional part of each timer step so short steps still add up, and lastTick
	 * is the first tick not yet dispatched.
	 */
	private float fTick = 0;
	// song time in miliseconds
	private float time = 0;
	// tick of the next metronome click
	private int metronomeTick = 0;

	/**
	 * The keyboard is read in isNotFullMatch to check which keys the user is holding.
	 */
	public PianoSequencer(PianoKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	/**
	 * Time in miliseconds
	 * 
	 * @return the time
	 */
	public int getTime() {
		return (int) time;
	}

	@Override
	public void setSequence(MySequence sequence) {
		// the keys lit by the previous sequence go dark
		sendAllNotesOffEvent();
		super.setSequence(sequence);
		helper = sequence.getSequenceHelper();
		helper.setCurrentTick(0);

		// reset timing
		lastTick = 0;
		fTick = 0;
		time = 0;
		metronomeTick = 0;
	}

	@Override
	public int getCurrentPos() {
		if (helper == null)
			return 0;
		return helper.getCurrentTick();
	}

	@Override
	public void goBackward(int ticks) {
		playerContext.enter();
		// The time delta is taken before the helper moves, because dTicksToTime walks outward from
		// the helper's current tick.
		time += dTicksToTime(-ticks);
		List<EventMessage> list = helper.goBackward(ticks);
		// Passing false makes tempo, time signature and program changes revert to their previous
		// values.
		for (EventMessage message : list)
			processMessage(message, false);
		playerContext.exit();
	}

	@Override
	public void goForward(int ticks) {
		playerContext.enter();
		time += dTicksToTime(ticks);
		List<EventMessage> list = helper.goForward(ticks);
		for (EventMessage message : list)
			processMessage(message);
		playerContext.exit();
	}

	@Override
	public void goToPosition(int seconds) {
		if (sequence == null)
			return;
		playerContext.enter();
		time = (int) (seconds * 1000);
		// The marker array gives the tick at each whole second, so a positive difference means the
		// target lies behind: at tick 960 with a marker of 480, it goes back 480 ticks.
		int tick = helper.getCurrentTick() - sequence.getTimeMarkers()[seconds];
		if (tick > 0) {
			List<EventMessage> list = helper.goBackward(tick);
			for (EventMessage message : list)
				processMessage(message, false);
		} else {
			List<EventMessage> list = helper.goForward(-tick);
			for (EventMessage message : list)
				processMessage(message);
		}
		playerContext.exit();
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	/*
	 * Followers
	 */
	@Override
	public boolean isWaiting() {
		return waiting;
	}

	@Override
	public void noteChangeSignal() {
		// notify needs the same monitor that followYouMode waits on, so the waiting thread
		// rechecks its loop condition.
		synchronized (sTimer) {
			sTimer.notify();
		}
	}

	@Override
	public void setFollowMode(boolean followMode) {
		super.setFollowMode(followMode);
		noteChangeSignal();
	}

	@Override
	public void pause() {
		// Clearing followMode lets the wait loop in followYouMode end so the timer thread can
		// stop. The finally block restores the user's setting.
		boolean tmp = followMode;
		playing = false;
		try {
			if (followMode) {
				followMode = false;
				noteChangeSignal();
			}
			// keep the UI responsive until the timer thread stops
			while (sTimer.isRunning()) {
				Display.getCurrent().readAndDispatch();
			}
			sTimer.join();
		} catch (InterruptedException e) {
			// Do nothing
		} finally {
			allSoundOff();
			followMode = tmp;
		}
	}

	@Override
	public void play() {
		if (sequence != null) {
			playing = true;
			sTimer.start();
		}
	}

	/*************************** PRIVATE ************************************/
	/*
	 * Converting
	 */
	private int dTicksToTime(int deltaTick) {
		// The loop applies tempo changes through setTempo as it walks, so the tempo field and the
		// helper's tick are saved here and restored at the end.
		float tempo = this.tempo;
		// in microseconds
		float time = 0;
		int currentTick = helper.getCurrentTick();
		int newPos = currentTick + deltaTick;
		if (deltaTick > 0) { // go forward
			// Both ends are inclusive, so deltaTick + 1 ticks are summed, each at the tempo in
			// effect after any change found on that tick.
			for (int i = currentTick; i <= newPos; i++) {
				helper.setCurrentTick(i);
				TempoChangeEvent temp = getTempoChange();
				if (temp != null)
					setTempo(temp.tempo);
				time += this.tempo;
			}
		} else {
			// Seeking before the start returns minus the current time, so the time shown becomes 0.
			if (newPos < 0)
				return -getTime();
			for (int i = currentTick; i >= newPos; i--) {
				// Each tick is charged at the tempo before any change on it is undone, mirroring
				// the forward walk.
				time -= this.tempo;
				helper.setCurrentTick(i);
				TempoChangeEvent temp = getTempoChange();
				if (temp != null)
					setTempo(temp.previousTempo);
			}
		}
		this.tempo = tempo;
		helper.setCurrentTick(currentTick);
		// The tempo is in microseconds per tick, so the sum is divided by 1000 and truncated to
		// milliseconds.
		return (int) (time / 1000);
	}

	private float dTimeToTick(int deltaTime) {
		// Speed is a percentage: at speed 100, 16 ms and 500 µs per tick give 10*100*16/500 = 32
		// ticks.
		return 10f * getSpeed() * (float) deltaTime / tempo;
	}

	private TempoChangeEvent getTempoChange() {
		// Returns the first tempo change among the messages at the helper's current tick, or null
		// if there is none.
		List<EventMessage> messageList = helper.getCurrentMessages();

		if (messageList == null)
			return null;
		for (EventMessage message : messageList) {
			switch (message.type) {
			case TEMPO_CHANGE:
				return message.getEvent();
			default:
				// nothing
			}
		}
		return null;
	}

	/*
	 * Dispatching
	 */
	private void processMessage(EventMessage message) {
		processMessage(message, true);
	}

	private void processMessage(EventMessage message, boolean goForward) {
		NoteOnEvent noteOn;
		NoteOffEvent noteOff;
		switch (message.type) {
		case NOTE_ON:
			noteOn = message.getEvent();
			// The keyboard display always gets the note-on, even during a seek.
			sendNoteOnEvent(noteOn);
			// During a seek, note-ons reach the keyboard display but are only sounded if playback
			// was running and the track is played in the background.
			if (playerContext.getValue() && noteOn.isPlayedBackground())
				dispatchMessage(noteOn.midiMessage, -1);
			break;
		case NOTE_OFF:
			noteOff = message.getEvent();
			sendNoteOffEvent(noteOff);
			// Note-offs always reach the output, so no note keeps sounding after a seek.
			dispatchMessage(noteOff.midiMessage, -1);
			break;
		case PROGRAM_CHANGE:
			// Going backward restores the earlier program only when one was recorded.
			if (!ignoreProgramChange)
				if (goForward)
					dispatchMessage(((ProgramChangeEvent) message.getEvent()).midiMessage, -1);
				else if (((ProgramChangeEvent) message.getEvent()).previousMidiMessage != null)
					dispatchMessage(((ProgramChangeEvent) message.getEvent()).previousMidiMessage, -1);
			break;
		case TEMPO_CHANGE:
			if (goForward)
				setTempo(((TempoChangeEvent) message.getEvent()).tempo);
			else
				setTempo(((TempoChangeEvent) message.getEvent()).previousTempo);
			break;
		case TIME_SIGNATURE:
			if (goForward)
				setTimeSignature(message.getEvent());
			else {
				TimeSignatureEvent event = message.getEvent();
				setTimeSignature(event.previousNumerator, event.previousDenumerator);
			}
			break;
		case OTHER_SHORT_MESSAGE:
			dispatchMessage(message.getEvent(), -1);
			break;
		}
	}

	/*
	 * PlayerContext
	 */
	private IContext<Boolean> playerContext = new AbstractContext<Boolean>() {

		@Override
		public void enter() {
			// Pausing stops the timer thread before the seek moves the helper, and true is pushed
			// so exit resumes playback.
			if (playing) {
				pause();
				allSoundOff();
				pushContext(true);
			} else
				pushContext(false);
			sendAllNotesOffEvent();
		}

		@Override
		public void exit() {
			// The helper's tick after the seek becomes the new playback origin. A position past
			// the end is clamped to the tick length, and time is set to the full length.
			fTick = helper.getCurrentTick();
			lastTick = (int) fTick;
			if (lastTick > sequence.getTickLength()) {
				lastTick = (int) sequence.getTickLength();
				fTick = lastTick;
				time = (int) (sequence.getMicrosecondLength() / 1000L);
				helper.setCurrentTick(lastTick);
			}
			// One below lastTick so the first timer step after a seek clicks at once.
			metronomeTick = lastTick - 1;
			sendMoveEvent(helper.getCurrentTick());
			// With no saved value there is nothing to resume.
			Boolean p = popContext();
			if (p == null)
				return;
			if (p)
				play();
		}

		@Override
		public Boolean getValue() {
			// Outside enter and exit this falls back to the live playing flag, so background notes
			// sound during normal playback.
			Boolean p = super.getValue();
			if (p == null)
				return playing;
			return p;
		}

	};

	private final SeqTimer sTimer = new SeqTimer(16) {

		private long pauseTime;

		@Override
		public void init() {
			pauseTime = 0;
		}

		@Override
		public boolean process(int deltaTime) {

			// time spent waiting in follow mode does not count
			deltaTime -= pauseTime;
			// The previous step's follow-mode wait is subtracted once, so time and fTick do not
			// jump forward after the user plays.
			pauseTime = 0;

			time += deltaTime * getSpeed() / 100f;
			fTick += dTimeToTick(deltaTime);
			int tick = (int) fTick;

			// Metronome
			if (metronomeTick <= tick) {
				// After a click the next one is set a resolution's worth of ticks later.
				metronomeTick += sequence.getResolution();
				if (metronome)
					dispatchMetronomeMessage();
			}

			if (tick != lastTick) {
				List<EventMessage> messageList = null;
				// Collects messages for ticks lastTick up to but not including tick, leaving the
				// helper on tick - 1.
				for (int i = lastTick; i < tick; i++) {
					helper.setCurrentTick(i);
					List<EventMessage> messages = helper.getCurrentMessages();
					if (messages != null) {
						if (messageList == null)
							messageList = new LinkedList<EventMessage>();
						messageList.addAll(messages);
					}
				}
				if (messageList != null) {
					for (EventMessage message : messageList)
						processMessage(message);
					Display.getDefault().asyncExec(drawEvent);
					if (followMode) {
						// pauseTime is first a start timestamp and then the wall-clock length of
						// the wait, which the next step subtracts.
						pauseTime = System.currentTimeMillis();
						followYouMode(messageList, lastTick);
						pauseTime = System.currentTimeMillis() - pauseTime;
					}
				} else {
					playing = false;
					Display.getDefault().asyncExec(EOTEvent);
				}
				lastTick = tick;
			}
			return playing;
		}

		private void followYouMode(List<EventMessage> messageList, int lastTick) {
			// Notes that started before this step are dimmed so only the keys now expected stay
			// lit.
			for (EventMessage message : helper.getActiveMessages()) {
				if (message.type == EventEnum.NOTE_ON) {
					NoteOnEvent noteOn = message.getEvent();
					if (noteOn.tick < lastTick)
						sendNoteOffEvent(new NoteOffEvent(noteOn));
				}
			}
			Display.getDefault().asyncExec(drawEvent);

			synchronized (sTimer) {
				try {
					waiting = true;
					// Rechecked after each notify; it ends when every visible note is held or
					// follow mode is cleared by pause or setFollowMode.
					while (followMode && isNotFullMatch(messageList))
						wait();
				} catch (InterruptedException e) {
					// Do nothing
				} finally {
					waiting = false;
				}
			}
			// After a match the expected keys are dimmed. If follow mode was cleared instead, the
			// active notes are lit again.
			if (followMode) {
				for (EventMessage message : messageList) {
					if (message.type == EventEnum.NOTE_ON)
						sendNoteOffEvent(new NoteOffEvent(message.getEvent()));
				}
			} else {
				for (EventMessage message : helper.getActiveMessages()) {
					if (message.type == EventEnum.NOTE_ON)
						sendNoteOnEvent(message.getEvent());
				}
			}
		}

		// Only visible note-ons count. A list with none of them matches at once.
		private boolean isNotFullMatch(List<EventMessage> messageList) {
			boolean notFullMatch = false;
			for (EventMessage message : messageList) {
				if (message.type == EventEnum.NOTE_ON) {
					NoteOnEvent noteOn = message.getEvent();
					if (noteOn.isVisible())
						if (!keyboard.isRawNoteOn(noteOn.note))
							notFullMatch = true;
				}
			}
			return notFullMatch;
		}

		// Runs later on the UI thread through asyncExec, so it reads the helper's tick at run
		// time.
		private Runnable drawEvent = new Runnable() {

			@Override
			public void run() {
				sendDrawEvent(helper.getCurrentTick());
			}

		};

		// Posted when a timer step finds no messages; after reporting the end of tracks it clears
		// the lit keys.
		private Runnable EOTEvent = new Runnable() {

			@Override
			public void run() {
				sendEndOfTracksEvent();
				sendAllNotesOffEvent();
			}

		};

	};

}
