/*
 * Shows one protocol page as a non-cancelable bottom sheet that fills the screen height and embeds
 * a FinanceWebFragment for the given URL. The title and URL come from the "title" and "url"
 * arguments set by the opener. Dragging is suppressed by snapping the sheet back to collapsed, and
 * on dismissal the parent fragment is notified if it implements OnDismissListener, which lets the
 * opener show the next sheet.
 */
package com.renvozo.finance.ui.bindphone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvozo.finance.R;
import com.renvozo.finance.ui.FinanceWebFragment;
import com.renvozo.mtcpweb.LaunchWebParams;

public class ProtocolBottomSheetFragment extends BottomSheetDialogFragment {

    public TextView titleView;

    /**
     * Assigned in setupBottomSheet after layout and used by sheetCallback to force the collapsed
     * state.
     */
    public BottomSheetBehavior<View> behavior;
    // Keeps the sheet from being dragged: any drag snaps it back to collapsed
    public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mtf_fragment_protocol, container, false);
        titleView = view.findViewById(R.id.mtf_protocol_title);
        view.findViewById(R.id.mtf_protocol_close).setOnClickListener(v -> onCloseClick(v));
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment fragment = getParentFragment();
        // The dismissal is forwarded to the parent fragment, which for the phone-input screen
        // opens the next forced protocol.
        if (fragment instanceof OnDismissListener) {
            ((OnDismissListener) fragment).onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // Not cancelable, so a back press or an outside touch does not close the sheet; only the
        // close button dismisses it.
        setCancelable(false);

        if (dialog != null){
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            // The sheet container is stretched to full height so the embedded page has room below
            // the header.
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        final View view = getView();
        if (view != null){
            // Posted so the view is attached to its sheet parent, whose layout params carry the
            // BottomSheetBehavior, before setupBottomSheet reads them.
            view.post(() -> setupBottomSheet(view));
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("title");
            titleView.setText(title);

            String url = arguments.getString("url");
            LaunchWebParams.Builder builder = new LaunchWebParams.Builder(url, title);
            builder.setShowMenu(false);
            builder.setShowShare(false);
            LaunchWebParams params = builder.build();
            // onStart runs again after each stop and start, so the web fragment is added only if
            // the container is still empty; commitNow places it at once.
            if (getChildFragmentManager().findFragmentById(R.id.mtf_protocol_container) == null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                FinanceWebFragment fragment = FinanceWebFragment.newInstance(params);
                transaction.add(R.id.mtf_protocol_container, fragment);
                transaction.commitNowAllowingStateLoss();
            }
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void setupBottomSheet(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View dialogView = (View) parent;
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) dialogView.getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                this.behavior = (BottomSheetBehavior) behavior;
                this.behavior.setBottomSheetCallback(sheetCallback);
            }

            if (getActivity() != null && getActivity().getWindowManager() != null && getActivity().getWindowManager().getDefaultDisplay() != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int heightPixels = metrics.heightPixels;
                // The peek height is three quarters of the screen height. Example: a 2000-pixel
                // display gives a 1500-pixel peek.
                heightPixels = (int) (heightPixels * 0.75);
                this.behavior.setPeekHeight(heightPixels);
            }
            // Transparency shows the layout's own background shape instead of the default sheet
            // background.
            dialogView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
