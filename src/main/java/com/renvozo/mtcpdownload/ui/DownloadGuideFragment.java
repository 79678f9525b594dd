/*
 * Shows a centered guide dialog of fixed size with one remote image and an OK button. newInstance
 * passes the package name and image URL in the arguments bundle. onCreate reads those arguments
 * before onCreateView sizes the window and binds the views, so the fields are already set when the
 * views use them. Pressing OK records a statistics event, runs the confirm listener given through
 * setOnConfirmListener, then dismisses the dialog.
 */
package com.renvozo.mtcpdownload.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.renvozo.mtcpdownload.R;
import com.renvozo.mtcpdownload.statistics.StatisticsHelper;
import com.renvozo.mtcpdownload.ui.callback.OnConfirmListener;
import app.base.util.view.display.DensityUtils;

public class DownloadGuideFragment extends BaseDialogFragment {
    private static final String EXTRA_PKG_NAME = "extra_pkg_name";
    private static final String EXTRA_IMG_URL = "extra_img_url";

    /**
     * Kept as a plain field rather than in the arguments, so it exists only when the caller sets
     * it after newInstance; when it is null the confirm step is skipped.
     */
    private OnConfirmListener mConfirmListener;
    private ImageView ivImg;
    private Button btnOK;
    private String mPkgName;
    private String mImgUrl;

    /**
     * Runs from onCreate; if there is no arguments bundle, both fields stay null.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPkgName = bundle.getString(EXTRA_PKG_NAME);
            mImgUrl = bundle.getString(EXTRA_IMG_URL);
        }
    }

    private void initView(View rootView) {
        ivImg = rootView.findViewById(R.id.ivGuideImg);
        btnOK = rootView.findViewById(R.id.btnGuideOK);

        Glide.with(this).load(mImgUrl).into(ivImg);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking needs an attached activity; after detach the tracking is skipped, but
                // the listener and the dismissal still run.
                if (getActivity() != null) {
                    StatisticsHelper.trackToastPicClick(getActivity(), mPkgName, mImgUrl);
                }
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm();
                }
                // Dismissing with state loss allowed avoids the IllegalStateException that a
                // normal dismiss throws once the activity has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Called from onCreateView, after DialogFragment has already created the dialog, so
     * getDialog() and its window exist here. The transparent background and zero decor padding let
     * the layout fill the sized box exactly.
     */
    private void initWindowAttr() {
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The fixed 280 x 405 dp box is converted to pixels for this device by DensityUtils.dpToPx.
        params.width = DensityUtils.dpToPx(getActivity(), 280);
        params.height = DensityUtils.dpToPx(getActivity(), 405);
        window.setAttributes(params);
    }

    /**
     * The values go into arguments rather than constructor parameters so they survive when the
     * framework recreates the fragment.
     */
    public static DownloadGuideFragment newInstance(String pkgName, String imgUrl) {
        DownloadGuideFragment fragment = new DownloadGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PKG_NAME, pkgName);
        bundle.putString(EXTRA_IMG_URL, imgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // and not in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dl_DownloadGuideDialogTheme);
        getIntentData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dl_fragment_download_guide, container, false);

        initWindowAttr();
        initView(rootView);
        return rootView;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.mConfirmListener = listener;
    }
}
