/*
 * Hosts one WebOnlineFragment for a single page. onCreate reads LaunchWebParams from the "param"
 * extra and rejects a missing url, then either reuses the fragment restored under FRAGMENT_TAG or
 * creates and adds a new one. Activity results, new intents and back presses go to that fragment,
 * and permission results go to the last command set. The photo picker handler is tied to the same
 * fragment.
 */
package com.renvozo.mtcpweb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvozo.mtcpweb.jsbridge.command.permission.ApplyForPermissionCommand;

import app.webbridge.WebNavigator;
import app.image.util.LatestTaskRunner;
import app.image.util.PhotoPickerHandler;
import app.image.util.ToastUtils;

public class WebViewActivity extends BaseWebActivity {
	public static final String PARAM = "param";

	private WebOnlineFragment mFragment;
	private final PhotoPickerHandler mPhotoPickerHandler = new PhotoPickerHandler(this);
	private LatestTaskRunner photoLibraryThreadPool;

	private ApplyForPermissionCommand command;

	public WebOnlineFragment getFragment() {
		return mFragment;
	}

	/**
	 * Synchronized so that callers on different threads get the same lazily created runner rather
	 * than two separate ones.
	 */
	public synchronized LatestTaskRunner getPhotoLibraryThreadPool() {
		if (photoLibraryThreadPool == null) {
			photoLibraryThreadPool = new LatestTaskRunner();
		}
		return photoLibraryThreadPool;
	}

	public PhotoPickerHandler getPhotoPickerHandler() {
		return mPhotoPickerHandler;
	}

	/**
	 * Overridable creation step; by default it delegates to WebNavigator.createOnlineFragment.
	 */
	public WebOnlineFragment getWebOnlineFragment(LaunchWebParams params) {
		return WebNavigator.createOnlineFragment(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mFragment != null) {
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LaunchWebParams params = (LaunchWebParams) intent.getSerializableExtra(PARAM);
		// Checked before setContentView, so an invalid launch finishes without inflating the
		// layout.
		if (params == null || TextUtils.isEmpty(params.url)) {
			ToastUtils.showToastResId(R.string.web_error_url_illegal);
			finish();
			return;
		}
		initStatusBarStyle(params.fullScreen);
		setContentView(R.layout.web_webview_activity);
		FragmentManager manager = getSupportFragmentManager();
		// After recreation the fragment manager restores the earlier fragment by tag. Reusing it
		// and returning early keeps a second fragment from being added on top.
		Fragment restored = manager.findFragmentByTag(AbsWebViewFragment.FRAGMENT_TAG);
		if (restored instanceof WebOnlineFragment) {
			mFragment = (WebOnlineFragment) restored;
			mPhotoPickerHandler.setFragment(mFragment);
			return;
		}
		mFragment = getWebOnlineFragment(params);
		mPhotoPickerHandler.setFragment(mFragment);

		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.content_frame, mFragment, AbsWebViewFragment.FRAGMENT_TAG);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed if checkBackClick returns true, or else if onBack returns true.
		// Otherwise it falls through to super's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFragment != null) {
			if (mFragment.checkBackClick()) {
				return true;
			}
			
			if (mFragment.onBack()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mFragment != null) {
			mFragment.onNewIntent(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		// Only the latest command passed to setCommand sees the result, and super is called either
		// way.
		if (command != null) {
			command.onPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void setCommand(ApplyForPermissionCommand command) {
		this.command = command;
	}
}
