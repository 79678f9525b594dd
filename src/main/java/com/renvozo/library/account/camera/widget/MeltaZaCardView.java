/*
 * Draws a capture guide for an identity card: a translucent mask everywhere except a rounded card
 * cutout, a white outline, an icon and a wrapped tip below the card. setAction chooses the design
 * size, text and icon. onSizeChanged fits the design aspect ratio into the space left after
 * horizontal padding and room for three text lines, then rebuilds the cutout path. setAction only
 * stores values, so the card geometry follows them at the next onSizeChanged. setPreBitmap
 * supplies a still image scaled to the view width, which getCropBitmap crops to the card
 * rectangle.
 */
package com.renvozo.library.account.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.account.R;
import com.renvozo.library.account.util.MeltaZaLog;

import app.core.util.graphics.image.ImageUtils;
import app.base.util.view.display.DensityUtils;

/**
 * 自定义卡片显示 view
 */
public class MeltaZaCardView extends View {

    //图形绘制相关
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * 绘制卡片区域
     */
    private RectF cardRect = new RectF();
    /**
     * Same rounded rectangle as cardRect; onDraw clips with DIFFERENCE so the mask leaves the card
     * area clear.
     */
    private Path cardPath = new Path();

    /**
     * Still image drawn under the mask when showCard is false, and the source for getCropBitmap.
     */
    private Bitmap previewBitmap;
    private Matrix previewMatrix;

    /**
     * Built lazily in onDraw; setAction clears this one, so it is rebuilt with the new text.
     */
    private StaticLayout backTipsLayout;

    /**
     * Built once in onDraw and never cleared, so it keeps the text and width of its first build.
     */
    private StaticLayout faceTipsLayout;

    private Bitmap iconBitmap;
    private TextPaint textPaint;
    private String tipsText;

    /**
     * Card size in pixels after fitting the design size into the view.
     */
    private float scaledBmpWidth;
    private float scaledBmpHeight;
    /**
     * Left edge of the card, which is the horizontal padding plus the centering gap.
     */
    private float cropPadding;
    /**
     * Space reserved under the card: the tip margin plus three times the text size.
     */
    private float cropMarginBottom;

    private float iconLeftMargin;
    private float iconRightMargin;
    private float iconTopMargin;

    private float horizontalPadding;
    private float cornerRadius;
    private int maskColor;

    private float tipsMarginTop;
    /**
     * Only the ratio of designWidth to designHeight matters, because both are multiplied by the
     * same fitted scale.
     */
    private float designWidth = 674f;
    private float designHeight = 425f;

    private int tipsTextSize;
    // 边框线宽
    private int strokeWidth;

    private boolean showCard = true;

    /**
     * Pixels the card is moved upward from its centered position.
     */
    private int cardOffset = 0;

    private int viewWidth;

    private int viewHeight;
    //正面
    private static final int ACTION_FACE = 1;
    //反面
    private static final int ACTION_BACK = 2;
    //护照
    private static final int ACTION_PASSPORT = 3;
    //手持身份证
    private static final int ACTION_HAND_HELD = 4;
    private static final int ACTION_OTHER = 5;

    /**
     * Starts at 0, which matches none of the codes, so onDraw takes the non-face branch until
     * setAction picks one.
     */
    private int action = 0;

    public MeltaZaCardView(Context context) {
        super(context);
        initView(context, null);
    }

