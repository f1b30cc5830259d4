package unnamed;

/** Holds two flags set when the client starts; nothing reads them yet. */
public final class PlaceholderUtil {
	static boolean first;
	static boolean second;

	public static void setFlags(boolean a, boolean b) {
		first = a;
		second = b;
	}
}
