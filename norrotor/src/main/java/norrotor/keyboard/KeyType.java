package norrotor.keyboard;

/**
 * Represents a type of a key in octave
 */
public enum KeyType {
	/**
	 * Declaration order must match note % 12, with C at 0; getKeyType indexes by it.
	 */
	C(true),
	CSharp(false),
	D(true),
	DSharp(false),
	E(true),
	F(true),
	FSharp(false),
	G(true),
	GSharp(false),
	A(true),
	ASharp(false),
	H(true);
	
	public final boolean isWhiteKey;
	KeyType(boolean isWhiteKey) {
		this.isWhiteKey = isWhiteKey;
	}
}
