package norrotor.widgets.piano;

import norrotor.keyboard.IKeyboardPainter;
import norrotor.keyboard.KeyData;
import norrotor.keyboard.KeyboardPainterManager;
import norrotor.midi.event.NoteMessageEvent;
import norrotor.midi.event.NoteOffEvent;
import norrotor.midi.event.NoteOnEvent;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This control shows piano keyboard and display notes.
 * 
 * Note that for Windows user, to enable DOUBLE-BUFFERING feature, must specify SWT.NO_BACKGROUND and SWT.DOUBLE_BUFFERED
 * directly.
 * 
 *
 */
public class PianoKeyboard extends PianoAbstract {
	private Image background;
	private Color gray;
	private Color red;
	private Color white;
	private Color darkWhite;
	private Color black;
	private int pianoHeight;
	
	private boolean needUpdate = false;		// indicate that need update or not
	/**
	 * A distinct object used only as the monitor for needUpdate.
	 */
	private Boolean needUpdateLock = new Boolean(true);
	
	private HashMap<Integer, NoteMessageEvent> noteEventMap = new HashMap<Integer, NoteMessageEvent>();
	private HashMap<Integer, RawNote> rawNoteMap = new HashMap<Integer, RawNote>();
	
	/**
	 * Newest tick drawn per MIDI note 0..127, reset to -1 at each paint.
	 */
	private int[] weight = new int[128];

