/*
 * A dialog that shows a message and, when an account is given, that account's avatar, nickname,
 * uid and external login platforms. Everything arrives through the constructor, and the views are
 * filled in onCreate. The close button is the only way out: it calls the listener first and then
 * dismisses.
 */
package app.auth.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvozo.finance.R;
import com.renvozo.finance.features.auth.model.SendCaptchaModel;
import com.renvozo.finance.utils.DeviceUtil;

import app.core.util.ScreenAdapter;
import com.bumptech.glide.Glide;

public class AccountHintDialog extends Dialog {

    public OnCloseListener listener;
    public String message;
    public SendCaptchaModel.AccountModel account;
    public Context context;

    /**
     * The context is kept so onCreate can adapt the screen when it is an Activity.
     */
    public AccountHintDialog(@NonNull Context context, String message, SendCaptchaModel.AccountModel account, OnCloseListener listener) {
        super(context, R.style.mtf_Dialog);
        this.context = context;
        this.message = message;
        this.account = account;
        this.listener = listener;
    }

    /**
     * The listener runs before dismiss. With a null listener the dialog simply closes.
     */
    private void onCloseClicked(View view) {
        if (listener != null) {
            listener.onClose();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is adapted before setContentView, and only when the context is an Activity.
        if (context instanceof Activity) {
            ScreenAdapter.adaptScreen(((Activity) context));
        }
        setContentView(R.layout.mtf_dialog_hint);
        ((TextView) findViewById(R.id.mtf_msg)).setText(message);
        if (account != null) {
            ImageView avatar = findViewById(R.id.mtf_avatar);
            // Glide shows the default avatar while the image loads and again if the load fails.
            Glide.with(getContext())
                    .load(account.getAvatar())
                    .placeholder(R.drawable.mtf_default_avatar).error(R.drawable.mtf_default_avatar)
                    .into(avatar);
            ((TextView) findViewById(R.id.mtf_nick_name)).setText(getContext().getString(R.string.mtf_text_nick_name) + account.getScreenName());
            ((TextView) findViewById(R.id.mtf_uid)).setText(getContext().getString(R.string.mtf_text_uid) + account.getUid());
            // Joins the trimmed platform names with newlines and adds none after the last one, so
            // {" A", "B "} gives "A\nB". An empty array leaves the text empty.
            StringBuilder typeBuilder = new StringBuilder();
            for (int i = 0; i < account.getExternalPlatforms().length; i++) {
                typeBuilder.append(account.getExternalPlatforms()[i].trim());
                if (i != account.getExternalPlatforms().length - 1) {
                    typeBuilder.append("\n");
                }
            }
            ((TextView) findViewById(R.id.mtf_login_type_desc)).setText(typeBuilder.toString().trim());
        }
        findViewById(R.id.mtf_close).setOnClickListener(this::onCloseClicked);
        // Back presses and outside touches are both disabled, so onCloseClicked is the only path
        // that closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 84% of the screen width, truncated to an int, so a 1080-pixel screen
            // gives 907. The height is left unchanged.
            lp.width = (int) (DeviceUtil.getScreenWidth() * 0.84);
            window.setAttributes(lp);
        }
    }

    public interface OnCloseListener {
        void onClose();
    }
}
