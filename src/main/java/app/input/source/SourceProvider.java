/*
 * Supplies an input source together with the type key it is registered under.
 */
package app.input.source;

public interface SourceProvider {
    InputSource getSource();
    String getType();
}
