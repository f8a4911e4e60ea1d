/*
 * Draws a falling-note tape above a keyboard. A cached background image holds the key columns and
 * beat lines, and each paint overlays note rectangles per track, plus a speed label. The notes
 * come from the sequencer's sequence ahead of its current position, and from note-on events queued
 * per track so that started notes keep showing until they end. A canRedraw flag, guarded by a
 * lock, throttles repaints: requesting a paint clears it and paintControl sets it again.
 * createBackground reads both size and pianoSequencer, so a resize or scale change needs
 * setSequencer to have been called first.
 */
package norrotor.widgets.piano;

import norrotor.i18n.I18n;
import norrotor.keyboard.IKeyboardPainter;
import norrotor.keyboard.KeyData;
import norrotor.keyboard.KeyType;
import norrotor.keyboard.KeyboardPainterManager;
import norrotor.midi.MySequence;
import norrotor.midi.MyTrack;
import norrotor.midi.event.EventMessage;
import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;
import norrotor.midi.sequencer.SeqDrawEvent;
import norrotor.midi.sequencer.SeqNoteEvent;
import norrotor.midi.sequencer.SeqTrackEvent;
import norrotor.widgets.common.AppWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PianoTape extends PianoAbstract
	implements
	SeqNoteEvent,
	SeqTrackEvent, SeqDrawEvent
{
	/**
	 * Speed in percent, shown only as the label text in paintControl.
	 */
	private int speed = 100;
	private Font font;
	private Image background;
	private Point size; // of this
	private Color blue, darkGray, gray;
	private PianoSequencer pianoSequencer;
	/**
	 * Pixels per quarter note; setTapeScale keeps it between 16 and 1024.
	 */
	private int displayQuarterLength = 64;
	/**
	 * Ticks per pixel, resolution / displayQuarterLength; for example 480 / 64 = 7.5.
	 */
	private float tapeScale;
	private List<TrackDrawer> trackList = new ArrayList<TrackDrawer>();
	private boolean canRedraw = true;
	/**
	 * Only a monitor for the canRedraw accessors.
	 */
	private Boolean canRedrawLock = new Boolean(true);
	/**
	 * Last drawn position in pixels, so drawSequence repaints only when the position moves by at
	 * least one pixel.
	 */
	private int lastCurrentPos;

	public PianoTape(Composite parent, int style)
	{
		super(parent, style | SWT.NO_BACKGROUND | SWT.NO_FOCUS
			| SWT.NO_MERGE_PAINTS | SWT.DOUBLE_BUFFERED);
		blue = new Color(getDisplay(), 0xbe, 0xc9, 0xdd);
		darkGray = new Color(getDisplay(), 90, 90, 90);
		gray = new Color(getDisplay(), 160, 160, 160);
		FontData fontData = getDisplay().getSystemFont().getFontData()[0];
		font = new Font(getDisplay(), fontData.getName(), 14, SWT.BOLD);

		// The background image depends on the widget size, so each resize rebuilds it.
		addListener(SWT.Resize, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				size = getSize();
				createBackground();
			}
		});
	}

	public void setSequencer(PianoSequencer pianoSequencer)
	{
		this.pianoSequencer = pianoSequencer;
		this.pianoSequencer.addNoteEvent(this);
		this.pianoSequencer.addDrawEvent(this);
		this.pianoSequencer.addTrackEvent(this);
		runSequenceChanged(pianoSequencer.getSequence());
	}

	public void setTapeScale(final int percent)
	{
		// syncExec runs the change on the UI thread and blocks the caller until it is done.
		getDisplay().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// For example, percent 50 gives 32 and percent 10 gives 6, which is clamped to 16,
				// so getTapeScale then returns 25 rather than 10.
				displayQuarterLength = 64 * percent / 100;
				if (displayQuarterLength < 16)
					displayQuarterLength = 16;
				if (displayQuarterLength > 1024)
					displayQuarterLength = 1024;
				tapeScaleChanged();
				createBackground();
				redraw();
				update();
			}
		});
	}

	public int getTapeScale()
	{
		return 100 * displayQuarterLength / 64;
	}

	@Override
	public void dispose()
	{
		blue.dispose();
		darkGray.dispose();
		gray.dispose();
		if (background != null)
			background.dispose();
		font.dispose();
		super.dispose();
	}

	/**
	 * Clears canRedraw until paintControl sets it again, so no further redraws are queued while a
	 * paint is still pending. A tape that is not shown gets no paint, so the flag stays set then.
	 */
	public void redrawAndUpdate()
	{
		setCanRedraw(isDisposed() || !isVisible() || getShell().getMinimized());
		if (!isDisposed())
		{
			redraw();
			update();
		}
	}

	public void setCanRedraw(boolean b)
	{
		synchronized (canRedrawLock)
		{
			canRedraw = b;
		}
	}

	public boolean canRedraw()
	{
		synchronized (canRedrawLock)
		{
			return canRedraw;
		}
	}

	public void setSpeed(int speed)
	{
		this.speed = speed;
		if (canRedraw())
			redrawAndUpdate();
	}

	@Override
	public void endOfTracksEvent()
	{
	}

	@Override
	public void allNotesOffEvent()
	{
	}

	@Override
	public void noteOffEvent(NoteOffEvent noteOff)
	{
	}

	@Override
	public void noteOnEvent(NoteOnEvent noteOn)
	{
		// trackNum indexes trackList, which runSequenceChanged builds in the same order as the
		// sequence's tracks.
		trackList.get(noteOn.trackNum).noteOnEvent(noteOn);
	}

	// SeqTrackEvent
	@Override
	public void sequenceChanged(MySequence sequence)
	{
		runSequenceChanged(sequence);
	}

	// SeqDrawEvent { begin
	@Override
	public void drawSequence(int currentPos)
	{
		if (canRedraw())
		{
			// Converts ticks to pixels; the compound assignment truncates, so at 7.5 ticks per
			// pixel tick 1000 becomes 133.
			currentPos /= tapeScale;
			if (lastCurrentPos != currentPos)
			{
				lastCurrentPos = currentPos;
				setCanRedraw(false);
				redrawAndUpdate();
			}
		}
	}

	@Override
	public void moveSequence(int currentPos)
	{
		// Unlike drawSequence, which drops a frame while a paint is pending, a move pumps UI
		// events until that paint finishes, so it always repaints.
		while (!canRedraw())
			AppWindow.readAndDispatch(getShell());
		setCanRedraw(false);
		redrawAndUpdate();
	}

	// SeqDrawEvent } end

	// paint { begin
	@Override
	protected void paintControl(PaintEvent event)
	{
		GC gc = event.gc;
		if (background != null)
			gc.drawImage(background, 0, 0);
		for (TrackDrawer drawer : trackList)
		{
			drawer.paintControl(event);
		}
		gc.setFont(font);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		gc.drawString(I18n.__("Speed: ") + speed + " %", 10, 10, true);
		// Paint finished; lets the next drawSequence or moveSequence request another one.
		setCanRedraw(true);
	}

	// paint end }
	private void runSequenceChanged(MySequence sequence)
	{
		if (sequence == null)
		{
			return;
		}
		// Rebuilding the drawers drops every queued note-on of the previous sequence.
		trackList.clear();
		MyTrack[] tracks = sequence.getMyTracks();
		for (int i = 0; i < tracks.length; i++)
		{
			trackList.add(new TrackDrawer(tracks[i], i));
		}
		tapeScaleChanged();
		redrawAndUpdate();
	}

	private void tapeScaleChanged()
	{
		// With no sequence, tapeScale keeps its previous value.
		MySequence sequence = pianoSequencer.getSequence();
		if (sequence != null)
			tapeScale = (float) sequence.getResolution()
				/ (float) displayQuarterLength;
	}

	private class TrackDrawer
	{
		private MyTrack track;
		private int trackNum;
		private LinkedList<NoteOnEvent> messageQueue = new LinkedList<NoteOnEvent>();

		public TrackDrawer(MyTrack track, int trackNum)
		{
			this.track = track;
			this.trackNum = trackNum;
		}

		public void noteOnEvent(NoteOnEvent noteOn)
		{
			synchronized (messageQueue)
			{
				messageQueue.add(noteOn);
			}
		}

		public void paintControl(PaintEvent event)
		{
			MySequence sequence = pianoSequencer.getSequence();
			if (!sequence.getTrackVisible(trackNum))
				return;
			GC gc = event.gc;
			gc.setBackground(getTrackColor(trackNum));
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			int currentPos = pianoSequencer.getCurrentPos();
			synchronized (messageQueue)
			{
				// notes already sounding: draw their remaining part from the bottom edge
				for (Iterator<NoteOnEvent> iter = messageQueue.iterator(); iter
					.hasNext();)
				{
					NoteOnEvent noteOn = iter.next();
					// A queued note that starts after the current position, for example after
					// moving backwards, is dropped. The scan below draws it instead.
					if (noteOn.tick > currentPos)
					{
						iter.remove();
						continue;
					}
					// Remaining ticks of the note; for example tick 960, length 480 and position
					// 1200 leave 240 ticks, which is 32 pixels at 7.5 ticks per pixel.
					int length = noteOn.tick + noteOn.length - currentPos;
					if (length > 0)
						drawKeyNote(gc, noteOn.note, 0, (int) (length / tapeScale));
					else
					{
						iter.remove();
					}
				}
			}
			// Number of ticks that fit the visible height; 400 pixels at 7.5 ticks per pixel scans
			// 3000 ticks, one getMessages call per tick.
			int height = (int) (size.y * tapeScale);
			for (int i = 0; i < height; ++i)
			{
				for (EventMessage message : track.getMessages(currentPos + i))
				{
					switch (message.type)
					{
						case NOTE_ON:
							// Converts the tick offset to a pixel offset above the bottom edge.
							int ly = (int) (i / tapeScale);
							NoteOnEvent noteOn = message.getEvent();
							drawKeyNote(gc, noteOn.note, ly, (int) (noteOn.length / tapeScale));
							break;
						default:
							break;
					}
				}
			}
		}

		private void drawKeyNote(GC gc, int note, int ly, int length)
		{
			// ly counts up from the bottom row, so the note rectangle grows upward from y1 by
			// length pixels.
			final int y1 = size.y - ly - 1;
			final int y2 = y1 - length;

			IKeyboardPainter kPainter = KeyboardPainterManager.getCurrentPainter();
			KeyData keyData[] = kPainter.getKeyData();
			// Notes the current painter has no key for are not drawn.
			if (keyData[note] == null)
				return;
			gc.fillRectangle(keyData[note].displayX1, y1, keyData[note].displayX2
				- keyData[note].displayX1 - 2, y2 - y1 + 1);
			gc.drawRectangle(keyData[note].displayX1, y1, keyData[note].displayX2
				- keyData[note].displayX1 - 2, y2 - y1);
		}
	}

	private void createBackground()
	{
		int leftNote = KeyboardPainterManager.getLeftNote(), rigthNote = KeyboardPainterManager
			.getRightNote();
		IKeyboardPainter kPainter = KeyboardPainterManager.getCurrentPainter();
		KeyData keyData[] = kPainter.getKeyData();

		if (background != null)
			background.dispose();
		// An image needs a size of at least one pixel, even while the tape has none.
		background = new Image(getDisplay(), Math.max(size.x, 1), Math.max(size.y, 1));
		GC gc = new GC(background);

		// draw white keys
		gc.setBackground(gray);
		// Gray across the whole keyboard width stands for the white keys; C and black keys are
		// painted over it below.
		gc.fillRectangle(0, 0, KeyboardPainterManager.getWidth(), size.y);
		// draw C keys
		for (int i = leftNote; i <= rigthNote; ++i)
		{
			KeyData key = keyData[i];
			if (key.type == KeyType.C)
			{
				gc.setBackground(blue);
				gc.fillRectangle(key.displayX1, 0, key.displayX2 - key.displayX1,
					size.y);
			}

			// draw black keys
			if (!key.type.isWhiteKey)
			{
				gc.setBackground(darkGray);
				gc.fillRectangle(key.displayX1, 0, key.displayX2 - key.displayX1,
					size.y);
			}

		}

		// draw beat lines, every bar start in black
		gc.setForeground(blue);
		int k = 0;
		// Spacing of the beat lines in pixels; with a denominator of 4 it is one quarter length.
		int q = Math.max(1, displayQuarterLength * 4 / pianoSequencer.getDenumerator());
		// Lines run from the bottom edge upward. k counts them, so every numerator-th line,
		// starting with the bottom one, marks a bar start.
		for (int i = size.y - 1; 0 < i; i -= q, ++k)
		{
			if (k % pianoSequencer.getNumerator() == 0)
			{
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			} else
				gc.setForeground(blue);
			gc.drawLine(0, i, KeyboardPainterManager.getWidth() - 1, i);
		}
		KeyData key = keyData[rigthNote];
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		// Everything right of the last key is filled black.
		gc.fillRectangle(key.displayX3, 0, getSize().x
			- KeyboardPainterManager.getWidth(), getSize().y);
		gc.dispose();
	}
	// createBackground end { }

}
