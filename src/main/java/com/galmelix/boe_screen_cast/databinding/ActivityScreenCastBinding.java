/*
 * Gives typed access to the thirteen views of activity_screen_cast, including a ProgressBar, plus
 * a bindable ActivityScreenCastViewModel. All inflate and bind factories use
 * R.layout.activity_screen_cast; the overloads that take no component fill in
 * DataBindingUtil.getDefaultComponent() and call the deprecated ones. The implementing subclass
 * supplies the views through the protected constructor and defines what setVm does beyond storing
 * the model that getVm returns.
 */
package com.galmelix.boe_screen_cast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galmelix.boe_screen_cast.R;
import com.galmelix.boe_screen_cast.viewmodel.state.ActivityScreenCastViewModel;

public abstract class ActivityScreenCastBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivChangui;

  @NonNull
  public final ImageView ivGaoqin;

  @NonNull
  public final LinearLayout ivSetting;

  @NonNull
  public final ImageView ivShenliu;

  @NonNull
  public final LinearLayout llChangui;

  @NonNull
  public final LinearLayout llGaoqin;

  @NonNull
  public final LinearLayout llShenliu;

  @NonNull
  public final LinearLayout llTop;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView serverBtn;

  @NonNull
  public final LinearLayout tvBreakLink;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvName;

  /**
   * Holds the model last passed to setVm; it is null until then, and getVm returns it unchanged.
   */
  @Bindable
  protected ActivityScreenCastViewModel mVm;

  /**
   * Views arrive already resolved from the inflated hierarchy and are only stored;
   * _localFieldCount sets how many observable objects the base class can track.
   */
  protected ActivityScreenCastBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivChangui, ImageView ivGaoqin, LinearLayout ivSetting, ImageView ivShenliu,
      LinearLayout llChangui, LinearLayout llGaoqin, LinearLayout llShenliu, LinearLayout llTop,
      ProgressBar progressBar, TextView serverBtn, LinearLayout tvBreakLink, TextView tvDeviceName,
      TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivChangui = ivChangui;
    this.ivGaoqin = ivGaoqin;
    this.ivSetting = ivSetting;
    this.ivShenliu = ivShenliu;
    this.llChangui = llChangui;
    this.llGaoqin = llGaoqin;
    this.llShenliu = llShenliu;
    this.llTop = llTop;
    this.progressBar = progressBar;
    this.serverBtn = serverBtn;
    this.tvBreakLink = tvBreakLink;
    this.tvDeviceName = tvDeviceName;
    this.tvName = tvName;
  }

  /**
   * Abstract so the subclass can pair storing the model with whatever dirty-flag and rebind work
   * its layout needs.
   */
  public abstract void setVm(@Nullable ActivityScreenCastViewModel vm);

  @Nullable
  public ActivityScreenCastViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ActivityScreenCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component; with attachToRoot true the inflated root is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityScreenCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout resource under root and returns the binding object
    // created for it.
    return ViewDataBinding.<ActivityScreenCastBinding>inflateInternal(inflater, R.layout.activity_screen_cast, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityScreenCastBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityScreenCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the root unattached, and no parent layout
    // params are applied to it.
    return ViewDataBinding.<ActivityScreenCastBinding>inflateInternal(inflater, R.layout.activity_screen_cast, null, false, component);
  }

  public static ActivityScreenCastBinding bind(@NonNull View view) {
    // Binds to an existing view inflated from activity_screen_cast rather than creating a new
    // hierarchy.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityScreenCastBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind returns a ViewDataBinding; the cast narrows it to this layout's binding
    // type.
    return (ActivityScreenCastBinding)bind(component, view, R.layout.activity_screen_cast);
  }
}
