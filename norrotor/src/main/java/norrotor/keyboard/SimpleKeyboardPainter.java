/*
 * Computes and draws the layout of a piano keyboard with SWT. Each change of key range or size
 * rebuilds a 128-entry table of key edges indexed by MIDI note; getKeyData returns that table and
 * the draw methods read from it. The table is built by stepping a four-edge vector from note 0,
 * then shifting it so the first shown key starts at x=0. A white key is painted as a narrow top
 * strip between its black neighbours plus a full-width strip below the black keys.
 */
package norrotor.keyboard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class SimpleKeyboardPainter implements IKeyboardPainter {
	private KeyData[] keyData = new KeyData[0];
	private int leftNote;
	private int rightNote;
	private int width, height;
	private float whiteKeyWidth;
	private float blackKeyWidth;

	public void setKeyRange(int leftNote, int rightNote) {
		this.leftNote           = leftNote;
		this.rightNote          = rightNote;
		
		initializeKeyData();
	}
	
	public void setKeyboardSize(int width, int height) {
		this.width = width;
		this.height = height;
		
		initializeKeyData();
	}

	public Point computeSize(int wHint, int hHint) {
		int keyCount = KeyboardPainterManager.countWhiteKeys(leftNote, rightNote);
		
		// With both hints unset, each white key gets 13 px and the height is 84, so 52 white keys
		// give 676x84. Otherwise the height is 6.5 key widths, and a given width takes priority
		// over a given height.
		if ((wHint == SWT.DEFAULT) && (hHint == SWT.DEFAULT)) {
			wHint = 13 * keyCount;
			hHint = 84;
		}
		else if (wHint == SWT.DEFAULT) {
			int keyWidth = (int) (hHint / 6.5);
			wHint = keyWidth * keyCount;
		}
		else {
			int keyWidth = wHint / keyCount;
			hHint = (int) (keyWidth * 6.5);
		}
		
		return new Point(wHint, hHint);
	}

	public KeyData[] getKeyData() {
		synchronized(keyData) {
			return keyData;
		}
	}
	
	public void drawBlackKey(GC gc, Color keyColor, KeyData keyData) {
		gc.setBackground(keyColor);
		gc.fillRectangle(keyData.displayX1, 0, 
				  keyData.displayX2 - keyData.displayX1 - 1,
				  getBlackKeyHeight());
	}

	public void drawWhiteKey(GC gc, Color keyColor, KeyData keyData) {
		gc.setBackground(keyColor);
		gc.fillRectangle(keyData.displayX1, 0, 
				  keyData.displayX2 - keyData.displayX1 - 1,
				  height);
		
		gc.fillRectangle(keyData.displayX, getBlackKeyHeight() + 1, 
				  keyData.displayX3 - keyData.displayX - 1,
				  height - getBlackKeyHeight() - 1);
	}
	
	private float getWhiteKeyWidth() {
		return (float) width / KeyboardPainterManager.countWhiteKeys(leftNote, rightNote);
	}
	
	private float getBlackKeyWidth() {
		return getWhiteKeyWidth() * 3 / 5;
	}
	
	private int getBlackKeyHeight() {
		return (int) (height * 0.6);
	}
	
	/**
	 * For a white key, a and d are its outer edges and b and c bound the part of its top not
	 * covered by black keys; for a black key, b and c are its own edges.
	 */
	private final class Vector4f {
		public float a;
		public float b;
		public float c;
		public float d;
		
		public void set(float a, float b, float c, float d) {
			this.a = a;
			this.b = b;
			this.c = c;
			this.d = d;
		}
		
		public float getMax() {
			float q = a > b ? a : b;
			float w = c > d ? c : d;
			
			return q > w ? q : w;
		}
		
		public void add(float x) {
			a += x;
			b += x;
			c += x;
			d += x;
		}
		
		@Override
		public String toString() {
			return new StringBuilder("Vector4 = [")
				.append(a).append(", ")
				.append(b).append(", ")
				.append(c).append(", ")
				.append(d).append("]")
				.toString();
		}
	}
	
	private KeyData newKeyData(Vector4f v, KeyType keyType, int note) {
		return new KeyData((int) v.a, (int) v.b, (int) v.c, (int) v.d, keyType, note);
	}
	
	private void initializeKeyData() {
		KeyData[] newKeyData = new KeyData[128];
		
		whiteKeyWidth = getWhiteKeyWidth();
		blackKeyWidth = getBlackKeyWidth();
		
		int leftNote  = this.leftNote;
		KeyType keyType = KeyboardPainterManager.getKeyType(leftNote);
		
		float lFix = 0;
		
		switch (keyType) {
		case D:
		case E:
		case G:
		case A:
		case H:
			leftNote++;
			lFix = whiteKeyWidth;
		}
		
		Vector4f v = new Vector4f();
		// Stepping from note 0, starting one white key left of zero, keeps the octave pattern
		// aligned. The shift then puts the right edge of the key just before leftNote at lFix.
		v.set(-whiteKeyWidth, -blackKeyWidth, 0, 0);
		
		for (int i = 0; i < leftNote; i++) {
			computeNextVector(v, i);
		}
		
		float max;
		max = v.getMax();
		v.add(lFix - max);
		// The skipped first white key starts its top strip at its left edge, because no black key
		// is shown to its left.
		if (this.leftNote != leftNote) {
			newKeyData[this.leftNote] = new KeyData(
				(int) v.a, (int) v.a, (int) v.c, (int) v.d, keyType, this.leftNote
			);
		}
		
		for (int i = leftNote; i <= rightNote; i++) {
			computeNextVector(v, i);
			keyType = KeyboardPainterManager.getKeyType(i);
			newKeyData[i] = newKeyData(v, keyType, i);
			
			// The last key is stretched to the full width; for example, a C at note 108 also
			// covers the gap kept for C sharp and any rounding loss.
			if (i == rightNote) {
				newKeyData[i] = new KeyData(
					newKeyData[i].displayX, newKeyData[i].displayX1, width, width, keyType, i 
				);
			}
		}

		synchronized(this.keyData) {
			this.keyData = newKeyData;
		}
	}
	
	private void computeNextVector(Vector4f v, int nextNote) {
		// These are the shares of a black key's width that overlap each neighbouring white key: C
		// sharp takes 11/16 from C and 5/16 from D, while G sharp is centred.
		float a = 5f/16, b = 11f/16;
		
		KeyType keyType = KeyboardPainterManager.getKeyType(nextNote);
		if (keyType.isWhiteKey) {
			v.a = v.d;
			v.d += whiteKeyWidth;
			
			switch (keyType) {
			case C:
			case F:
				v.b = v.a + blackKeyWidth * a;
				v.c = v.d - blackKeyWidth * b;
				break;
			case D:
				v.b = v.a + blackKeyWidth * a;
				v.c = v.d - blackKeyWidth * a;
				break;
			case E:
			case H:
				v.b = v.a + blackKeyWidth * b;
				v.c = v.d - blackKeyWidth * a;
				break;
			case G:
				v.b = v.a + blackKeyWidth * a;
				v.c = v.d - blackKeyWidth/2;
				break;
			case A:
				v.b = v.a + blackKeyWidth/2;
				v.c = v.d - blackKeyWidth * a;
				break;
			}
		}
		else {
			v.b = v.c;
			v.c += blackKeyWidth;
		}
		
		switch (keyType) {
		case C:
		case F:
			v.b = v.a;
			break;
		case E:
		case H:
			v.c = v.d;
			break;
		}
	}
}
