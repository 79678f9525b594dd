/*
 * Base type for the certificate classification fragment binding. It exposes a loading view and a
 * list as final fields set by the constructor, and its factory inflates
 * fragment_certificate_classify through DataBindingUtil.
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
import com.renvozo.dalvovia.widget.AppLoadingView;

/** The binding of layout/fragment_certificate_classify.xml. */
public abstract class FragmentCertificateClassifyBinding extends ViewDataBinding {
  /**
   * Taken from binding slot 1, found by the app_loading_view id.
   */
  @NonNull
  public final AppLoadingView loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A subclass passes the views in field order: the loading view first and the list second.
   */
  protected FragmentCertificateClassifyBinding(Object bindingComponent, View root, int localFieldCount, AppLoadingView loadingView, RecyclerView recyclerView) {
    super(bindingComponent, root, localFieldCount);
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentCertificateClassifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_certificate_classify, root, attachToRoot);
  }
}