    public MeltaZaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MeltaZaCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The show and offset attributes are read only when inflated from XML; otherwise the field
        // defaults apply.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MeltaZaCardView);
            this.showCard = typedArray.getBoolean(R.styleable.MeltaZaCardView_account_card_show, true);
            this.cardOffset = typedArray.getDimensionPixelOffset(R.styleable.MeltaZaCardView_account_card_offset, 0);
            typedArray.recycle();
        }
        // Black with alpha 0x75, about 46 percent opacity.
        maskColor = Color.parseColor("#75000000");
        int white = Color.parseColor("#FFFFFF");
        strokeWidth = DensityUtils.dpToPx(getContext(), 1.5f);
        paint.setColor(white);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        horizontalPadding = DensityUtils.dpToPxFloat(getContext(), 15f);
        cornerRadius = DensityUtils.dpToPxFloat(getContext(), 18f);

        iconLeftMargin = DensityUtils.dpToPxFloat(getContext(), 18f);
        iconTopMargin = DensityUtils.dpToPxFloat(getContext(), 21f);
        iconRightMargin = DensityUtils.dpToPxFloat(getContext(), 23f);

        tipsMarginTop = DensityUtils.dpToPxFloat(getContext(), 10f);
        // Kept as an int pixel size because onSizeChanged multiplies it by three to reserve tip
        // space.
        tipsTextSize = DensityUtils.dpToPx(getContext(), 13f);
        textPaint = new TextPaint();
        textPaint.setColor(white);
        textPaint.setTextSize(tipsTextSize);

        try {
            // A software layer makes the clipPath calls in onDraw render with the software
            // pipeline.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
    }

    /**
     * Scales the bitmap so its width fills the view width, keeping its aspect ratio. For example,
     * a 1080-wide bitmap in a 540-wide view gets 0.5. It does nothing until the view has a size.
     */
    private void updateScaleMatrix() {
        if (viewHeight == 0 || viewWidth == 0) {
            return;
        }

        if (ImageUtils.isAvailable(previewBitmap)) {
            if (previewMatrix == null) {
                previewMatrix = new Matrix();
            }
            previewMatrix.reset();
            float scale = viewWidth * 1f / previewBitmap.getWidth() * 1f;
            previewMatrix.postScale(scale, scale);
        }
    }

    /**
     * Draws the preview with the same width-fitting scale, shifted so the card's top-left lands at
     * the origin, into a bitmap the size of the card with fractions truncated. Returns null when
     * there is no usable bitmap.
     */
    public Bitmap getCropBitmap() {
        if (!ImageUtils.isAvailable(previewBitmap)) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap((int) cardRect.width(), (int) cardRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix m = new Matrix();
        float scale = viewWidth * 1f / previewBitmap.getWidth() * 1f;
        m.postScale(scale, scale);
        m.postTranslate(-cardRect.left, -cardRect.top);
        canvas.drawBitmap(previewBitmap, m, null);
        return bitmap;
    }

    public float getCropMarginBottom() {
        return cropMarginBottom;
    }

    public float getCropPadding() {
        return cropPadding;
    }

    public float getScaleBmpHeight() {
        return scaledBmpHeight;
    }

    public float getScaledBmpWidth() {
        return scaledBmpWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without the card decorations, the preview is drawn first so the mask and outline sit on
        // top of it.
        if (!showCard) {
            if (ImageUtils.isAvailable(previewBitmap) && previewMatrix != null) {
                canvas.drawBitmap(previewBitmap, previewMatrix, paint);
            }
            canvas.save();
            canvas.clipPath(cardPath, Region.Op.DIFFERENCE);
            canvas.drawColor(maskColor);
            canvas.restore();
            canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);
        } else {
            // The mask is drawn before the outline so the outline is not dimmed.
            canvas.save();
            canvas.clipPath(cardPath, Region.Op.DIFFERENCE);
            canvas.drawColor(maskColor);
            canvas.restore();

            canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);
            if (action == ACTION_FACE) {
                if (ImageUtils.isAvailable(iconBitmap)) {
                    // On the face side the icon sits at the right, vertically centered; every
                    // other action puts it at the top-left.
                    canvas.drawBitmap(iconBitmap, cardRect.right - iconRightMargin - iconBitmap.getWidth(), cardRect.centerY() - iconBitmap.getHeight() / 2f, paint);
                }
                canvas.save();
                if (faceTipsLayout == null) {
                    // The text wraps to the canvas width minus padding on both sides, centered.
                    faceTipsLayout = new StaticLayout(tipsText, textPaint, (int) (canvas.getWidth() - horizontalPadding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                }
                // The tip is placed below the card's bottom edge.
                canvas.translate(horizontalPadding, cardRect.bottom + tipsMarginTop);
                faceTipsLayout.draw(canvas);
                canvas.restore();
            } else {
                if (ImageUtils.isAvailable(iconBitmap)) {
                    canvas.drawBitmap(iconBitmap, cardRect.left + iconLeftMargin, cardRect.top + iconTopMargin, paint);
                }
                canvas.save();
                if (backTipsLayout == null) {
                    backTipsLayout = new StaticLayout(tipsText, textPaint, (int) (canvas.getWidth() - horizontalPadding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                }
                canvas.translate(horizontalPadding, cardRect.bottom + tipsMarginTop);
                backTipsLayout.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        viewWidth = width;
        viewHeight = height;
        updateScaleMatrix();
        cropMarginBottom = tipsMarginTop + tipsTextSize * 3;
        float bWidth = width - horizontalPadding * 2;
        float bHeight = height - cropMarginBottom - strokeWidth * 2;


        float widthScale = bWidth / designWidth;
        float heightScale = bHeight / designHeight;

        // Taking the smaller scale keeps the whole card inside the space on both axes.
        float scale = Math.min(widthScale, heightScale);

        scaledBmpWidth = designWidth * scale;
        scaledBmpHeight = designHeight * scale;

        float cardRectTop = bHeight / 2f - scaledBmpHeight / 2f;
        cropPadding = horizontalPadding + (bWidth / 2f - scaledBmpWidth / 2f);
        cardRect.set(cropPadding, cardRectTop - cardOffset + strokeWidth, cropPadding + scaledBmpWidth, cardRectTop + scaledBmpHeight - cardOffset + strokeWidth);
        cardPath.reset();
        if (this.action == ACTION_HAND_HELD) {
            // Hand-held uses square corners; cornerRadius is set only in initView, so it stays 0
            // afterwards.
            cornerRadius = 0f;
        }
        cardPath.addRoundRect(cardRect, cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    /**
     * A repeated action returns early. Passport uses a taller design height, and hand-held and
     * other use a portrait size. Branches that don't assign iconBitmap leave the previous icon in
     * place.
     */
    public void setAction(int action) {
        if (this.action == action) {
            return;
        }
        this.action = action;
        backTipsLayout = null;
        if (action == ACTION_PASSPORT) {
            designHeight = 474f;
        } else {
            designHeight = 425f;
        }
        if (action == ACTION_FACE) {
            tipsText = getResources().getString(R.string.meltaza_camera_face_tips);
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.meltaza_card_face_ic);
            designWidth = 674;
        } else if (action == ACTION_BACK) {
            tipsText = getResources().getString(R.string.meltaza_camera_back_tips);
            designWidth = 674;
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.meltaza_card_back_ic);
        } else if (action == ACTION_HAND_HELD) {
            tipsText = getResources().getString(R.string.meltaza_camera_hand_held_tips);
            designWidth = 559;
            designHeight = 668;
        } else if (action == ACTION_PASSPORT) {
            tipsText = getResources().getString(R.string.meltaza_camera_passport_tips);
            designWidth = 674;
        } else if (action == ACTION_OTHER) {
            tipsText = "";
            designWidth = 559;
            designHeight = 668;
        }

    }


    /**
     * An unusable bitmap is ignored and the previous one is kept.
     */
    public void setPreBitmap(Bitmap bitmap) {
        if (ImageUtils.isAvailable(bitmap)) {
            previewBitmap = bitmap;
            updateScaleMatrix();
        }
    }
}
