/*
 * Unchecked Error subclass that only passes its reason message to Error.
 */
package unnamed;

public final class AppError extends Error {
	public AppError(String reason) {
		super(reason);
	}
}
