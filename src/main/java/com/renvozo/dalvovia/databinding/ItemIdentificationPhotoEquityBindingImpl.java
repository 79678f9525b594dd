/*
 * Implements the identification-photo equity item binding by copying the equity info's title,
 * description and equity type into three text views. Pending work is tracked as bits in
 * mDirtyFlags. Setters and invalidateAll set bits under the object lock and request a rebind.
 * executeBindings later takes the mask, clears it, and refreshes the texts only when a relevant
 * bit is set. The constructor calls invalidateAll, so the first pass fills the views even if no
 * equity info is ever set.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvozo.dalvovia.model.IdentificationPhotoEquityInfo;

public class ItemIdentificationPhotoEquityBindingImpl extends ItemIdentificationPhotoEquityBinding {

  /**
   * Both tables are null, so mapBindings gets no included-layout table and no id-to-slot table.
   */
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public ItemIdentificationPhotoEquityBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Collects the bound views into a four-slot array, then hands it to the main constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public ItemIdentificationPhotoEquityBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // Slot order is 0 root layout, 1 equity type text, 2 title text, 3 description text. This
    // differs from the superclass parameter order, so the indexes must stay in step.
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[3]
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        );
    this.rootLayout.setTag(null);
    this.descriptionText.setTag(null);
    this.equityTypeText.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, so 0x8 replaces any pending bits. The 0xc test in
        // executeBindings still covers it.
        mDirtyFlags = 0x8L;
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
      // Routes by variable id: 3 is the click listener, 14 the position, 4 the equity info. Any
      // other id returns false to report the value was not taken.
      if (3 == variableId) {
        setClickListener((android.view.View.OnClickListener) variable);
      }
      else if (14 == variableId) {
        // Unboxes the Integer, so a null variable here throws NullPointerException.
        setPosition((Integer) variable);
      }
      else if (4 == variableId) {
        setEquityInfo((com.renvozo.dalvovia.model.IdentificationPhotoEquityInfo) variable);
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
  public void setPosition(int Position) {
  }
  @Override
  public void setEquityInfo(@Nullable IdentificationPhotoEquityInfo EquityInfo) {
    this.mEquityInfo = EquityInfo;
    synchronized(this) {
        mDirtyFlags |= 0x4L;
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
    // Snapshot and reset happen in one locked step. A bit set by another thread after this point
    // survives for the next pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String equityInfoTitle = null;
    java.lang.String equityInfoDescription = null;
    java.lang.String equityInfoEquityType = null;
    com.renvozo.dalvovia.model.IdentificationPhotoEquityInfo equityInfo = mEquityInfo;

    // 0xc is 0x4 | 0x8, so this runs on an equity change or a full invalidation. Example: after
    // construction the mask is 0x8, and 0x8 & 0xc = 8, so the getters are read. With null equity
    // info all three strings stay null and the texts are cleared.
    if ((dirtyFlags & 0xcL) != 0) {



                if (equityInfo != null) {
                    // read equityInfo.title
                    equityInfoTitle = equityInfo.getTitle();
                    // read equityInfo.description
                    equityInfoDescription = equityInfo.getDescription();
                    // read equityInfo.equityType
                    equityInfoEquityType = equityInfo.getEquityType();
                }
    }
    if ((dirtyFlags & 0xcL) != 0) {

        TextViewBindingAdapter.setText(this.descriptionText, equityInfoDescription);
        TextViewBindingAdapter.setText(this.equityTypeText, equityInfoEquityType);
        TextViewBindingAdapter.setText(this.titleText, equityInfoTitle);
    }
  }
  // dirty flags: 0x4 equity info changed, 0x8 full invalidation
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
