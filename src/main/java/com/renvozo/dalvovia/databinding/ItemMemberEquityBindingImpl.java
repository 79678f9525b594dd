/*
 * Implements the member equity item binding, writing the equity info's name into the name text.
 * The icon and badge are resolved by id but never written here. Setters and invalidateAll set bits
 * in mDirtyFlags under the lock and request a rebind. executeBindings takes and clears the mask,
 * then updates the text when bit 0x2 or 0x4 is set.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvozo.dalvovia.R;
import com.renvozo.dalvovia.model.MemberEquityInfo;

public class ItemMemberEquityBindingImpl extends ItemMemberEquityBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Icon and badge are located by id into slots 2 and 3. The name text reaches slot 1 through
    // its binding tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.icon_image, 2);
    sViewsWithIds.put(R.id.badge_image, 3);
  }

  @NonNull
  public final ConstraintLayout rootLayout;

  public ItemMemberEquityBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Four slots: 0 root, 1 name text, 2 icon image, 3 badge image.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public ItemMemberEquityBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The superclass expects icon, badge, name, so slots are passed as 2, 3, 1.
    super(bindingComponent, root, 0
        , (ImageView) bindings[2]
        , (ImageView) bindings[3]
        , (TextView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.nameText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Full invalidation bit, replacing any pending bits.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Id 3 maps to the click listener and id 4 to the equity info. Other ids return false.
      if (3 == variableId) {
        setClickListener((android.view.View.OnClickListener) variable);
      }
      else if (4 == variableId) {
        setEquityInfo((com.renvozo.dalvovia.model.MemberEquityInfo) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setClickListener(@Nullable View.OnClickListener ClickListener) {
  }
  @Override
  public void setEquityInfo(@Nullable MemberEquityInfo EquityInfo) {
    this.mEquityInfo = EquityInfo;
    synchronized(this) {
        // Bit 0x2 records the equity change; property id 4 is then announced before the rebind
        // request.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // The snapshot and the reset share one lock, so a bit set by a concurrent setter survives for
    // the next pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.renvozo.dalvovia.model.MemberEquityInfo equityInfo = mEquityInfo;
    java.lang.String equityInfoName = null;

    // 0x6 is 0x2 | 0x4. Example: right after construction the mask is 0x4, and 0x4 & 0x6 = 4, so
    // the name is read when equity info is present, otherwise cleared.
    if ((dirtyFlags & 0x6L) != 0) {



                if (equityInfo != null) {
                    // read equityInfo.name
                    equityInfoName = equityInfo.getName();
                }
    }
    if ((dirtyFlags & 0x6L) != 0) {

        TextViewBindingAdapter.setText(this.nameText, equityInfoName);
    }
  }
  // dirty flags: 0x2 equity info changed, 0x4 full invalidation
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
