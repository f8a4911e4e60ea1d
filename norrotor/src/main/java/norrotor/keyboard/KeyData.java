package norrotor.keyboard;

/**
 * Contains all needed informations about a piano key:
 * <ul>
 * <li>displayX - the border between black and white key at this points</li>
 * <li>displayX1 - the beginning - the left end of key</li>
 * <li>displayX2 - the end between this and next key</li>
 * <li>displayX3 - the end of the key</li>
 * <li>note - the MIDI note number</li>
 * </ul>
 */
public class KeyData {
	/**
	 * Pixel offsets from the keyboard's left edge.
	 */
	public final int displayX;
	public final int displayX1;
	public final int displayX2;
	public final int displayX3;
	
	public final KeyType type;
	
	public final int note;
	
	/**
	 * Values are stored as given; their order is not checked.
	 */
	public KeyData(int displayX, int displayX1, int displayX2, int displayX3,
			KeyType type, int note) {
		this.displayX = displayX;
		this.displayX1 = displayX1;
		this.displayX2 = displayX2;
		this.displayX3 = displayX3;
		this.type = type;
		this.note = note;
	}
}
