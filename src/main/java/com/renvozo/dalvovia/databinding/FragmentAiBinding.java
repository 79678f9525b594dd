/*
 * Base type for the AI fragment binding. It exposes the banner and the list as final fields, set
 * once by the constructor from views a concrete binding found, and its factory inflates
 * fragment_ai through DataBindingUtil.
 */
package com.renvozo.dalvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.renvozo.dalvovia.R;
import com.renvozo.dalvovia.widget.banner.BannerView;

/** The binding of layout/fragment_ai.xml. */
public abstract class FragmentAiBinding extends ViewDataBinding {
  @NonNull
  public final BannerView banner;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A subclass passes slot 1 as the banner and slot 2 as the list; the fields never change
   * afterwards.
   */
  protected FragmentAiBinding(Object bindingComponent, View root, int localFieldCount, BannerView banner, RecyclerView recyclerView) {
    super(bindingComponent, root, localFieldCount);
    this.banner = banner;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentAiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_ai, root, attachToRoot);
  }
}
