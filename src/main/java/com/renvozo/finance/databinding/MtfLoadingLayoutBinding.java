/*
 * Wraps an already inflated loading layout. bind checks that it holds a progress_bar view, casts
 * the root to ConstraintLayout, and exposes it both as root and as contentLayout.
 */
package com.renvozo.finance.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.renvozo.finance.R;

public final class MtfLoadingLayoutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ConstraintLayout root;

    public MtfLoadingLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout,
                                    @NonNull ProgressBar progressBar) {
        this.root = rootView;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MtfLoadingLayoutBinding bind(@NonNull View rootView) {
        // contentLayout is the same object as root; a root that is not a ConstraintLayout throws
        // ClassCastException before the progress bar is checked.
        ConstraintLayout contentLayout = (ConstraintLayout) rootView;

        // Only progress_bar is required; without it the NullPointerException message carries its
        // resource name.
        int id = R.id.progress_bar;
        ProgressBar progressBar = rootView.findViewById(id);
        if (progressBar == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new MtfLoadingLayoutBinding((ConstraintLayout) rootView, contentLayout, progressBar);
    }
}
