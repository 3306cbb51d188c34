// Stand-in for an obfuscated runtime library error, which no registry serves.
package a;

public final class b extends Error {
	public b(String message) {
		super(message);
	}
}
