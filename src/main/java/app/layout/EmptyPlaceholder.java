/*
 * Declares an empty final class with no members or behavior.
 */
package app.layout;

public final class EmptyPlaceholder {
}
