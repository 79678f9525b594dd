/*
 * Binds one nullable VipCenterInfoRepo to a layout's views. setVipCenterInfo, or setVariable with
 * id 4, stores the repo and raises dirty bit 1, and invalidateAll raises bit 2. When either bit is
 * set, executeBindings reads the repo and its ActivityInfo, builds label strings and visibility
 * values, and applies them to ten views. Slots 0 to 10 are absent from the id table and are found
 * through their binding tags, which the constructor clears; the id table fills slots 11 to 33.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.renvozo.dalvovia.model.ActivityInfo;
import com.renvozo.dalvovia.model.VipCenterInfoRepo;
import com.renvozo.dalvovia.widget.AppLoadingView;

public class ActivityMemberCenterBindingImpl extends ActivityMemberCenterBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * bindings[0] is not among the arguments passed to super, so the root is kept here; its tag is
     * cleared, but executeBindings never updates it.
     */
    @NonNull
    public final ConstraintLayout mboundView0;
    /**
     * Value 1 means the variable changed and value 2 means invalidateAll was called. Starting at
     * -1 sets both bits, so the first executeBindings does a full pass.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(2131230996, 11);
        sViewsWithIds.put(2131231248, 12);
        sViewsWithIds.put(2131232208, 13);
        sViewsWithIds.put(2131230853, 14);
        sViewsWithIds.put(2131231772, 15);
        sViewsWithIds.put(2131231303, 16);
        sViewsWithIds.put(2131232200, 17);
        sViewsWithIds.put(2131230930, 18);
        sViewsWithIds.put(2131231306, 19);
        sViewsWithIds.put(2131232068, 20);
        sViewsWithIds.put(2131231850, 21);
        sViewsWithIds.put(2131232085, 22);
        sViewsWithIds.put(2131231849, 23);
        sViewsWithIds.put(2131231259, 24);
        sViewsWithIds.put(2131231247, 25);
        sViewsWithIds.put(2131232163, 26);
        sViewsWithIds.put(2131230927, 27);
        sViewsWithIds.put(2131232030, 28);
        sViewsWithIds.put(2131232155, 29);
        sViewsWithIds.put(2131232160, 30);
        sViewsWithIds.put(2131232084, 31);
        sViewsWithIds.put(2131230910, 32);
        sViewsWithIds.put(2131232243, 33);
    }

    public ActivityMemberCenterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 34 slots, indices 0 to 33; the last id entry uses slot 33.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }

    public ActivityMemberCenterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppLoadingView)bindings[14],
                (TextView)bindings[32],
                (TextView)bindings[27],
                (TextView)bindings[18],
                (ConstraintLayout)bindings[10],
                (ConstraintLayout)bindings[6],
                (ConstraintLayout)bindings[11],
                (ConstraintLayout)bindings[1],
                (ShapeableImageView)bindings[25],
                (ImageView)bindings[12],
                (ImageView)bindings[24],
                (ImageView)bindings[16],
                (ImageView)bindings[19],
                (ImageView)bindings[7],
                (NestedScrollView)bindings[15],
                (RecyclerView)bindings[4],
                (RecyclerView)bindings[23],
                (RecyclerView)bindings[21],
                (View)bindings[28],
                (TextView)bindings[20],
                (TextView)bindings[3],
                (TextView)bindings[2],
                (TextView)bindings[5],
                (TextView)bindings[31],
                (TextView)bindings[22],
                (TextView)bindings[29],
                (TextView)bindings[30],
                (TextView)bindings[26],
                (TextView)bindings[17],
                (TextView)bindings[13],
                (TextView)bindings[8],
                (TextView)bindings[9],
                (View)bindings[33]);
        this.nonVipLayout.setTag((Object)null);
        this.vipLayout.setTag((Object)null);
        this.notVipContentLayout.setTag((Object)null);
        this.vipImage.setTag((Object)null);
        // Can only be assigned after super returns, since Java allows no instance field writes
        // before the superclass constructor call.
        this.mboundView0 = (ConstraintLayout)bindings[0];
        this.mboundView0.setTag((Object)null);
        this.activityLayout.setTag((Object)null);
        this.activityTimeText.setTag((Object)null);
        this.activityTitleText.setTag((Object)null);
        this.activityDescriptionText.setTag((Object)null);
        this.discountCountText.setTag((Object)null);
        this.vipExpireText.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets only bit 2. executeBindings tests the mask 3, so a full refresh follows the
            // same path as a variable change.
            this.mDirtyFlags = 2L;
        }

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
        boolean handled = true;
        // Id 4 is the only variable handled, and the cast throws ClassCastException if another
        // type arrives under that id. Other ids return false, so callers can tell the value was
        // not used.
        if (4 == variableId) {
            this.setVipCenterInfo((VipCenterInfoRepo) variable);
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void setVipCenterInfo(@Nullable VipCenterInfoRepo vipCenterInfo) {
        // The field is written before the flag is raised, so the pass that the flag triggers reads
        // the new value. notifyPropertyChanged(4) then informs property listeners, and
        // requestRebind schedules executeBindings.
        this.mVipCenterInfo = vipCenterInfo;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and clearing under the lock means a setVipCenterInfo that lands while views
            // are being updated sets bit 1 again and gets its own pass instead of being wiped.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // Read once, so every value below comes from the same repo even if the field is replaced
        // during this pass.
        VipCenterInfoRepo vipCenterInfo = this.mVipCenterInfo;
        long infoChanged = dirtyFlags & 3L;
        String activityStartTime = null;
        String expireTip;
        String descriptionTips;
        int vipVisibility;
        int nonVipVisibility;
        String activityPeriod;
        String discountTip;
        int activityVisibility;
        int notVipVisibility;
        // Non-zero whenever bit 1 or bit 2 was set. Otherwise the defaults in the else branch
        // apply, and the view block at the end is skipped under the same test.
        if (infoChanged != 0L) {
            String invalidTime;
            ActivityInfo activityInfo;
            Integer eightyDiscountValidNum;
            Integer vip;
            if (vipCenterInfo != null) {
                invalidTime = vipCenterInfo.getInvalidTime();
                activityInfo = vipCenterInfo.getActivityInfo();
                eightyDiscountValidNum = vipCenterInfo.getEightyDiscountValidNum();
                vip = vipCenterInfo.isVip();
            } else {
                // With no repo every source value is null, and the labels built below end in the
                // text null, because Java string concatenation renders null that way.
                vip = null;
                invalidTime = null;
                activityInfo = null;
                eightyDiscountValidNum = null;
            }

            // An invalidTime of "X" gives the fixed prefix followed by X; a null one gives the
            // prefix followed by null.
            expireTip = "会员有效期至：" + invalidTime;
            String discountPrefix = "88折特权：剩余" + eightyDiscountValidNum;
            // safeUnbox turns a null Integer into 0, so a missing vip value counts as not a
            // member.
            int vipState = ViewDataBinding.safeUnbox(vip);
            String activityEndTime;
            Boolean activityStatus;
            if (activityInfo != null) {
                activityStartTime = activityInfo.getActivityStartTime();
                activityEndTime = activityInfo.getActivityEndTime();
                descriptionTips = activityInfo.getDescriptionTips();
                activityStatus = activityInfo.getActivityStatus();
            } else {
                activityStatus = null;
                activityEndTime = null;
                descriptionTips = null;
            }

            // An eightyDiscountValidNum of 3 yields the prefix, then 3, then the suffix character;
            // null yields the prefix, null, then the suffix.
            discountTip = discountPrefix + "次";
            // Only 0 and 1 are recognised; any other vip value, such as 2, makes both isNotVip and
            // isVip false.
            boolean isNotVip = vipState == 0;
            boolean isVip = vipState == 1;
            String activityPrefix = "活动期：" + activityStartTime;
            // A null activityStatus unboxes to false, which hides the activity views.
            boolean activityActive = ViewDataBinding.safeUnbox(activityStatus);
            if (infoChanged != 0L) {
                if (isNotVip) {
                    dirtyFlags |= 512L;
                } else {
                    dirtyFlags |= 256L;
                }
            }

            if ((dirtyFlags & 3L) != 0L) {
                if (isVip) {
                    dirtyFlags |= 8L;
                    dirtyFlags |= 32L;
                } else {
                    dirtyFlags |= 4L;
                    dirtyFlags |= 16L;
                }
            }

            if ((dirtyFlags & 3L) != 0L) {
                if (activityActive) {
                    dirtyFlags |= 128L;
                } else {
                    dirtyFlags |= 64L;
                }
            }

            // 0 is View.VISIBLE and 8 is View.GONE. For vipState 0 the three values are 0, 8 and
            // 0; for 1 they are 8, 0 and 8; for 2 they are 8, 8 and 0.
            notVipVisibility = isNotVip ? 0 : 8;
            vipVisibility = isVip ? 0 : 8;
            nonVipVisibility = isVip ? 8 : 0;
            activityVisibility = activityActive ? 0 : 8;
            // With start "A" and end "B" this gives the fixed prefix followed by A-B; a null
            // activityInfo gives the prefix followed by null-null.
            activityPeriod = activityPrefix + "-" + activityEndTime;
        } else {
            activityPeriod = null;
            discountTip = null;
            expireTip = null;
            descriptionTips = null;
            // These defaults never reach a view, because the block below runs only under the same
            // mask that led to this branch.
            activityVisibility = 0;
            notVipVisibility = 0;
            vipVisibility = 0;
            nonVipVisibility = 0;
        }

        // nonVipLayout follows isNotVip while notVipContentLayout follows !isVip, so the two
        // differ only for vip values other than 0 and 1; vipImage shares vipLayout's value.
        if ((dirtyFlags & 3L) != 0L) {
            this.nonVipLayout.setVisibility(notVipVisibility);
            this.vipLayout.setVisibility(vipVisibility);
            this.notVipContentLayout.setVisibility(nonVipVisibility);
            this.vipImage.setVisibility(vipVisibility);
            this.activityLayout.setVisibility(activityVisibility);
            // TextViewBindingAdapter.setText skips the update when the new text equals the current
            // one, whereas the two plain setText calls at the end always reset the text.
            TextViewBindingAdapter.setText(this.activityTimeText, activityPeriod);
            this.activityTimeText.setVisibility(activityVisibility);
            this.activityTitleText.setVisibility(activityVisibility);
            TextViewBindingAdapter.setText(this.activityDescriptionText, descriptionTips);
            this.activityDescriptionText.setVisibility(activityVisibility);
            // discountCountText is shown and hidden together with the activity views, not with the
            // membership state.
            this.discountCountText.setVisibility(activityVisibility);
            this.discountCountText.setText(discountTip);
            this.vipExpireText.setText(expireTip);
        }
    }
}
