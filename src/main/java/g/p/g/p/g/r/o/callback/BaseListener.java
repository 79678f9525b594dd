/*
 * Marker interface adding nothing beyond CameraFeature, which itself extends Node.
 */
package g.p.g.p.g.r.o.callback;

public interface BaseListener extends CameraFeature {
}
