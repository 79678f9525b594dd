/*
 * Gives typed access to the mtf_dialog_double layout. inflate inflates it and passes the root to
 * bind. bind requires seven views by id and throws NullPointerException naming the first one
 * missing. It then builds the binding around a ConstraintLayout root. Fields are final and set
 * once in the constructor.
 */
package com.renvozo.finance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.renvozo.finance.R;

public final class MtfDialogDoubleBinding implements ViewBinding {
    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView leftButton;

    @NonNull
    public final TextView msgText;

    @NonNull
    public final TextView rightButton;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView titleText;

    /**
     * Arguments run hint, msg, title, left, the two line views, then right, not field order; the
     * text views share one type, so a swap in bind's call would compile and bind the wrong view.
     */
    public MtfDialogDoubleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView hintText,
                                   @NonNull TextView msgText, @NonNull TextView titleText,
                                   @NonNull TextView leftButton, @NonNull View line,
                                   @NonNull View lineVertical, @NonNull TextView rightButton) {
        this.root = rootView;
        this.hintText = hintText;
        this.msgText = msgText;
        this.titleText = titleText;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MtfDialogDoubleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MtfDialogDoubleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attach false keeps the returned view the layout root rather than the parent; when
        // attachToParent is true it is added afterwards, and parent must then be non-null.
        View root = inflater.inflate(R.layout.mtf_dialog_double, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MtfDialogDoubleBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the lookup under way, so a break leaves the block with id still naming the
        // absent view for the message below.
        missingId:
        {
            id = R.id.mtf_dialog_hint;
            TextView hintText = rootView.findViewById(id);
            if (hintText == null) {
                break missingId;
            }
            id = R.id.mtf_dialog_msg;
            TextView msgText = rootView.findViewById(id);
            if (msgText == null) {
                break missingId;
            }
            id = R.id.mtf_dialog_title;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.mtf_left;
            TextView leftButton = rootView.findViewById(id);
            if (leftButton == null) {
                break missingId;
            }
            // The mtf_line and mtf_line_vertical views are required like the text views; a layout
            // lacking either fails here.
            id = R.id.mtf_line;
            View line = rootView.findViewById(id);
            if (line == null) {
                break missingId;
            }
            id = R.id.mtf_line_vertical;
            View lineVertical = rootView.findViewById(id);
            if (lineVertical == null) {
                break missingId;
            }
            id = R.id.mtf_right;
            TextView rightButton = rootView.findViewById(id);
            if (rightButton == null) {
                break missingId;
            }
            // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
            return new MtfDialogDoubleBinding((ConstraintLayout) rootView, hintText,
                    msgText, titleText, leftButton, line, lineVertical, rightButton);
        }
        // A layout without mtf_right, for example, reports com.renvozo.finance:id/mtf_right.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
