/*
 * Has the same "param" argument setup as WebOnlineFragment, but its view comes from a
 * TabWebFragment. MultiWebActivity casts each pager page to this type when handling back.
 */
package com.renvozo.mtcpweb;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.webview.TabWebFragment;
import app.webview.WebFragmentApi;

public class WebTabFragment extends AbsWebViewFragment {

	public static WebTabFragment newInstance(@NonNull LaunchWebParams params) {
		WebTabFragment fragment = new WebTabFragment();
		Bundle args = new Bundle();
		args.putSerializable("param", params);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public WebFragmentApi onCreateViewHolder() {
		return new TabWebFragment();
	}

}
