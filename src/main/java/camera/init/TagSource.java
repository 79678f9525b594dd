/*
 * Abstract base whose subclasses supply a text label through getLabel.
 */
package camera.init;

public abstract class TagSource {

    public abstract String getLabel();
}
