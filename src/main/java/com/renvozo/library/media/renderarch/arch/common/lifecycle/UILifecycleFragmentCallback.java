package com.renvozo.library.media.renderarch.arch.common.lifecycle;

import androidx.fragment.app.FragmentManager;

/**
 * The camera's fragment lifecycle callback: registered with the host fragment's FragmentManager,
 * its subclasses forward each fragment step to the camera nodes.
 */
public abstract class UILifecycleFragmentCallback extends FragmentManager.FragmentLifecycleCallbacks {
}
