/*
 * Exposes typed fields for the views of activity_main_cast plus the bindable view model, and
 * offers static inflate and bind factories that all resolve to R.layout.activity_main_cast.
 * Overloads without a component supply DataBindingUtil.getDefaultComponent() and delegate to their
 * deprecated component-taking counterparts. The subclass fills the fields through the protected
 * constructor and implements setVm so that storing a model also schedules a rebind.
 */
package com.galmelix.boe_screen_cast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galmelix.boe_screen_cast.R;
import com.galmelix.boe_screen_cast.viewmodel.state.ActivityMainCastViewModel;

public abstract class ActivityMainCastBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final LinearLayout ivSetting;

  @NonNull
  public final ImageView ivTouping;

  @NonNull
  public final RelativeLayout rlMobileBooth;

  @NonNull
  public final RelativeLayout rlPhoneScreen;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final LinearLayout tvBreakLink;

  @NonNull
  public final TextView tvDisconnect;

  @NonNull
  public final TextView tvTouping;

  /**
   * Read by the subclass's executeBindings to reach showDeviceName; while it is null the bound
   * text is set to null.
   */
  @Bindable
  protected ActivityMainCastViewModel mVm;

  /**
   * _localFieldCount is the number of observable objects the subclass can register; the main-cast
   * subclass passes 1, for the showDeviceName LiveData.
   */
  protected ActivityMainCastBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCamera, LinearLayout ivSetting, ImageView ivTouping, RelativeLayout rlMobileBooth,
      RelativeLayout rlPhoneScreen, RelativeLayout rlTop, LinearLayout tvBreakLink,
      TextView tvDisconnect, TextView tvTouping) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCamera = ivCamera;
    this.ivSetting = ivSetting;
    this.ivTouping = ivTouping;
    this.rlMobileBooth = rlMobileBooth;
    this.rlPhoneScreen = rlPhoneScreen;
    this.rlTop = rlTop;
    this.tvBreakLink = tvBreakLink;
    this.tvDisconnect = tvDisconnect;
    this.tvTouping = tvTouping;
  }

  /**
   * Implementations must store the model in mVm, because getVm returns that field.
   */
  public abstract void setVm(@Nullable ActivityMainCastViewModel vm);

  @Nullable
  public ActivityMainCastViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ActivityMainCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_main_cast under root and returns the binding created for it.
    return ViewDataBinding.<ActivityMainCastBinding>inflateInternal(inflater, R.layout.activity_main_cast, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainCastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and attachToRoot false: the returned root view is unattached and the caller
    // places it.
    return ViewDataBinding.<ActivityMainCastBinding>inflateInternal(inflater, R.layout.activity_main_cast, null, false, component);
  }

  public static ActivityMainCastBinding bind(@NonNull View view) {
    // Binds an existing view inflated from activity_main_cast using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainCastBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind returns a ViewDataBinding; the cast narrows it to this layout's binding
    // type.
    return (ActivityMainCastBinding)bind(component, view, R.layout.activity_main_cast);
  }
}
