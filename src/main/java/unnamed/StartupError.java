/*
 * Declares an Error subtype with no fields or methods of its own.
 */
package unnamed;

public final class StartupError extends Error {
}
