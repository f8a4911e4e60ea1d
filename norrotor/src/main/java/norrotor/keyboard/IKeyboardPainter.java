package norrotor.keyboard;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Interface of an object which is able to draw a keyboard onto a context GC.
 */
public interface IKeyboardPainter {
	void setKeyRange(int leftNote, int rightNote);
	void setKeyboardSize(int width, int height);
	KeyData[] getKeyData();
	
	/**
	 * A hint of -1 leaves that dimension to be derived from the other.
	 */
	Point computeSize(int wHint, int hHint);
	
	void drawWhiteKey(GC gc, Color keyColor, KeyData keyData);
	void drawBlackKey(GC gc, Color keyColor, KeyData keyData);
}
