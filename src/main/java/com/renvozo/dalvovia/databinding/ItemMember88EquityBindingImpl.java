/*
 * Implements the member equity item binding, copying the equity info's name into the name text.
 * The icon view is resolved by id but never written here. setEquityInfo and invalidateAll set bits
 * in mDirtyFlags under the lock and request a rebind. executeBindings takes and clears the mask,
 * then sets the text when bit 0x2 or 0x4 is present.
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

public class ItemMember88EquityBindingImpl extends ItemMember88EquityBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The icon is found by its id and placed in slot 2. The name text reaches slot 1 through its
    // binding tag.
    sViewsWithIds.put(R.id.icon_image, 2);
  }

  @NonNull
  public final ConstraintLayout rootLayout;

  public ItemMember88EquityBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Three slots: 0 root, 1 name text, 2 icon image.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public ItemMember88EquityBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[2]
        , (TextView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Only the root and name text have their tags cleared; the icon image is left as it is.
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
      // Id 3 maps to the click listener and id 4 to the equity info. Any other id returns false.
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
        // Bit 0x2 marks an equity change, and property id 4 is then announced to observers before
        // the rebind request.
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
    // Reads and clears the mask in one locked step, so concurrent setters are not lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.renvozo.dalvovia.model.MemberEquityInfo equityInfo = mEquityInfo;
    java.lang.String equityInfoName = null;

    // 0x6 is 0x2 | 0x4. Example: after setEquityInfo(null) the mask is 0x2, and 0x2 & 0x6 = 2, so
    // the name string stays null and the text is cleared.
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
