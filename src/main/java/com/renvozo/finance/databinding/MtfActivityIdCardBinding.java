/*
 * Holds typed references to the views of the mtf_activity_id_card layout so callers avoid repeated
 * lookups. Either inflate call inflates the layout and passes its root to bind. bind looks up
 * sixteen views by id in a fixed order and wraps the two included layouts in their own bindings.
 * At the first absent id it throws NullPointerException carrying that id's resource name. All
 * fields are final and set once in the constructor.
 */
package com.renvozo.finance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvozo.finance.R;

public final class MtfActivityIdCardBinding implements ViewBinding {
    @NonNull
    public final ImageView backCameraImage;

    @NonNull
    public final ImageView backCardImage;

    @NonNull
    public final TextView backDescText;

    @NonNull
    public final ImageView backUploadImage;

    @NonNull
    public final TextView bottomCopyText;

    @NonNull
    public final ImageView frontCameraImage;

    @NonNull
    public final ImageView frontCardImage;

    @NonNull
    public final TextView frontDescText;

    @NonNull
    public final ImageView frontUploadImage;

    @NonNull
    public final TextView mainCopyText;

    @NonNull
    public final TextView nextText;

    @NonNull
    public final TextView promptCopyText;

    @NonNull
    public final TextView subCopyText;

    /**
     * The layout root itself, cast from the view handed to bind, so that view must be a
     * LinearLayout.
     */
    @NonNull
    public final LinearLayout root;

    /**
     * Built by MtfLoadingLayoutBinding.bind, which needs the included view to be a
     * ConstraintLayout holding a progress_bar child.
     */
    @NonNull
    public final MtfLoadingLayoutBinding loadingLayout;

    @NonNull
    public final MtfTitleLayoutBinding titleLayout;

