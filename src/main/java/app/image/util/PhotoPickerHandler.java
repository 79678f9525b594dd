/*
 * Wraps the AndroidX photo picker for an activity and hands its result to a fragment as a classic
 * activity result. The constructor registers the launcher right away. launchPicker opens an
 * image-only picker, and onPhotoPicked forwards the chosen Uri to the fragment given through
 * setFragment. Each step catches Throwable and logs it, so a failure leaves the picker doing
 * nothing rather than crashing.
 */
package app.image.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class PhotoPickerHandler {
    public Fragment fragment;
    /**
     * Typed as Object and checked with instanceof before use; it stays null when registration
     * fails.
     */
    public Object photoPickerLauncher;
    public final FragmentActivity activity;

    /**
     * Must be constructed before the activity reaches STARTED, because registerForActivityResult
     * throws after that. That throw is caught and logged, and the launcher stays null.
     */
    public PhotoPickerHandler(FragmentActivity activity) {
        this.activity = activity;
        registerLauncher();
    }

    public static boolean isPhotoPickerAvailable() {
        try {
            return ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable();
        } catch (Throwable e) {
            SdkLog.error("PhotoPickerHandler", "isPhotoPickerAvailable Failed to check if photo picker is available", e);
            return false;
        }
    }

    /**
     * The fragment's onActivityResult gets request code 1681. A null Uri means nothing was chosen
     * and is reported as RESULT_CANCELED. With no fragment set, the result is dropped.
     */
    private void onPhotoPicked(Uri uri) {
        try {
            if (fragment != null) {
                if (null != uri) {
                    Intent intent = new Intent();
                    intent.setData(uri);
                    fragment.onActivityResult(1681, Activity.RESULT_OK, intent);
                    SdkLog.debug("PhotoPickerHandler", "Selected URI: " + uri);
                } else {
                    fragment.onActivityResult(1681, Activity.RESULT_CANCELED, null);
                    SdkLog.debug("PhotoPickerHandler", "No media selected");
                }
            }
        } catch (Exception e) {
            SdkLog.error("PhotoPickerHandler", "Error handling photo picker result", e);
        }
    }

    /**
     * True once registration has stored a launcher, whether or not anything has been picked.
     */
    public boolean hasPickedMedia() {
        try {
            return photoPickerLauncher != null;
        } catch (Throwable e) {
            SdkLog.error("PhotoPickerHandler", "hasPickMedia Failed to check if photo picker is available", e);
            return false;
        }

    }

    public final void registerLauncher() {
        try {
            photoPickerLauncher = activity.registerForActivityResult(
                    new ActivityResultContracts.PickVisualMedia(),
                    this::onPhotoPicked);
        } catch (Throwable e) {
            SdkLog.error("PhotoPickerHandler", "Failed to register photo picker", e);
        }
    }

    public void launchPicker() {
        try {
            // Returns quietly when registration left no launcher.
            if (photoPickerLauncher instanceof ActivityResultLauncher) {
                ((ActivityResultLauncher<PickVisualMediaRequest>) photoPickerLauncher)
                        .launch(new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build());
            }
        } catch (Throwable e) {
            SdkLog.error("PhotoPickerHandler", "Failed to launch photo picker", e);
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
