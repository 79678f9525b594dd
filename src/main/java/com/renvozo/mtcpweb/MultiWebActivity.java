/*
 * Shows several web pages as swipeable tabs. onCreate reads a URL-encoded JSON array of title/url
 * objects from the "param" extra, and parseParams turns it into String[] pairs. initView then
 * hands those pairs to a WebViewPagerAdapter that backs a ViewPager and its tab indicator. Page
 * selection updates currentPage, which onBackPressed uses to reach the visible WebTabFragment.
 */
package com.renvozo.mtcpweb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.mtcpweb.jsbridge.command.permission.ApplyForPermissionCommand;
import com.renvozo.mtcpweb.view.viewpager.adapter.WebViewPagerAdapter;
import com.renvozo.mtcpweb.view.viewpager.indicator.NewTabPageIndicator;
import com.renvozo.webview.utils.UnProguard;

import app.image.util.WebUrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MultiWebActivity extends BaseWebActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Gson fills these fields from JSON keys of the same names, so an element
	 * {"title":"A","url":"u"} becomes the pair {"A", "u"} in parseTabs.
	 */
	public static class TabBean implements UnProguard {
		public String title;
		public String url;
	}

	public ViewPager viewPager;

	public NewTabPageIndicator tabIndicator;

	public WebViewPagerAdapter pagerAdapter;
	public List<String[]> tabs;
	public ApplyForPermissionCommand command;

	/**
	 * 当前选择的tab序号
	 */
	public int currentPage;

	public void parseParams() {
		String jsonStr = getIntent().getStringExtra("param");
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}

		try {
			// Only UnsupportedEncodingException is caught, and Java always supports "utf-8". The
			// decoding also turns each '+' into a space.
			jsonStr = URLDecoder.decode(WebUrlUtils.encodeInvalidPercent(jsonStr.trim()), "utf-8");
			tabs = parseTabs(jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public final void setupViewPager() {
		pagerAdapter = new WebViewPagerAdapter(this, getSupportFragmentManager(), tabs);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current one alive, so swiping between nearby
		// tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(this);
		tabIndicator.setViewPager(viewPager);
	}

	public final List<String[]> parseTabs(String entity) {
		List<String[]> tabUrls = new ArrayList<>();
		try {
			@SuppressWarnings("unchecked")
			List<TabBean> result = new Gson().fromJson(entity, new TypeToken<List<TabBean>>() {
			}.getType());
			if (result != null) {
				// A JSON null gives a null result and so an empty list. A null element in the
				// array makes tab.title throw, and the pairs added before it are still returned.
				for (TabBean tab : result) {
					tabUrls.add(new String[]{tab.title, tab.url});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tabUrls;
	}

	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabIndicator = (NewTabPageIndicator) findViewById(R.id.pagerindicator);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Runs after parseParams in onCreate, so tabs is already filled when the adapter is built,
		// or null when the extra was missing.
		setupViewPager();
	}

	@Override
	public void onBackPressed() {
		// If the current page yields a fragment, onBack runs only when checkBackClick returns
		// false, and the activity stays open either way. finish is called only when the adapter
		// gives no fragment for currentPage.
		if (pagerAdapter.getItem(currentPage) != null) {
			WebTabFragment fragment = (WebTabFragment) pagerAdapter.getItem(currentPage);
			if (!fragment.checkBackClick()) {
				fragment.onBack();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initStatusBarStyle();
		setContentView(R.layout.web_activity_multi_web);
		parseParams();
		initView();
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		this.currentPage = position;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		if (command != null) {
			command.onPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void setCommand(ApplyForPermissionCommand command) {
		this.command = command;
	}
}