    /**
     * Positional order differs from the field order above: titleLayout follows bottomCopyText and
     * loadingLayout follows frontUploadImage. Many arguments share a type, so a swapped argument
     * compiles silently; keep bind's call in step with this list.
     */
    public MtfActivityIdCardBinding(@NonNull LinearLayout rootView,
                                     @NonNull ImageView backCameraImage, @NonNull ImageView backCardImage,
                                     @NonNull TextView backDescText, @NonNull ImageView backUploadImage,
                                     @NonNull TextView bottomCopyText, @NonNull MtfTitleLayoutBinding titleLayout,
                                     @NonNull ImageView frontCameraImage, @NonNull ImageView frontCardImage,
                                     @NonNull TextView frontDescText, @NonNull ImageView frontUploadImage,
                                     @NonNull MtfLoadingLayoutBinding loadingLayout, @NonNull TextView mainCopyText,
                                     @NonNull TextView nextText, @NonNull TextView promptCopyText,
                                     @NonNull ImageView shootSkillImage, @NonNull TextView subCopyText) {
        this.root = rootView;
        this.backCameraImage = backCameraImage;
        this.backCardImage = backCardImage;
        this.backDescText = backDescText;
        this.backUploadImage = backUploadImage;
        this.bottomCopyText = bottomCopyText;
        this.titleLayout = titleLayout;
        this.frontCameraImage = frontCameraImage;
        this.frontCardImage = frontCardImage;
        this.frontDescText = frontDescText;
        this.frontUploadImage = frontUploadImage;
        this.loadingLayout = loadingLayout;
        this.mainCopyText = mainCopyText;
        this.nextText = nextText;
        this.promptCopyText = promptCopyText;
        this.subCopyText = subCopyText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MtfActivityIdCardBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params from, so the
        // root's layout_* attributes are not applied until it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MtfActivityIdCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false and adds the view by hand, because attach true would
        // make inflate return the parent, while bind must receive the layout root.
        View root = inflater.inflate(R.layout.mtf_activity_id_card, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MtfActivityIdCardBinding bind(@NonNull View rootView) {
        int id;
        // id always names the lookup in progress, so any break out of this labeled block lets the
        // code after it report exactly which view was absent; the return inside is the only exit
        // that does not throw.
        missingId:
        {
            id = R.id.mtf_back_camera;
            ImageView backCameraImage = rootView.findViewById(id);
            if (backCameraImage == null) {
                break missingId;
            }
            id = R.id.mtf_back_card;
            ImageView backCardImage = rootView.findViewById(id);
            if (backCardImage == null) {
                break missingId;
            }
            id = R.id.mtf_back_desc;
            TextView backDescText = rootView.findViewById(id);
            if (backDescText == null) {
                break missingId;
            }
            id = R.id.mtf_back_upload;
            ImageView backUploadImage = rootView.findViewById(id);
            if (backUploadImage == null) {
                break missingId;
            }
            id = R.id.mtf_bottom_copy;
            TextView bottomCopyText = rootView.findViewById(id);
            if (bottomCopyText == null) {
                break missingId;
            }
            id = R.id.mtf_fl_title;
            View titleLayout = rootView.findViewById(id);
            if (titleLayout == null) {
                break missingId;
            }
            // The title view is wrapped at once, before the remaining lookups; if that nested bind
            // throws, its exception propagates unchanged instead of the missing-id error below.
            MtfTitleLayoutBinding binding_titleLayout = MtfTitleLayoutBinding.bind(titleLayout);
            id = R.id.mtf_front_camera;
            ImageView frontCameraImage = rootView.findViewById(id);
            if (frontCameraImage == null) {
                break missingId;
            }
            id = R.id.mtf_front_card;
            ImageView frontCardImage = rootView.findViewById(id);
            if (frontCardImage == null) {
                break missingId;
            }
            id = R.id.mtf_front_desc;
            TextView frontDescText = rootView.findViewById(id);
            if (frontDescText == null) {
                break missingId;
            }
            id = R.id.mtf_front_upload;
            ImageView frontUploadImage = rootView.findViewById(id);
            if (frontUploadImage == null) {
                break missingId;
            }
            id = R.id.mtf_loading_view;
            View loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }
            // A loading view that is not a ConstraintLayout gives ClassCastException, and one
            // without its child gives a NullPointerException naming progress_bar rather than
            // mtf_loading_view.
            MtfLoadingLayoutBinding binding_loadingLayout = MtfLoadingLayoutBinding.bind(loadingLayout);
            id = R.id.mtf_main_copy;
            TextView mainCopyText = rootView.findViewById(id);
            if (mainCopyText == null) {
                break missingId;
            }
            id = R.id.mtf_next;
            TextView nextText = rootView.findViewById(id);
            if (nextText == null) {
                break missingId;
            }
            id = R.id.mtf_prompt_copy;
            TextView promptCopyText = rootView.findViewById(id);
            if (promptCopyText == null) {
                break missingId;
            }
            id = R.id.mtf_shoot_skill;
            ImageView shootSkillImage = rootView.findViewById(id);
            if (shootSkillImage == null) {
                break missingId;
            }
            id = R.id.mtf_sub_copy;
            TextView subCopyText = rootView.findViewById(id);
            if (subCopyText == null) {
                break missingId;
            }
            // Runs only after every lookup passed; the cast throws ClassCastException if the
            // layout root is not a LinearLayout.
            return new MtfActivityIdCardBinding((LinearLayout) rootView,
                    backCameraImage, backCardImage, backDescText,
                    backUploadImage, bottomCopyText, binding_titleLayout,
                    frontCameraImage, frontCardImage, frontDescText,
                    frontUploadImage, binding_loadingLayout, mainCopyText,
                    nextText, promptCopyText, shootSkillImage, subCopyText);
        }
        // getResourceName gives the package:type/entry form, e.g.
        // com.renvozo.finance:id/mtf_sub_copy when that view is absent; this local does not clash
        // with the label of the same name, since Java keeps labels and variables apart.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
