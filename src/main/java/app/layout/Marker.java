/*
 * Declares no members, so implementing it only tags a type.
 */
package app.layout;

public interface Marker {
}
