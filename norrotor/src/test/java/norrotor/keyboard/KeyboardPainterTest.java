/*
 * Tests the keyboard's note arithmetic and SimpleKeyboardPainter's layout: rounding notes to white
 * keys, counting white keys, the natural and constrained sizes, and where each key lies across the
 * width.
 */
package norrotor.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.graphics.Point;
import org.junit.Test;

public class KeyboardPainterTest {

	@Test
	public void rangesRoundToWhiteKeys() {
		assertEquals(60, KeyboardPainterManager.roundNoteDown(61));
		assertEquals(62, KeyboardPainterManager.roundNoteUp(61));
		assertEquals(64, KeyboardPainterManager.roundNoteUp(64));
		// MIDI notes 21 to 108, the 88 keys of a piano, hold 52 white keys.
		assertEquals(52, KeyboardPainterManager.countWhiteKeys(21, 108));
		assertEquals(KeyType.FSharp, KeyboardPainterManager.getKeyType(66));
	}

	@Test
	public void keysFillTheWidthInNoteOrder() {
		SimpleKeyboardPainter painter = new SimpleKeyboardPainter();
		painter.setKeyRange(21, 108);
		// With no hint the keyboard is 52 white keys of 13 pixels, 676 wide; a width of 520 gives
		// 10 pixels a white key and a height of 65.
		assertEquals(new Point(676, 84), painter.computeSize(-1, -1));
		assertEquals(new Point(520, 65), painter.computeSize(520, 100));
		painter.setKeyboardSize(676, 84);
		KeyData[] keys = painter.getKeyData();
		// The key array is indexed by note number, and notes outside the range have no data.
		assertNull(keys[20]);
		assertNull(keys[109]);
		// The last key ends exactly at the full width.
		assertEquals(676, keys[108].displayX3);
		for (int note = 22; note <= 108; note++)
			assertTrue("note " + note, keys[note - 1].displayX1 < keys[note].displayX1);
		// A black key lies between the white keys beside it.
		assertTrue(keys[61].displayX1 >= keys[60].displayX1 && keys[61].displayX2 <= keys[62].displayX3);
		// Note 60's span from displayX1 to displayX3 is one white key width, 676 / 52 = 13.
		assertEquals(13, keys[60].displayX3 - keys[60].displayX1);
	}

	@Test
	public void aRangeStartingOnAKeyWithABlackLeftNeighbourHasNoCutOut() {
		// Note 62 has a black key to its left, yet as the first key it starts at 0 with no
		// cut-out; 70 pixels over the 7 white keys from 62 to 72 gives each one 10.
		SimpleKeyboardPainter painter = new SimpleKeyboardPainter();
		painter.setKeyRange(62, 72);
		painter.setKeyboardSize(70, 45);
		KeyData d = painter.getKeyData()[62];
		assertEquals(0, d.displayX);
		assertEquals(0, d.displayX1);
		assertEquals(10, painter.getKeyData()[64].displayX3 - painter.getKeyData()[64].displayX);
	}
}
