/*
 * Shows a red-envelope promotion page. onCreate looks up the views, then loadPromotion puts a
 * loading layout into the loading container and fetches the promotion model. On success, the first
 * promotion entry is drawn into the promotion container as a banner image (type 0) or a custom
 * card (type 1). An H5 page may also be added as a web fragment into the loading container. A null
 * model or a failure shows an error layout instead. Clicks go through reportClick, which drops
 * taps within 500 ms of the last accepted one, then opens the link and logs it.
 */
package com.renvozo.finance.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.renvozo.finance.EventReporter;
import com.renvozo.finance.LinkRouter;
import com.renvozo.finance.R;
import com.renvozo.finance.common.base.BaseActivity;
import com.renvozo.finance.common.view.CircleImageView;
import com.renvozo.finance.data.http.ResponseCode;
import com.renvozo.finance.features.auth.model.RedEnvelopeModel;
import com.renvozo.finance.network.api.callback.FailureCallback;
import com.renvozo.finance.network.api.callback.SuccessCallback;
import com.renvozo.finance.network.api.request.RedEnvelopeApi;
import com.renvozo.finance.utils.DeviceUtils;
import com.renvozo.finance.utils.StatusBarUtils;
import com.renvozo.mtcpweb.LaunchWebParams;

public class RedEnvelopeActivity extends BaseActivity {

    public FrameLayout promotionContainer;
    public TextView titleView;
    public FrameLayout loadingContainer;
    /**
     * Static, so the tap throttle is shared by every instance of this activity in the process.
     */
    public static long lastClickTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeated in onResume, so the status bar is set up again each time the page comes back to
        // the foreground.
        StatusBarUtils.setup(this);
        setContentView(R.layout.mtf_activity_red_envelope);
        findViewById(R.id.mtf_auth_back).setOnClickListener(this::onBackClick);
        titleView = findViewById(R.id.mtf_auth_title);
        titleView.setText(getString(R.string.mtf_red_envelope));
        promotionContainer = findViewById(R.id.mtf_fl_container);
        loadingContainer = findViewById(R.id.mtf_fragment_container);

