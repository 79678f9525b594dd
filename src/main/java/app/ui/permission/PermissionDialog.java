/*
 * A dialog that shows a title and message in a custom layout, placed at the top of the screen at
 * full width and using the mtf_Animation_Top window animation.
 */
package app.ui.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvozo.finance.R;

public class PermissionDialog extends Dialog {
    public String title;
    public String message;

    public PermissionDialog(@NonNull Context context, String title, String msg) {
        super(context, R.style.mtf_Dialog);
        this.title = title;
        this.message = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById. The texts are copied into the views only
        // here, so changing title or message after creation does not update them.
        setContentView(R.layout.mtf_dialog_permission);

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_msg)).setText(message);

        // Width, gravity and animation are applied during creation, before the dialog first
        // appears; a null window simply keeps the style's defaults.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.TOP;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.mtf_Animation_Top);
        }
    }
}
