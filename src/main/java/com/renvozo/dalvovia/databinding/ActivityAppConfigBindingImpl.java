/*
 * Binding with no variables or expressions for a 26-slot layout. mapBindings puts the root in slot
 * 0 and fills slots 1 to 25 from the id table. The second constructor casts each slot to its
 * widget type and passes the slots in the base constructor's order. A dirty flag records only
 * whether a rebind is pending, and executeBindings just clears it.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.dalvovia.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class ActivityAppConfigBindingImpl extends ActivityAppConfigBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * All bits are set at creation; the constructor's invalidateAll lowers the flag to 1, and
     * executeBindings lowers it to 0.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(2131230987, 1);
        sViewsWithIds.put(2131231398, 2);
        sViewsWithIds.put(2131231400, 3);
        sViewsWithIds.put(2131230981, 4);
        sViewsWithIds.put(2131231279, 5);
        sViewsWithIds.put(2131232076, 6);
        sViewsWithIds.put(2131232075, 7);
        sViewsWithIds.put(2131232115, 8);
        sViewsWithIds.put(2131231838, 9);
        sViewsWithIds.put(2131231842, 10);
        sViewsWithIds.put(2131231843, 11);
        sViewsWithIds.put(2131231844, 12);
        sViewsWithIds.put(2131231845, 13);
        sViewsWithIds.put(2131231840, 14);
        sViewsWithIds.put(2131232181, 15);
        sViewsWithIds.put(2131231928, 16);
        sViewsWithIds.put(2131232204, 17);
        sViewsWithIds.put(2131232162, 18);
        sViewsWithIds.put(2131232087, 19);
        sViewsWithIds.put(2131230947, 20);
        sViewsWithIds.put(2131231103, 21);
        sViewsWithIds.put(2131230904, 22);
        // This entry uses a named resource id rather than a raw number. It fills slot 23, which
        // the constructor passes as the first view argument, a ConstraintLayout.
        sViewsWithIds.put(R.id.bottom, 23);
        sViewsWithIds.put(2131232088, 24);
        sViewsWithIds.put(2131232165, 25);
    }

    public ActivityAppConfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 slots: the root at index 0 plus the 25 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }

    public ActivityAppConfigBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Traced through the base constructor's positional assignment: backImage is bindings[2],
        // modeGroup bindings[9], saveButton bindings[22], notifySwitch bindings[20],
        // serverEditText bindings[21] and autoLoginSwitch bindings[16]. versionText is
        // bindings[24], titleText bindings[7], summaryText bindings[17], footerText bindings[25]
        // and rootLayout bindings[0].
        super(bindingComponent, root, 0, (ConstraintLayout)bindings[23],
                (Button)bindings[22],
                (SwitchMaterial)bindings[20],
                (ConstraintLayout)bindings[4],
                (FrameLayout)bindings[1],
                (ConstraintLayout)bindings[0],
                (EditText)bindings[21],
                (ImageView)bindings[5],
                (ImageView)bindings[2],
                (TextView)bindings[3],
                (RadioGroup)bindings[9],
                (RadioButton)bindings[14],
                (RadioButton)bindings[10],
                (RadioButton)bindings[11],
                (RadioButton)bindings[12],
                (RadioButton)bindings[13],
                (SwitchMaterial)bindings[16],
                (TextView)bindings[7],
                (TextView)bindings[6],
                (TextView)bindings[19],
                (TextView)bindings[24],
                (TextView)bindings[8],
                (TextView)bindings[18],
                (TextView)bindings[25],
                (TextView)bindings[15],
                (TextView)bindings[17]);
        // rootLayout is the root view here, so clearing its layout tag and then calling setRootTag
        // attaches this binding to that same view.
        this.rootLayout.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        // requestRebind schedules a pass that calls executeBindings rather than updating views
        // right away.
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any id and stores nothing, so callers always see true.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Locks the same monitor as invalidateAll and hasPendingBindings, which read and write the
        // same flag.
        synchronized(this) {
            this.mDirtyFlags = 0L;
        }
    }
}
