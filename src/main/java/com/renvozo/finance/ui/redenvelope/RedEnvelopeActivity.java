/*
 * Shows the red-envelope promotion page. On creation it puts a loading layout in the fragment
 * container, asks AuthApi for a RedEnvelopeModel and renders the result into two areas.
 * flContainer holds the promotion, which is either a rounded big image or an inflated custom card,
 * and takes the promotion's background colour. fragmentContainer holds the loading view, the error
 * view or an embedded web fragment. Every promotion click goes through handleClick to
 * onRedEnvelopeClick, which opens the click URL through FinanceRouter and records a statistic.
 */
package com.renvozo.finance.ui.redenvelope;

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

import com.renvozo.finance.R;
import com.renvozo.finance.common.base.BaseActivity;
import com.renvozo.finance.common.view.CircleImageView;
import com.renvozo.finance.features.auth.model.RedEnvelopeModel;
import com.renvozo.finance.ui.FinanceWebFragment;
import com.renvozo.finance.utils.DeviceUtil;
import com.renvozo.mtcpweb.LaunchWebParams;

import app.finance.FinanceRouter;
import app.finance.StatHelper;
import api.AuthApi;
import auth.callback.DataCallback;
import auth.callback.ResultCallback;
import app.core.util.ScreenAdapter;
import com.bumptech.glide.Glide;

/**
 * 红包页面
 */
public class RedEnvelopeActivity extends BaseActivity {

    public FrameLayout flContainer;
    public FrameLayout fragmentContainer;
    public TextView titleView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after adaptation; onResume
        // repeats the call each time the page comes back.
        ScreenAdapter.adaptScreen(this);
        setContentView(R.layout.mtf_activity_red_envelope);

        findViewById(R.id.mtf_back).setOnClickListener(this::onBackClick);
        titleView = findViewById(R.id.mtf_title);
        titleView.setText(getString(R.string.mtf_red_envelope));

        flContainer = findViewById(R.id.mtf_fl_container);
        fragmentContainer = findViewById(R.id.mtf_fragment_container);

        // Must stay after the findViewById calls, because both fetch callbacks write into
        // flContainer and fragmentContainer, which are only assigned above.
        loadData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Records an exposure on every resume, not only on the first display, so coming back from
        // an opened promotion counts again.
        StatHelper.trackRedEnvelopeExpose();
        ScreenAdapter.adaptScreen(this);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Success path of loadData. Clearing fragmentContainer first drops the loading layout. The
     * promotion and the H5 page are checked independently, so a model can show both, only one, or
     * neither. A null model gets the error layout instead.
     */
    private void renderModel(@Nullable RedEnvelopeModel model) {
        fragmentContainer.removeAllViews();
        if (model != null) {
            // 展示大图 和 自定义样式
            if (model.isShow_promotion() && model.getPromotion_info() != null && model.getPromotion_info().size() > 0) {
                // 默认取数组里面的第一个对象来展示
                RedEnvelopeModel.PromotionInfo info = model.getPromotion_info().get(0);
                // Only the first promotion entry is used, and a null entry skips the whole
                // promotion, including the background colour.
                if (info != null) {
                    if (info.getPromotion_bg_rgb() != null) {
                        // The three channels go straight into Color.rgb, so for example 255, 80,
                        // 60 gives an opaque red-orange background. Without an rgb object the
                        // layout keeps its own background.
                        flContainer.setBackgroundColor(Color.rgb(info.getPromotion_bg_rgb().getR(), info.getPromotion_bg_rgb().getG(), info.getPromotion_bg_rgb().getB()));
                    }
                    // Type 0 builds a big image and type 1 builds the custom card; any other type
                    // only applies the background colour and records no promotion exposure.
                    if (info.getPromotion_type() == 0) {
                        // 大图
                        StatHelper.trackRedEnvelopePromotionExpose(0);
                        showBigImage(info.getBig_image(), info.getClick());
                    } else if (info.getPromotion_type() == 1) {
                        // 自定义视图
                        StatHelper.trackRedEnvelopePromotionExpose(1);
                        showCustomPromotion(info);
                    }
                }
            }
            // Uses fragmentContainer, which is separate from flContainer, so the web page does not
            // replace a promotion already shown.
            if (model.isShow_h5() && !TextUtils.isEmpty(model.getH5())) {
                showH5Page(model.getH5());
            }
        } else {
            LayoutInflater.from(this).inflate(
                    R.layout.mtf_error_layout,
                    fragmentContainer);
        }
    }