	public PianoKeyboard(Composite parent, int style) {
		super(parent, style | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS | SWT.NO_MERGE_PAINTS);
		
		gray = new Color(getDisplay(), 100, 100, 100);
		red = new Color(getDisplay(), 200, 0, 0);
		white = new Color(getDisplay(), 255, 255, 255);
		darkWhite = new Color(getDisplay(), 210, 210, 210);
		black = new Color(getDisplay(), 0, 0, 0);
		
		// Added after the superclass listener, so it runs after the keyboard size was updated and
		// computeSize sees the new size.
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				// resize event, need to create background
				Point size = PianoKeyboard.this.computeSize(getSize().x, getSize().y, false);
				pianoHeight = size.y;
				createBackground();
			}
		});
	}
	
	public void dispose() {
		gray.dispose();
		red.dispose();
		white.dispose();
		darkWhite.dispose();
		black.dispose();
		if (background != null)
			background.dispose();
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		IKeyboardPainter kPainter = KeyboardPainterManager.getCurrentPainter();
		return kPainter.computeSize(wHint, hHint);
	}
	
	/**
	 * Set the note on
	 * @param noteOnEvent
	 */
	public void setNoteOn(NoteOnEvent noteOnEvent) {
		this.setNeedUpdate(true);
		synchronized (noteEventMap) {
			noteEventMap.put(this.calculateHash(noteOnEvent), noteOnEvent);	
		}	
	}
	
	/**
	 * Set the note off
	 * @param noteOffEvent
	 */
	public void setNoteOff(NoteOffEvent noteOffEvent) {
		this.setNeedUpdate(true);
		synchronized (noteEventMap) {
			noteEventMap.remove(calculateHash(noteOffEvent));
		}	
	}
	
	/**
	 * Check if a note is on
	 * @param note note no.
	 * @return true if the note is on, otherwise false
	 */
	public boolean isRawNoteOn(int note) {
		return this.isRawNoteOn(note, -1);
	}
	
	/**
	 * Check if a note is on
	 * @param note note no.
	 * @param trackNum track no.
	 * @return true if the note is on, otherwise false
	 */
	public boolean isRawNoteOn(int note, int trackNum) {
		synchronized (rawNoteMap) {
			return rawNoteMap.containsKey(calculateHash(note, trackNum));
		}	
	}
	
	/**
	 * Set raw note on
	 * @param note note no.
	 */
	public void setRawNoteOn(int note) {
		this.setRawNoteOn(note, -1);
	}
	
	/**
	 * Set raw note on
	 * @param note note no.
	 * @param trackNum track no.
	 */
	public void setRawNoteOn(int note, int trackNum) {
		this.setNeedUpdate(true);
		synchronized (rawNoteMap) {
			rawNoteMap.put(calculateHash(note, trackNum), new RawNote(note, trackNum));
		}	
	}
	
	/**
	 * Turn off a raw note
	 * @param note note no.
	 */
	public void setRawNoteOff(int note) {
		this.setRawNoteOff(note, -1);
	}
	
	/**
	 * Turn off a raw note
	 * @param note note no.
	 * @param trackNum track no.
	 */
	public void setRawNoteOff(int note, int trackNum) {
		this.setNeedUpdate(true);
		synchronized (rawNoteMap) {
			rawNoteMap.remove(calculateHash(note, trackNum));
		}	
	}
	
	/**
	 * Turn all notes off
	 */
	public void setAllNotesOff() {
		// Only note events are cleared; raw notes stay lit.
		synchronized (noteEventMap) {
			noteEventMap.clear();
		}	
		this.redrawAndUpdate();
	}
	
	/**
	 * Update the screen if it needs updates.
	 */
	public void checkAndUpdate() {
		if(!isDisposed() && this.needUpdate()) {
			setNeedUpdate(false);

			this.redraw();
			// update() makes the queued paint run now instead of waiting for the event loop.
			this.update();
		}
	}
	
	/**
	 * Update the screen
	 */
	public void redrawAndUpdate() {
		if(!isDisposed()) {
			setNeedUpdate(false);

			this.redraw();
			this.update();
		}
		
	}
	
	/**
	 * Justify if the screen needs to be updated.
	 * @return
	 */
	public boolean needUpdate() {
		synchronized(this.needUpdateLock){
			return this.needUpdate;
		}
		
	}
	
	/**
	 * Set whether the screen needs to be updated.
	 * @param needUpdate true if need update, otherwise false.
	 */
	public void setNeedUpdate(boolean needUpdate) {
		synchronized(this.needUpdateLock){
			this.needUpdate = needUpdate;
		}
		
	}
	
	/* (non-Javadoc)
	 * @see norrotor.widgets.common.BasicControl#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	protected void paintControl(PaintEvent e) {
		// Any paint clears the flag, so checkAndUpdate does not repaint again for changes this
		// paint shows.
		this.setNeedUpdate(false);
		
		GC gc = e.gc;
		int leftNote = KeyboardPainterManager.getLeftNote();
		int rightNote = KeyboardPainterManager.getRightNote();
		if (background != null)
			gc.drawImage(background, 0, 0);
		
		IKeyboardPainter kPainter = KeyboardPainterManager.getCurrentPainter();
		KeyData[] keyData = kPainter.getKeyData();
		
		// for each key, only the latest visible note event is drawn
		Arrays.fill(weight, -1);
		synchronized (noteEventMap) {
			for (NoteMessageEvent event : noteEventMap.values()) {
				if(event.isVisible() && event.note >= leftNote && event.note <= rightNote) {
					KeyData key = keyData[event.note];				
					// Map order is arbitrary. The strict comparison draws a note only when its
					// tick is newer than any drawn so far, so the newest ends on top and an equal
					// tick is skipped.
					if(weight[event.note] < event.tick) {
						weight[event.note] = event.tick;						
						drawKey(gc, key, getTrackColor(event.trackNum));
						// Drawing the key covers the marker block on note 60, so it is repainted.
						if(event.note == 60) 
							drawBlock(gc, key);
					}
				}
			}
		}		
		
		synchronized (rawNoteMap) {
			// Raw notes are drawn after note events, so they cover them on the same key.
			for (RawNote event : rawNoteMap.values()) {
				if(event.note >= leftNote && event.note <= rightNote) {
					KeyData key = keyData[event.note];
					drawKey(gc, key, getTrackColor(event.trackNum));
					if(event.note == 60) 
						drawBlock(gc, key);
				}
			}
		}		
	}
	
	/**
	 * Transfer the note event into hash code
	 * @param noteMessageEvent
	 * @return
	 */
	private int calculateHash(NoteMessageEvent noteMessageEvent) {
		// Same layout as calculateHash(int, int), so one note-on per note and track is kept: a
		// repeat replaces it, and any matching note-off removes it.
		return ((noteMessageEvent.note & 0xFFFF) << 16) + (noteMessageEvent.trackNum & 0xFFFF);
	}
	
	/**
	 * Transfer to note number and track number into a hash code
	 * @param note note no.
	 * @param trackNum track no.
	 * @return hash code
	 */
	private int calculateHash(int note, int trackNum) {
		// Note goes in the high 16 bits and track in the low 16. Track -1 masks to 0xFFFF, so the
		// no-track key differs from track 0. Note 60, track 2 gives 60*65536+2 = 3932162.
		return ((note & 0xFFFF) << 16) + (trackNum & 0xFFFF);
	}
	
	private void drawBlock(GC gc, KeyData keyData) {
		// Block is half the key width, centered, with its bottom one block above the piano's
		// bottom. Width 20 gives a 10 px block at x+5, y = pianoHeight-20.
		int whiteKeyWidth = keyData.displayX3 - keyData.displayX;
		int blockWidth = (int) (whiteKeyWidth * 0.5);
		gc.setBackground(darkWhite);
		gc.fillRectangle(keyData.displayX + (whiteKeyWidth - blockWidth) / 2, pianoHeight - blockWidth * 2, blockWidth, blockWidth);
	}
	
	private void createBackground() {
		Point size = getSize();
		int leftNote = KeyboardPainterManager.getLeftNote();
		int rightNote = KeyboardPainterManager.getRightNote();
		IKeyboardPainter kPainter = KeyboardPainterManager.getCurrentPainter();
		KeyData[] keyData = kPainter.getKeyData();
		
		if (background != null)
			background.dispose();
		background = new Image(getDisplay(), size.x, size.y);
		GC gc = new GC(background);
		gc.setBackground(gray);
		gc.fillRectangle(0, 0, size.x, size.y);
		gc.setBackground(red);
		gc.fillRectangle(0, 0, KeyboardPainterManager.getWidth(), getRedHeight());
		for (int i = leftNote; i <= rightNote; i++) {
			KeyData key = keyData[i];
			if (key.type.isWhiteKey) {
				// White keys are clipped below the red strip so they do not paint over it. Black
				// keys are not clipped.
				gc.setClipping(0, getRedHeight(), KeyboardPainterManager.getWidth(), KeyboardPainterManager.getHeight());
				kPainter.drawWhiteKey(gc, white, key);
				gc.setClipping((Rectangle) null);
			} else
				kPainter.drawBlackKey(gc, black, key);
			
			if(i == 60) 
				drawBlock(gc, key);			
		}
		// Fills black from the right edge of the last key to the control's right edge.
		KeyData key = keyData[rightNote];
		gc.setBackground(black);
		int whiteKeyWidth = key.displayX3 - key.displayX;
		gc.fillRectangle(key.displayX + whiteKeyWidth, 0, this.getSize().x - KeyboardPainterManager.getWidth(), 
						this.getSize().y);
		gc.dispose();
	}
	
	private void drawKey(GC gc, KeyData keyData, Color color) {		
		IKeyboardPainter kPainter = KeyboardPainterManager.getCurrentPainter();
		if (keyData.type.isWhiteKey) {
			gc.setClipping(0, getRedHeight(), KeyboardPainterManager.getWidth(), KeyboardPainterManager.getHeight());
			kPainter.drawWhiteKey(gc, color, keyData);
			gc.setClipping((Rectangle) null);
		} else
			kPainter.drawBlackKey(gc, color, keyData);	
	}
	
	private int getRedHeight() {
		// 2% of pianoHeight, at least 2 px: 80 gives 1, raised to 2; 200 gives 4.
		int h = (int) (pianoHeight * 0.02);
		if (h < 2)
			return 2;
		else
			return h;
	}
	
	/**
	 * note description
	 *
	 */
	private class RawNote {
		public final int note;
		public final int trackNum;
		
		public RawNote(int note, int trackNum) {
			this.note = note;
			this.trackNum = trackNum;
		}
	}
	
}
