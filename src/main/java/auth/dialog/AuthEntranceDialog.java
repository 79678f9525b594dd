/*
 * Bottom-anchored dialog that shows a title, hint, phone number, up to two link buttons and an
 * exit view, all taken from a HalfCoverLayerModel passed through the fragment arguments.
 * newInstance shows the fragment and stores the model; onCreateDialog sizes the window and calls
 * bindContent, which fills the views and wires each click to open a link through AuthLauncher and
 * then call dismissDialog. Back presses and outside taps do not close the dialog, so those three
 * clicks close it, and the optional DismissListener is told each time.
 */
package auth.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvozo.finance.R;
import com.renvozo.finance.features.auth.model.HalfCoverLayerButtonModel;
import com.renvozo.finance.features.auth.model.HalfCoverLayerModel;
import com.renvozo.finance.utils.DeviceUtil;

import auth.launch.AuthLauncher;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * 半层自定义弹窗
 */
public class AuthEntranceDialog extends DialogFragment {

    /**
     * Public, so it can be set directly or through setDismissListener; null means no one is
     * notified.
     */
    public DismissListener dismissListener;

    public interface DismissListener {
        /**
         * 弹窗关闭
         */
        void onDismiss();
    }


    /**
     * Returns null without showing anything unless the context is an Activity. The bundle key must
     * match the one bindContent reads, or the views stay unbound.
     */
    @Nullable
    public static AuthEntranceDialog newInstance(Context context, HalfCoverLayerModel coverLayerModel) {
        if (!(context instanceof Activity)) {
            return null;
        }
        AuthEntranceDialog fragment = new AuthEntranceDialog();
        fragment.show(((Activity) context).getFragmentManager(), "AuthEntranceDialog");

        Bundle bundle = new Bundle();
        bundle.putSerializable("HalfCoverLayerModel", coverLayerModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the link before closing; openLink ignores an empty link, but the dialog still closes.
     */
    private void onLeftClick(String link, View v) {
        AuthLauncher.openLink(getActivity(), link);
        dismissDialog();
    }

    private void onRightClick(String link, View v) {
        AuthLauncher.openLink(getActivity(), link);
        dismissDialog();
    }

    private void onExitClick(HalfCoverLayerModel coverLayerModel, View v) {
        AuthLauncher.openLink(getActivity(), coverLayerModel.targetLink);
        dismissDialog();
    }

    /**
     * Closes the window first, then calls the listener if one is set; within this class the
     * listener is called only from here.
     */
    public void dismissDialog() {
        getDialog().dismiss();

        if (null != dismissListener) {
            dismissListener.onDismiss();
        }
    }

    public final void bindContent(Dialog dialog) {
        // A missing or wrong-type model returns early, leaving the layout's default texts and no
        // click handlers.
        Serializable serializable = getArguments().getSerializable("HalfCoverLayerModel");
        if (! (serializable instanceof HalfCoverLayerModel)) {
            return;
        }
        HalfCoverLayerModel coverLayerModel = (HalfCoverLayerModel) serializable;
        String title = coverLayerModel.title;
        String info = coverLayerModel.info;
        String phone = coverLayerModel.phone;

        HalfCoverLayerButtonModel leftButtonModel = coverLayerModel.left;
        String leftButtonText = "";
        String leftButtonLink = "";
        boolean leftButtonEnable = false;
        // A missing button model shows an empty, disabled button, and a disabled view does not
        // fire its click listener.
        if (null != leftButtonModel) {
            leftButtonText = leftButtonModel.text;
            leftButtonLink = leftButtonModel.link;
            leftButtonEnable = leftButtonModel.enable;
        }

        HalfCoverLayerButtonModel rightButtonModel = coverLayerModel.right;
        String rightButtonText = "";
        String rightButtonLink = "";
        boolean rightButtonEnable = false;
        if (null != rightButtonModel) {
            rightButtonText = rightButtonModel.text;
            rightButtonLink = rightButtonModel.link;
            rightButtonEnable = rightButtonModel.enable;
        }

        View dialogView = dialog.getWindow().getDecorView();
        TextView titleView = dialogView.findViewById(R.id.auth_entrance_title_view);
        View exitView = dialogView.findViewById(R.id.auth_entrance_exit);
        TextView hintView = dialogView.findViewById(R.id.auth_entrance_hint);
        TextView phoneView = dialogView.findViewById(R.id.auth_entrance_phone);
        TextView leftButtonView = dialogView.findViewById(R.id.auth_entrance_left_button);
        TextView rightButtonView = dialogView.findViewById(R.id.auth_entrance_right_button);

        titleView.setText(title);
        hintView.setText(info);
        phoneView.setText(phone);

        leftButtonView.setText(leftButtonText);
        leftButtonView.setEnabled(leftButtonEnable);
        // Only the left button changes colour with its state; the right one keeps the layout
        // colour.
        leftButtonView.setTextColor(getResources().getColor(leftButtonEnable ? R.color.mtf_color_FF545E: R.color.mtf_color_CCCCCC));
        // Copied to an effectively final local because leftButtonLink is reassigned above and so
        // cannot be captured by the lambda.
        String leftLink = leftButtonLink;
        leftButtonView.setOnClickListener(view -> onLeftClick(leftLink, view));

        rightButtonView.setText(rightButtonText);
        rightButtonView.setEnabled(rightButtonEnable);

        String rightLink = rightButtonLink;
        rightButtonView.setOnClickListener(view -> onRightClick(rightLink, view));
        // Exit opens the model's targetLink, not a button link.
        exitView.setOnClickListener(view -> onExitClick(coverLayerModel, view));
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.mtf_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mtf_dialog_auth_entrance);
        // With both flags off, neither the back key nor a tap outside closes the dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, fixed at 255 dp tall and attached to the bottom edge.
        wlp.height = DeviceUtil.dpToPx(255.0F);
        window.setAttributes(wlp);
        // Runs after setContentView because bindContent finds its views in the window's decor
        // view.
        bindContent(dialog);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Calls DialogFragment's hidden showAllowingStateLoss by reflection so that showing after
        // the activity saved its state does not throw. If the method is missing or fails, the
        // fragment is added in a transaction committed allowing state loss.
        try {
            Method method = DialogFragment.class.getDeclaredMethod("showAllowingStateLoss",
                    FragmentManager.class, String.class);
            method.setAccessible(true);
            method.invoke(this, manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

}
