/*
 * Loads remote images into views with Glide and supplies two bitmap helpers for those loads: a
 * stack blur and a builder for circular, outlined drawables. loadAvatar and loadBlurredAvatar
 * fetch a bitmap sized to the view's layout params. loadBlurredAvatar first blurs it through
 * BlurTransformation, and both then wrap it with createCircleDrawable before setting it on the
 * view, falling back to the default head drawable on error. The other loaders hand URLs to Glide
 * with little or no post-processing.
 */
package app.account.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.renvozo.library.account.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.base.util.view.display.DensityUtils;

import java.lang.reflect.Array;
import java.security.MessageDigest;

public class AvatarLoader {

    /**
     * Glide transformation that runs blurBitmap with a fixed radius on each decoded bitmap.
     */
    public static class BlurTransformation extends BitmapTransformation {
        @Override
        protected Bitmap transform(@NonNull BitmapPool bitmapPool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
            // Blurs a mutable copy with radius 15, ignoring outWidth, outHeight and the pool.
            return AvatarLoader.blurBitmap(bitmap, 15, false);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // This fixed string is the transformation's part of Glide's cache key; because the
            // radius never varies, one constant identifies all of its outputs.
            messageDigest.update("icon_blur".getBytes());
        }
    }

    /**
     * Builds a square bitmap one stroke wider than the shorter side, centres the source in it,
     * strokes a light grey circle over it and returns it as a circular drawable. Example: a 100x80
     * bitmap with a 3px stroke gives size 83 and draw offsets (83-100)>>1 = -9 and (83-80)>>1 = 1,
     * so the wider side is cropped evenly on both ends.
     */
    public static Drawable createCircleDrawable(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The stroke is 1dp converted to pixels, so its pixel width depends on screen density.
        int strokeWidth = DensityUtils.dpToPx(1.0f);
        int size = Math.min(width, height) + strokeWidth;
        Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawBitmap(bitmap, (size - width) >> 1, (size - height) >> 1, (Paint) null);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#E8E8E8"));
        // The radius is half the side and the stroke is centred on that circle, so only the inner
        // half of the stroke falls inside the bitmap.
        canvas.drawCircle(canvas.getWidth() >> 1, canvas.getWidth() >> 1, size >> 1, paint);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), circleBitmap);
        // 17 is Gravity.CENTER.
        drawable.setGravity(17);
        drawable.setCircular(true);
        return drawable;
    }

    // Stack blur: a horizontal pass into the channel arrays, then a vertical pass back into the pixels.
    public static Bitmap blurBitmap(Bitmap bitmap, int radius, boolean reuseBitmap) {
        // With reuseBitmap false, a mutable copy in the same config is blurred and the input is
        // left untouched; with true, the input itself is overwritten and so must be mutable. The
        // copy is made before the radius check, and a radius below 1 returns null instead of a
        // bitmap.
        Bitmap copy = reuseBitmap ? bitmap : bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int[] pixels = new int[width * height];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        // div is the window width; each pixel in the window weighs radius+1 minus its distance
        // from the centre.
        int div = (radius * 2) + 1;
        int[] reds = new int[width * height];
        int[] greens = new int[reds.length];
        int[] blues = new int[reds.length];
        int[] edgeOffsets = new int[Math.max(width, height)];
        int halfDiv = (div + 1) >> 1;
        // halfDiv equals radius+1, so divSum is the total of all weights, and divTable turns a
        // weighted channel sum straight into its average. With radius 15, div is 31 and divSum is
        // 256, and the largest possible sum, 255*256, still falls inside the 65536-entry table.
        int divSum = halfDiv * halfDiv;
        int[] divTable = new int[divSum * 256];
        for (int i = 0; i < divSum * 256; i++) {
            divTable[i] = i / divSum;
        }
        // Ring buffer of div RGB triples holding the pixels currently in the window; stackPointer
        // marks its centre slot.
        int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, div, 3);
        int radiusPlusOne = radius + 1;
        int yi = 0;
        int yw = 0;
        for (int y = 0; y < height; y++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            // Primes the window for one row. Positions left of the row start clamp to its first
            // pixel. The centre and the left half feed the out sums, and the right half feeds the
            // in sums.
            for (int i = -radius; i <= radius; i++) {
                int pixel = pixels[yi + Math.min(widthMax, Math.max(i, 0))];
                int[] entry = stack[i + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = radiusPlusOne - Math.abs(i);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                if (i > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                // Writes the current average, then slides the window one pixel right: the out sums
                // drop the leaving pixel, the in sums gain the entering one, and the new centre
                // moves from the in sums to the out sums.
                reds[yi] = divTable[redSum];
                greens[yi] = divTable[greenSum];
                blues[yi] = divTable[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (y == 0) {
                    // The clamped right-edge column for each x is the same on every row, so it is
                    // computed only on the first row and reused.
                    edgeOffsets[x] = Math.min(x + radius + 1, widthMax);
                }
                int pixel = pixels[yw + edgeOffsets[x]];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer % div];
                redOutSum += entry[0];
                greenOutSum += entry[1];
                blueOutSum += entry[2];
                redInSum -= entry[0];
                greenInSum -= entry[1];
                blueInSum -= entry[2];
                yi++;
            }
            yw += width;
        }
        for (int x = 0; x < width; x++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            // The vertical pass reads the horizontal results. yp starts radius rows above the top
            // and is clamped to row 0, so the early window slots repeat the top pixel.
            int yp = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                int offset = Math.max(0, yp) + x;
                int[] entry = stack[i + radius];
                entry[0] = reds[offset];
                entry[1] = greens[offset];
                entry[2] = blues[offset];
                int weight = radiusPlusOne - Math.abs(i);
                redSum += reds[offset] * weight;
                greenSum += greens[offset] * weight;
                blueSum += blues[offset] * weight;
                if (i > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                // Once i reaches the last row index, yp stops advancing, so window rows beyond the
                // image bottom reuse the last row.
                if (i < heightMax) {
                    yp += width;
                }
            }
            int index = x;
            int stackPointer = radius;
            for (int y = 0; y < height; y++) {
                // The alpha byte of the original pixel is kept; only RGB is replaced by the
                // blurred averages.
                pixels[index] = (pixels[index] & ~0xffffff) | (divTable[redSum] << 16) | (divTable[greenSum] << 8) | divTable[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (x == 0) {
                    // Same as the horizontal edge table, but stored as a row start offset (row
                    // times width) and computed only on the first column.
                    edgeOffsets[y] = Math.min(y + radiusPlusOne, heightMax) * width;
                }
                int offset = edgeOffsets[y] + x;
                entry[0] = reds[offset];
                entry[1] = greens[offset];
                entry[2] = blues[offset];
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                redOutSum += entry[0];
                greenOutSum += entry[1];
                blueOutSum += entry[2];
                redInSum -= entry[0];
                greenInSum -= entry[1];
                blueInSum -= entry[2];
                index += width;
            }
        }
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    public static Drawable toCircleDrawable(Context context, Bitmap bitmap) {
        return createCircleDrawable(context, bitmap);
    }

    public static void loadAvatar(final ImageView imageView, String url) {
        // The view must already have layout params; their width and height become the requested
        // size of the decoded bitmap.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        Glide.with(imageView).asBitmap().load(url).error(R.drawable.meltaza_default_head_ic).into(new CustomTarget<Bitmap>(layoutParams.width, layoutParams.height) {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> imageTransition) {
                ImageView imageView2 = imageView;
                // The loaded bitmap is wrapped in a circular outlined drawable instead of being
                // set directly.
                imageView2.setImageDrawable(AvatarLoader.toCircleDrawable(imageView2.getContext(), bitmap));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }
        });
    }

    public static void loadBitmap(Context context, String url, CustomTarget<Bitmap> target) {
        Glide.with(context).asBitmap().dontAnimate().load(url).into(target);
    }

    public static void loadBitmapIntoView(final ImageView imageView, String url) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Integer.MIN_VALUE is Glide's original-size marker, so only the height follows the layout
        // params.
        Glide.with(imageView).asBitmap().dontAnimate().load(url).into(new CustomTarget<Bitmap>(Integer.MIN_VALUE, layoutParams.height) {
            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                super.onLoadFailed(drawable);
                // A failed load hides the view entirely instead of showing an error image.
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadStarted(@Nullable Drawable drawable) {
                super.onLoadStarted(drawable);
                // Clears the previous bitmap when a load starts, so it is not shown while the new
                // one loads.
                imageView.setImageBitmap(null);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> imageTransition) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }
        });
    }

    public static void loadBlurredAvatar(final ImageView imageView, String url) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Same flow as loadAvatar, except the bitmap is blurred before it is made circular.
        Glide.with(imageView).asBitmap().load(url).error(R.drawable.meltaza_default_head_ic).transform(new BlurTransformation()).into(new CustomTarget<Bitmap>(layoutParams.width, layoutParams.height) {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> imageTransition) {
                ImageView imageView2 = imageView;
                imageView2.setImageDrawable(AvatarLoader.toCircleDrawable(imageView2.getContext(), bitmap));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }
        });
    }

    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void loadImageWithPlaceholder(ImageView imageView, String url, int placeholder) {
        Glide.with(imageView).load(url).error(placeholder).into(imageView);
    }

    public static void preloadDrawable(Context context, String url) {
        // Loads the drawable only to fill Glide's caches; the result is logged and not kept.
        Glide.with(context).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> imageTransition) {
                Log.d("jdoe", "onResourceReady" + drawable);
            }
        });
    }
}
