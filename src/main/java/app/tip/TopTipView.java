/*
 * Wraps a tip bar found by id under a given root: a container, a title text and a close button,
 * any of which may be missing from the layout. show makes the container visible and sets the text;
 * hide sets it to GONE. Clicks on the container report onOpen and clicks on the close button
 * report onClose to the callback passed in.
 */
package app.tip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvozo.mtcpweb.R;

public class TopTipView implements View.OnClickListener {

    public Button closeButton;
    public ViewGroup container;
    public TextView titleView;
    public final Callback listener;

    public TopTipView(@NonNull View root, @NonNull Callback listener) {
        closeButton = root.findViewById(R.id.btn_web_top_tip_close);
        container = root.findViewById(R.id.rl_web_top_tip);

        titleView = root.findViewById(R.id.tv_web_top_tip);
        this.listener = listener;

        // findViewById returns null when the id is absent, so click handling is only wired for
        // views that exist.
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        if (container != null) {
            container.setOnClickListener(this);
        }
    }

    public void hide() {
        // Visibility is changed only from VISIBLE, so hiding an already hidden bar does nothing.
        if (container != null && container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
        }
    }


    public void show(String title) {
        // Both the container and the title view are needed; if either is missing, show does
        // nothing at all.
        if (container != null && titleView != null) {
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            }

            titleView.setText(title);
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both views share this listener, so the clicked view's id decides which callback runs.
        if (id == R.id.rl_web_top_tip) {
            listener.onOpen();
        } else if (id == R.id.btn_web_top_tip_close) {
            listener.onClose();
        }
    }


    public interface Callback {
        void onOpen();

        void onClose();
    }
}
