/*
 * Empty marker type for the sticker object passed to listener callbacks.
 */
package app.layer.model;

public interface LayerObject {
}
