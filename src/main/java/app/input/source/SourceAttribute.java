/*
 * A marker interface with no members; its values are stored in maps keyed by class.
 */
package app.input.source;

public interface SourceAttribute {
}
