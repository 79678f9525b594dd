/*
 * Shared types for rendering requests: an immutable-style render configuration built from a
 * builder, and the listener, callback and observer interfaces through which drawn textures or
 * bitmaps and frame notices are passed back.
 */
package render.engine.frame;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import camera.params.AspectRatioOption;
import g.p.g.p.t.buffer.TextureParams;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.Framebuffer;

public abstract class RenderContract {
    /**
     * Fields are public and can still be written after construction, although the constructor
     * takes every value from the builder.
     */
    public static class RenderConfig {

        public boolean cacheEnabled;
        // 是否进行水平翻转
        public boolean mirror;
        // 是否进行垂直翻转
        public boolean flip;
        public boolean textureEnabled;
        public boolean drawEnabled;
        public boolean filterEnabled;
        public int rotation;
        public int width;
        public int height;

        /**
         * Values are read through the builder's static getters; all are primitives, so later
         * builder changes do not reach a config already built.
         */
        public RenderConfig(RenderConfigBuilder builder) {
            this.mirror = RenderConfigBuilder.getMirror(builder);
            this.cacheEnabled = RenderConfigBuilder.getCacheEnabled(builder);
            this.flip = RenderConfigBuilder.getFlip(builder);
            this.textureEnabled = RenderConfigBuilder.getTextureEnabled(builder);
            this.drawEnabled = RenderConfigBuilder.getDrawEnabled(builder);
            this.filterEnabled = RenderConfigBuilder.getFilterEnabled(builder);
            this.rotation = RenderConfigBuilder.getRotation(builder);
            this.width = RenderConfigBuilder.getWidth(builder);
            this.height = RenderConfigBuilder.getHeight(builder);
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public int getRotation() {
            return this.rotation;
        }

        public boolean isCacheEnabled() {
            return this.cacheEnabled;
        }

        public boolean isMirror() {
            return this.mirror;
        }

        public boolean isFilterEnabled() {
            return this.filterEnabled;
        }

        public boolean isTextureEnabled() {
            return this.textureEnabled;
        }

        public boolean isDrawEnabled() {
            return this.drawEnabled;
        }

        public boolean isFlip() {
            return this.flip;
        }

        public static class RenderConfigBuilder {

            /**
             * Defaults: cache and texture enabled, height -1, every other flag false and the
             * remaining ints 0.
             */
            public boolean cacheEnabled = true;
            public boolean mirror;
            public boolean flip;
            public boolean drawEnabled;
            public boolean filterEnabled;
            public int width;
            public boolean textureEnabled = true;
            public int height = -1;
            public int rotation;

            public RenderConfigBuilder() {
            }

            /**
             * Only cache, mirror and flip have chained setters; the other fields keep their
             * defaults unless set directly on the public builder fields.
             */
            public RenderConfigBuilder setCacheEnabled(boolean cacheEnabled) {
                this.cacheEnabled = cacheEnabled;
                return this;
            }

            public RenderConfigBuilder setMirror(boolean mirror) {
                this.mirror = mirror;
                return this;
            }

            public RenderConfigBuilder setFlip(boolean flip) {
                this.flip = flip;
                return this;
            }

            public static boolean getMirror(RenderConfigBuilder builder) {
                return builder.mirror;
            }

            public static boolean getCacheEnabled(RenderConfigBuilder builder) {
                return builder.cacheEnabled;
            }

            public static boolean getFlip(RenderConfigBuilder builder) {
                return builder.flip;
            }

            public static boolean getTextureEnabled(RenderConfigBuilder builder) {
                return builder.textureEnabled;
            }

            public static boolean getDrawEnabled(RenderConfigBuilder builder) {
                return builder.drawEnabled;
            }

            public static boolean getFilterEnabled(RenderConfigBuilder builder) {
                return builder.filterEnabled;
            }

            public static int getRotation(RenderConfigBuilder builder) {
                return builder.rotation;
            }

            public static int getWidth(RenderConfigBuilder builder) {
                return builder.width;
            }

            public static int getHeight(RenderConfigBuilder builder) {
                return builder.height;
            }

            public RenderConfig build() {
                // Each call yields a new config, so one builder can produce several configs.
                return new RenderConfig(this);
            }
        }
    }

    /**
     * CameraRenderer.drawFrame stores two of these, one for bitmap and one for texture output, in
     * the capture snapshot.
     */
    public interface DrawListener {
        void onDrawTexture(Framebuffer framebuffer, Object frameTag, ByteImage imageState, ByteFrame frame, int rotation, boolean isMirrorReversed, AspectRatioOption clipRatioOption);

        void onDrawBitmap(Bitmap bitmap, Object frameTag, ByteImage imageState, ByteFrame frame, int rotation, boolean isMirrorReversed, AspectRatioOption clipRatioOption);

        boolean isEnabled();
    }

    /**
     * Every callback has an empty default body, so a subclass overrides only the start or end
     * events it needs.
     */
    public static abstract class ResultCallback {
        public void onTextureStart(@Nullable Framebuffer framebuffer, @Nullable TextureParams params) {
        }

        public void onBitmapStart(@Nullable Bitmap bitmap, @Nullable TextureParams params) {
        }

        public void onTextureEnd(@Nullable Framebuffer framebuffer, @Nullable TextureParams params) {
        }

        public void onBitmapEnd(@Nullable Bitmap bitmap, @Nullable TextureParams params) {
        }
    }

    /**
     * Frame notice paired with an availability check.
     */
    public interface FrameObserver {
        void onFrame();

        boolean isAvailable();
    }
}
