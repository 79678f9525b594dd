/*
 * Gives typed access to the mtf_dialog_single layout. inflate inflates it, adds it to a parent on
 * request and passes the root to bind. bind requires four views by id, throws NullPointerException
 * naming the first one missing, and expects a ConstraintLayout root.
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

public final class MtfDialogSingleBinding implements ViewBinding {
    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final TextView msgText;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView titleText;

    /**
     * Argument order is confirm, msg, title, line; the three text views share a type, so bind must
     * pass them in this order or the fields point at the wrong views.
     */
    public MtfDialogSingleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView confirmButton,
                                   @NonNull TextView msgText, @NonNull TextView titleText, @NonNull View line) {
        this.root = rootView;
        this.confirmButton = confirmButton;
        this.msgText = msgText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MtfDialogSingleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MtfDialogSingleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attach false keeps the returned view the layout root; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.mtf_dialog_single, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MtfDialogSingleBinding bind(@NonNull View rootView) {
        int id;
        // A break out of this block leaves id at the failed lookup, e.g. mtf_line if only that
        // view is absent, and the message below names it.
        missingId:
        {
            id = R.id.mtf_confirm;
            TextView confirmButton = rootView.findViewById(id);
            if (confirmButton == null) {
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
            id = R.id.mtf_line;
            View line = rootView.findViewById(id);
            if (line == null) {
                break missingId;
            }
            // Reached only when all four lookups succeed; the cast throws ClassCastException if
            // the root is another type.
            return new MtfDialogSingleBinding((ConstraintLayout) rootView, confirmButton,
                    msgText, titleText, line);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
