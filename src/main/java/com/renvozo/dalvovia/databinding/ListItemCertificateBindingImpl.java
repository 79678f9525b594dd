/*
 * Binds one list item's views to a SelectedInfo and a click listener, and uses a bit mask of dirty
 * flags to decide which views to refresh. Each setter stores its value, sets its own bit (0x1 for
 * the info, 0x2 for the listener) and requests a rebind. executeBindings later takes and clears
 * the flags under the lock and pushes only the affected values to the views. Bit 0x4 marks
 * everything dirty, and bits 0x8 to 0x100 are set only inside one pass to record which branch of
 * each condition was taken. When the info's id is 3, the number and date lines are hidden and the
 * name line shows a fixed string; for any other id they show pixel and millimetre sizes.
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
import com.renvozo.dalvovia.model.SelectedInfo;

public class ListItemCertificateBindingImpl extends ListItemCertificateBinding  {

    /**
     * No included layouts, so mapBindings only has to fill the slots for views in this layout
     * itself.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the two view ids to slots 6 and 7 of the bindings array; these indices must match the
     * casts in the constructor below.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_vip, 6);
        sViewsWithIds.put(R.id.iv_lock, 7);
    }
    /**
     * The item's root container, taken from slot 0; it is the view that receives the click
     * listener.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    public ListItemCertificateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills an array of 8 slots, which the other
        // constructor then unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ListItemCertificateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields tracked, which is why onFieldChange has nothing
        // to react to.
        super(bindingComponent, root, 0
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[1]
            );
        // Tags on the bound views are cleared after lookup, and then setRootTag stores this
        // binding on the root view.
        this.iconImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText.setTag(null);
        this.numberText.setTag(null);
        this.dateText.setTag(null);
        this.statusText.setTag(null);
        setRootTag(root);
        // Marks every binding dirty so the first executeBindings pass writes all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops any other bits; 0x4 alone passes both the 0x5
                // and 0x6 tests in executeBindings, so every view is refreshed.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only ids 2 and 3 are accepted; any other id returns false so the caller knows the
        // variable was not consumed here.
        if (2 == variableId) {
            setSelectedInfo((SelectedInfo) variable);
        }
        else if (3 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelectedInfo(@Nullable SelectedInfo SelectedInfo) {
        // The field is written before the flag is set, so a pass that sees bit 0x1 also reads the
        // new value.
        this.mSelectedInfo = SelectedInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners are told that property 2 changed before the rebind is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported back.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock means that a setter called during this
        // pass sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMin = 0;
        int androidxDatabindingViewDataBindingSafeUnboxSelectedInfoId = 0;
        SelectedInfo selectedInfo = mSelectedInfo;
        String androidxDatabindingViewDataBindingSafeUnboxSelectedInfoName = null;
        boolean numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoIdEqualsTYPECERTIFICATE = false;
        String dateTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMin = null;
        int androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdHeight = 0;
        int androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMax = 0;
        String numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSizeStringSdSizeMinDateTextResourcesGetStringRString = null;
        String numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSizeStringSdSizeMinDateTextResourcesGetStringRStringAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMax = null;
        int androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdWidth = 0;
        String selectedInfoSizeStringSdWidthNumberTextResourcesGetStringRStringSdHeightString = null;
        String selectedInfoSizeStringSdWidthNumberTextResourcesGetStringRString = null;
        String numberTextString = null;
        int androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHot = 0;
        int numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoIdEqualsTYPECERTIFICATEViewGONEViewVISIBLE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHotEquals1 = false;
        int androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHotEquals1ViewVISIBLEViewGONE = 0;
        View.OnClickListener clickListener = mClickListener;
        int selectedInfoWidth = 0;
        int selectedInfoHeight = 0;
        String selectedInfoWidthNameTextResourcesGetStringRStringSelectedInfoHeight = null;
        String nameTextResourcesGetStringRString = null;
        String nameTextString = null;

        // 0x5 means either the info changed (0x1) or everything was invalidated (0x4).
        if ((dirtyFlags & 0x5L) != 0) {



                // With a null info, every number stays 0 and the name stays null, so the texts
                // start with "0", the id counts as not 3, and the number and date lines stay
                // visible.
                if (selectedInfo != null) {
                    // read selectedInfo.sd_size_min
                    androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMin = selectedInfo.getSd_size_min();
                    // read selectedInfo.id
                    androidxDatabindingViewDataBindingSafeUnboxSelectedInfoId = selectedInfo.getId();
                    // read selectedInfo.name
                    androidxDatabindingViewDataBindingSafeUnboxSelectedInfoName = selectedInfo.getName();
                    // read selectedInfo.sd_height
                    androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdHeight = selectedInfo.getSd_height();
                    // read selectedInfo.sd_size_max
                    androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMax = selectedInfo.getSd_size_max();
                    // read selectedInfo.sd_width
                    androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdWidth = selectedInfo.getSd_width();
                    // read selectedInfo.isHot()
                    androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHot = selectedInfo.isHot();
                }


                // read selectedInfo.sd_size_min + R.string.md
                dateTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMin = androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMin + dateText.getResources().getString(R.string.md);


                // read selectedInfo.id == 3
                numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoIdEqualsTYPECERTIFICATE = (androidxDatabindingViewDataBindingSafeUnboxSelectedInfoId) == (3);


                // read selectedInfo.sd_width + R.string.picture_size
                selectedInfoSizeStringSdWidthNumberTextResourcesGetStringRString = androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdWidth + numberText.getResources().getString(R.string.picture_size);


                // read selectedInfo.isHot() == 1
                androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHotEquals1 = (androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHot) == (1);
            // Records the id branch as 0x40 and 0x100 for id 3, or 0x20 and 0x80 otherwise; only
            // 0x80 is read later, and it gates the millimetre text.
            if((dirtyFlags & 0x5L) != 0) {
                if(numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoIdEqualsTYPECERTIFICATE) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
            }
            // Records the isHot branch as 0x10 or 0x8; neither bit is read again in this pass.
            if((dirtyFlags & 0x5L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHotEquals1) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                // read selectedInfo.sd_size_min + R.string.md + selectedInfo.sd_size_max
                numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSizeStringSdSizeMinDateTextResourcesGetStringRStringAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMax = dateTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMin + androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMax;
                // read selectedInfo.id == 3 ? View.GONE : View.VISIBLE
                numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoIdEqualsTYPECERTIFICATEViewGONEViewVISIBLE = ((numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoIdEqualsTYPECERTIFICATE) ? (View.GONE) : (View.VISIBLE));
                // read selectedInfo.sd_width + R.string.picture_size + selectedInfo.sd_height
                selectedInfoSizeStringSdWidthNumberTextResourcesGetStringRStringSdHeightString = selectedInfoSizeStringSdWidthNumberTextResourcesGetStringRString + androidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdHeight;
                // read selectedInfo.isHot() == 1 ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHotEquals1ViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHotEquals1) ? (View.VISIBLE) : (View.GONE));
                // read selectedInfo.sd_size_min + R.string.md + selectedInfo.sd_size_max + R.string.m
                numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSizeStringSdSizeMinDateTextResourcesGetStringRString = numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSizeStringSdSizeMinDateTextResourcesGetStringRStringAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSdSizeMax + dateText.getResources().getString(R.string.m);
                // For example, with sd_width 1080 and sd_height 1920 this becomes "1080", the
                // picture_size string, "1920" and then string resource 2131756056.
                numberTextString = selectedInfoSizeStringSdWidthNumberTextResourcesGetStringRStringSdHeightString + numberText.getResources().getString(2131756056);
        }
        // the size in millimetres is only needed when the item is not of type 3
        if ((dirtyFlags & 0x80L) != 0) {

                // Uses width and height, which are separate from sd_width and sd_height; both stay
                // 0 when the info is null.
                if (selectedInfo != null) {
                    // read selectedInfo.width
                    selectedInfoWidth = selectedInfo.getWidth();
                    // read selectedInfo.height
                    selectedInfoHeight = selectedInfo.getHeight();
                }
                // read selectedInfo.width + R.string.picture_size + selectedInfo.height
                selectedInfoWidthNameTextResourcesGetStringRStringSelectedInfoHeight = selectedInfoWidth + nameText.getResources().getString(R.string.picture_size) + selectedInfoHeight;
                // Width, the picture_size separator, height and the picture_size_mm suffix make up
                // the name text for items whose id is not 3.
                nameTextResourcesGetStringRString = selectedInfoWidthNameTextResourcesGetStringRStringSelectedInfoHeight + nameText.getResources().getString(R.string.picture_size_mm);
        }
        if ((dirtyFlags & 0x5L) != 0) {

                // For id 3 the fixed resource string is used. Otherwise the millimetre text
                // applies, and bit 0x80 was set in this same pass precisely for that case, so the
                // text has already been built.
                nameTextString = ((numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoIdEqualsTYPECERTIFICATE) ? (nameText.getResources().getString(2131756004)) : (nameTextResourcesGetStringRString));
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The icon shows only when isHot() returns exactly 1; any other value hides it.
            this.iconImage.setVisibility(androidxDatabindingViewDataBindingSafeUnboxSelectedInfoIsHotEquals1ViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.nameText, nameTextString);
            TextViewBindingAdapter.setText(this.numberText, numberTextString);
            // The number and date lines share one visibility value, so both are hidden together
            // when the id is 3.
            this.numberText.setVisibility(numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoIdEqualsTYPECERTIFICATEViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.dateText, numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoSizeStringSdSizeMinDateTextResourcesGetStringRString);
            this.dateText.setVisibility(numberTextAndroidxDatabindingViewDataBindingSafeUnboxSelectedInfoIdEqualsTYPECERTIFICATEViewGONEViewVISIBLE);
            // statusText shows the raw name, which is null when no info is set.
            TextViewBindingAdapter.setText(this.statusText, androidxDatabindingViewDataBindingSafeUnboxSelectedInfoName);
        }
        // 0x6 means either the listener changed (0x2) or everything was invalidated (0x4); a null
        // listener is passed on as it is.
        if ((dirtyFlags & 0x6L) != 0) {

            this.rootLayout.setOnClickListener(clickListener);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
