package meridian.util;

/**
 * Turns digests into identifiers.
 */
public final class IdentifierUtil {

	private IdentifierUtil() {
	}

	/** The bytes as lower-case hex. */
	public static String getIdentifier(byte[] hash) {
		StringBuilder builder = new StringBuilder();
		for (byte b : hash) {
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}
}
