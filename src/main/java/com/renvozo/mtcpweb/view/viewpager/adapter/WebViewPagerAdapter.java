/*
 * Builds one tab page for each entry of the tab list, each entry being a [title, url] array.
 * getItem makes a WebTabFragment with its top bar turned off, and getTabView labels a TextView tab
 * with the same title. Selecting a tab only recolours its label, and a null list acts as an empty
 * one.
 */
package com.renvozo.mtcpweb.view.viewpager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renvozo.mtcpweb.LaunchWebParams;
import com.renvozo.mtcpweb.WebTabFragment;

import java.util.ArrayList;
import java.util.List;

import app.tabs.TabCallback;

/**
 * The pages of a multi-tab web screen: one WebTabFragment per [title, url] pair, with a text tab
 * for each.
 */
public class WebViewPagerAdapter extends FragmentPagerAdapter implements TabCallback {

    private final Context context;
    private final List<String[]> tabs;

    public WebViewPagerAdapter(Context context, FragmentManager manager, List<String[]> tabs) {
        // With this behaviour only the visible page reaches the resumed state; the other pages
        // stop at started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.tabs = tabs == null ? new ArrayList<>() : tabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Index 0 is the title and index 1 the url; an entry shorter than two elements throws
        // ArrayIndexOutOfBoundsException.
        String[] tab = tabs.get(position);
        // The Builder takes the url first, then the title.
        return WebTabFragment.newInstance(new LaunchWebParams.Builder(tab[1], tab[0]).setShowTopBar(false).build());
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public View getTabView(View root, int position) {
        // The given view is reused when it is a TextView; otherwise a new one is made.
        TextView view = root instanceof TextView ? (TextView) root : new TextView(context);
        // 12dp converted to pixels; at density 3 this gives 36.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setText(tabs.get(position)[0]);
        return view;
    }

    @Override
    public void setTabSelected(View root, boolean selected, int position) {
        // The selected label turns blue and the others grey; roots that are not TextViews are left
        // unchanged.
        if (root instanceof TextView) {
            ((TextView) root).setTextColor(selected ? Color.parseColor("#1E6FFF") : Color.parseColor("#666666"));
        }
    }

    @Override
    public void onTabSelected(int position) {
    }
}