        // Runs after the view lookups because its callbacks use loadingContainer and
        // promotionContainer.
        loadPromotion();
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventReporter.reportPageShow();
        StatusBarUtils.setup(this);
    }

    public final void loadPromotion() {
        // Inflated directly into loadingContainer, the same container that later holds the H5
        // fragment or the error layout.
        LayoutInflater.from(RedEnvelopeActivity.this).inflate(R.layout.mtf_loading_layout,
                loadingContainer);

        RedEnvelopeApi.fetch(new SuccessCallback<RedEnvelopeModel>() {
                            @Override
                            public void onSuccess(@Nullable RedEnvelopeModel model) {
                                // Clears the loading layout first, so only the result content
                                // remains.
                                loadingContainer.removeAllViews();

                                if (model != null) {
                                    // Only the first entry is used. A null or empty list skips the
                                    // promotion but still allows the H5 page.
                                    if (model.isShow_promotion()
                                            && model.getPromotion_info() != null
                                            && model.getPromotion_info().size() > 0) {
                                        RedEnvelopeModel.PromotionInfo promotionInfo =
                                                (RedEnvelopeModel.PromotionInfo) model.getPromotion_info().get(0);
                                        if (promotionInfo != null) {
                                            if (promotionInfo.getPromotion_bg_rgb() != null) {
                                                // Colour comes from the entry's RGB parts when
                                                // present; otherwise the container keeps its current
                                                // background.
                                                promotionContainer.setBackgroundColor(Color.rgb(
                                                        promotionInfo.getPromotion_bg_rgb().getR(),
                                                        promotionInfo.getPromotion_bg_rgb().getG(),
                                                        promotionInfo.getPromotion_bg_rgb().getB()));
                                            }


                                            // A type other than 0 or 1 draws nothing, although the
                                            // background colour may already have been applied.
                                            if (promotionInfo.getPromotion_type() == 0) {
                                                //图片样式
                                                EventReporter.reportPromotionShow(0);
                                                showImagePromotion(promotionInfo.getBig_image(),
                                                        promotionInfo.getClick());
                                            } else if (promotionInfo.getPromotion_type() == 1) {
                                                //自定义样式
                                                EventReporter.reportPromotionShow(1);
                                                showPromotionView(promotionInfo);
                                            }
                                        }
                                    }

                                    //H5
                                    if (model.isShow_h5() && !TextUtils.isEmpty(model.getH5())) {
                                        showH5Page(model.getH5());
                                    }

                                } else {
                                    // A null model is handled like a failure and shows the error
                                    // layout.
                                    LayoutInflater.from(RedEnvelopeActivity.this).inflate(R.layout.mtf_error_layout,
                                            loadingContainer);
                                }
                            }
                        },
                new FailureCallback<RedEnvelopeModel>() {
                    @Override
                    public void onFailure(ResponseCode code, String errorMsg,
                            @Nullable RedEnvelopeModel model) {
                        // The code and message are not used; every failure shows the same error
                        // layout.
                        loadingContainer.removeAllViews();
                        LayoutInflater.from(RedEnvelopeActivity.this).inflate(R.layout.mtf_error_layout,
                                loadingContainer);
                    }
                });
    }



    /**
     * Inflates the custom card into promotionContainer and fills its texts from the entry. Both
     * the card and its button report a type-1 click with the same link.
     */
    public final void showPromotionView(RedEnvelopeModel.PromotionInfo promotionInfo) {
        LayoutInflater.from(this)
                .inflate(R.layout.mtf_custom_red_envelope, promotionContainer);
        // These IDs are looked up on the whole activity, not on the inflated card.
        ConstraintLayout constraintLayout = findViewById(R.id.cl_custom_container);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick(1, promotionInfo.getClick());
            }
        });
        TextView amount = findViewById(R.id.tv_amount);
        amount.setText(promotionInfo.getAmount());

        TextView unit = findViewById(R.id.tv_unit);
        unit.setText(promotionInfo.getUnit());

        TextView descView = findViewById(R.id.tv_desc);
        descView.setText(promotionInfo.getDesc());

        TextView name = findViewById(R.id.tv_name);
        name.setText(promotionInfo.getName());

        TextView time = findViewById(R.id.tv_time);
        time.setText(promotionInfo.getDate_info());

        TextView buttonView = findViewById(R.id.tv_get);
        buttonView.setText(promotionInfo.getButton_title());
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick(1, promotionInfo.getClick());
            }
        });
    }

    public final void showH5Page(String h5) {
        // The page title string goes with the URL, but the title bar and the error view are turned
        // off.
        LaunchWebParams.Builder builder = new LaunchWebParams.Builder(h5, getString(R.string.mtf_red_envelope));

        builder.setShowError(false);
        builder.setShowTitle(false);

        LaunchWebParams params = builder.build();
        addFragment(R.id.mtf_fragment_container,
                FinanceWebFragment.newInstance(params), FinanceWebFragment.class.getSimpleName());
    }

    public final void showImagePromotion(String bannerUrl, String click) {
        CircleImageView imageView = new CircleImageView(this);
        imageView.setRadius(DeviceUtils.dpToPx(5.0F));
        imageView.setRatio(3.722222F);
        imageView.setShapeType(2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DeviceUtils.dpToPx(20.0F), DeviceUtils.dpToPx(15.0F), DeviceUtils.dpToPx(20.0F), DeviceUtils.dpToPx(15.0F));
        // Added before the image loads, so the default drawable shows until Glide finishes. A
        // failed load keeps the same drawable.
        promotionContainer.addView(imageView, layoutParams);
        loadImage(imageView, bannerUrl);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick(0, click);
            }
        });
    }

    public final void loadImage(ImageView imageView, String imageUrl) {
        Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.mtf_default_red_envelope)
                .error(R.drawable.mtf_default_red_envelope)
                .into(imageView);
    }

    /**
     * clickType is 0 for the banner and 1 for the custom card. A throttled tap neither opens the
     * link nor logs.
     */
    public final void reportClick(int clickType, String click) {
        if (isClickTooFast()) {
            return;
        }
        // The link is opened before the click is logged.
        LinkRouter.open(this, click, "");
        EventReporter.reportPromotionClick(clickType, click);
    }

    public final boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();
        long doubleClickTime = currentTime - lastClickTime;
        //小于0.5秒为快速点击
        if (doubleClickTime < 500) {
            return true;
        }
        // Only accepted taps move the timestamp, so a run of fast taps is measured from the last
        // accepted one.
        lastClickTime = currentTime;
        return false;
    }
}
