/*
 * Exposes start and end times as two long getters.
 */
package app.layout;

public interface TimeRange {
   long getStartTime();

   long getEndTime();
}
