/*
 * Empty marker interface with no methods, so it adds no behaviour.
 */
package app.event;

public interface EventMarker {
}