    /**
     * Failure path of loadData: whatever code, message or model arrives, the loading layout is
     * replaced by the same error layout that a null model gets.
     */
    private void showError(int errorCode, String errorMsg, RedEnvelopeModel model) {
        fragmentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(
                R.layout.mtf_error_layout,
                fragmentContainer);
    }

    public final void showCustomPromotion(RedEnvelopeModel.PromotionInfo info) {
        // Inflated with flContainer as the parent, so the views below are looked up through the
        // activity. The card and its button both report click type 1 with the same URL.
        LayoutInflater.from(this).inflate(R.layout.mtf_custom_red_envelope, flContainer);
        ConstraintLayout clContainer = findViewById(R.id.cl_custom_container);
        clContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(RedEnvelopeActivity.this, 1, info.getClick());
            }
        });
        TextView tvAmount = findViewById(R.id.tv_amount);
        tvAmount.setText(info.getAmount());
        TextView tvUnit = findViewById(R.id.tv_unit);
        tvUnit.setText(info.getUnit());
        TextView tvDesc = findViewById(R.id.tv_desc);
        tvDesc.setText(info.getDesc());
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(info.getName());
        TextView tvTime = findViewById(R.id.tv_time);
        tvTime.setText(info.getDate_info());
        TextView tvGet = findViewById(R.id.tv_get);
        tvGet.setText(info.getButton_title());
        tvGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(RedEnvelopeActivity.this, 1, info.getClick());
            }
        });
    }

    public final void showH5Page(String h5) {
        // The promotion title string doubles as the page title. Top bar and menu are hidden,
        // leaving the activity's own back button and title as the page chrome.
        LaunchWebParams.Builder builder = new LaunchWebParams.Builder(h5, getString(R.string.mtf_red_envelope));
        builder.setShowTopBar(false);
        builder.setShowMenu(false);
        LaunchWebParams params = builder.build();

        showFragment(R.id.mtf_fragment_container,
                FinanceWebFragment.newInstance(params),
                FinanceWebFragment.class.getSimpleName());
    }

    /**
     * Builds the type 0 promotion in code: a CircleImageView with a 5 dp corner radius, full
     * width, with 20 dp side margins and 15 dp vertical margins. At density 2.0, dpToPx turns
     * these into 40 px and 30 px (40.5 and 30.5 truncated). Taps report click type 0.
     */
    public final void showBigImage(String bigImage, String click) {
        CircleImageView iv = new CircleImageView(this);
        iv.setRadius(DeviceUtil.dpToPx(5.0F));
        iv.setRatio(3.722222f);
        iv.setShapeType(2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(DeviceUtil.dpToPx(20.0F), DeviceUtil.dpToPx(15.0F), DeviceUtil.dpToPx(20.0F), DeviceUtil.dpToPx(15.0F));

        flContainer.addView(iv, params);
        loadImage(iv, bigImage);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(RedEnvelopeActivity.this, 0, click);
            }
        });
    }

    public final void loadImage(ImageView iv, String bigImage) {
        // The same drawable serves as the placeholder while loading and as the fallback on a load
        // error, so a pending or failed load still shows the default envelope.
        Glide.with(this).load(bigImage).placeholder(R.drawable.mtf_default_red_envelope).error(R.drawable.mtf_default_red_envelope).into(iv);
    }

    /**
     * Static bridge used by the click listeners. The type is 0 for the big image and 1 for the
     * custom card.
     */
    public static void handleClick(RedEnvelopeActivity activity, int type, String click) {
        activity.onRedEnvelopeClick(type, click);
    }

    public final void onRedEnvelopeClick(int type, String click) {
        // When isRapidClick reports a rapid repeat, the tap is dropped before any navigation or
        // statistic.
        if (isRapidClick()) {
            return;
        }
        FinanceRouter.openWeb(this, click, "");
        StatHelper.trackRedEnvelopePromotionClick(type, click);
    }

    public final void loadData() {
        // The loading layout stays in fragmentContainer until renderModel or showError clears it
        // with removeAllViews.
        LayoutInflater.from(this).inflate(
                R.layout.mtf_loading_layout,
                fragmentContainer);
        AuthApi.fetchRedEnvelope(new DataCallback<RedEnvelopeModel>() {
                                     @Override
                                     public void onData(@Nullable RedEnvelopeModel redEnvelopeModel) {
                                         renderModel(redEnvelopeModel);
                                     }
                                 },
                new ResultCallback<RedEnvelopeModel>() {
                    @Override
                    public void onResult(int code, String msg, @Nullable RedEnvelopeModel redEnvelopeModel) {
                        showError(code, msg, redEnvelopeModel);
                    }
                });
    }
}
