/*
 * Declares a single abort operation, which both async invokers implement to stop their pending
 * call.
 */
package app.layout;

public interface Abortable {
    void abort();
}
