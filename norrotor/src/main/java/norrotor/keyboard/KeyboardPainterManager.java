package norrotor.keyboard;

import org.eclipse.swt.graphics.Point;

/**
 * This keeps one instance of IKeyboardPainter to enable all other classes
 * to use the same painter. Moreover, the keyboard painter will make caching
 * and computational heavy operations only once.
 */
public class KeyboardPainterManager {
	/**
	 * Defaults span the 88 piano keys, MIDI 21 to 108; both are white, so rounding keeps them.
	 */
	private static int leftNote      = roundNoteDown(21);
	private static int rightNote     = roundNoteUp  (108);
	private static int width         = 676;
	private static int height        = 84;
	
	private static IKeyboardPainter currentPainter;
	
	public static IKeyboardPainter getCurrentPainter() {
		if (currentPainter == null) {
			// The range must be set before the size, since computeSize counts white keys in the
			// current range.
			currentPainter = new SimpleKeyboardPainter();
			setKeyRange  (leftNote , rightNote);
			setKeyboardSize(width, height);
		}
		return currentPainter;
	}
	
	public static void setKeyRange(int leftNote, int rightNote) {
		KeyboardPainterManager.leftNote           = roundNoteDown(leftNote);
		KeyboardPainterManager.rightNote          = roundNoteUp  (rightNote);
		
		if (currentPainter != null) {
			currentPainter.setKeyRange(KeyboardPainterManager.leftNote, KeyboardPainterManager.rightNote);
			// The white key count changes with the range, so the size is refitted.
			setKeyboardSize(width, height);
		}
	}
	
	public static void setKeyboardSize(int width, int height) {
		if (currentPainter != null) {
			// The stored size is the painter's fitted one, e.g. width 676 over 52 white keys gives
			// 13 per key and height 84.
			Point size = currentPainter.computeSize(width, height);
			width = size.x;
			height = size.y;
		}
		
		KeyboardPainterManager.width = width;
		KeyboardPainterManager.height = height;
		
		if (currentPainter != null) {
			currentPainter.setKeyboardSize(width, height);
		}
	}
	
	public static int getLeftNote() {
		return leftNote;
	}

	public static int getRightNote() {
		return rightNote;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}
	
	/**
	 * Rounds note down to nearest white one.
	 */
	public static int roundNoteDown(int note) {
		// Remainders 1, 3, 6, 8 and 10 are black keys. Negative notes have negative remainders and
		// come back unchanged.
		switch(note % 12) {
		case 1: return note - 1;
		case 3: return note - 1;
		case 6: return note - 1;
		case 8: return note - 1;
		case 10: return note - 1;
		default: return note;
		}
	}
	/**
	 * Rounds note up to nearest white one.
	 */
	public static int roundNoteUp(int note) {
		switch(note % 12) {
		case 1: return note + 1;
		case 3: return note + 1;
		case 6: return note + 1;
		case 8: return note + 1;
		case 10: return note + 1;
		default: return note;
		}
	}
	
	public static int countWhiteKeys(int leftNote, int rightNote) {
		int whiteKeyCount = 0;
		
		// Both ends inclusive; gives 0 when leftNote exceeds rightNote.
		for (int i = leftNote; i <= rightNote; i++) {
			KeyType type = getKeyType(i);
			if (type.isWhiteKey) whiteKeyCount++;
		}
		
		return whiteKeyCount;
	}
	
	/**
	 * Computes type of the key from the specified note. If there is no such
	 * simle relation (e.g. C -> 0, CSharp -> 1, D -> 2, ...), it would 
	 * return wrong results. 
	 */
	public static KeyType getKeyType(int note) {
		// A negative note gives a negative index and throws.
		return KeyType.values()[note % 12];
	}
}
