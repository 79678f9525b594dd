/*
 * Implements every ImageStateListener method as an empty body, so in start modes other than 0 the
 * pipeline can register and call its state node with no counting, state switching or forwarding to
 * ErrorListeners. Event codes passed on by ImageHubPipeline.onEvent are dropped here.
 */
package app.camera.image;

import androidx.annotation.Nullable;

import graph.nodes.NodeServer;
import media.input.image.ImageInput;
import media.output.result.BitmapResult;
import media.output.result.FrameResult;

public class NoOpImageStateListener implements ImageStateListener {

    @Override
    public void onReset() {
    }

    @Override
    public void setServer(NodeServer server) {
    }

    @Override
    public void incrementRefresh() {
    }

    @Override
    public void onEventBegin(String event, int arg) {
    }

    @Override
    public void setListener(@Nullable ImageInput data) {
    }

    @Override
    public void onEventEnd(String event, int arg) {
    }

    @Override
    public void onFrameDataError(ImageInput data, FrameResult out) {
    }

    @Override
    public void onFrameDataWarning(ImageInput data, BitmapResult out) {
    }

    @Override
    public void onFrameDataMessage(ImageInput data, String code, String arg) {
    }

}
