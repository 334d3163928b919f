/*
 * Holds typed references to the views of the activity_camera_cast layout and the view model bound
 * to it, so callers reach views through fields instead of id lookups. Every static inflate and
 * bind factory ends in ViewDataBinding.inflateInternal or the inherited bind with
 * R.layout.activity_camera_cast. The overloads without a component fill in
 * DataBindingUtil.getDefaultComponent() and call the deprecated component-taking versions. The
 * concrete subclass passes the already-found views to the protected constructor and implements
 * setVm, which stores the model that getVm later returns.
 */
package com.galmelix.boe_screen_cast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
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
import com.galmelix.boe_screen_cast.viewmodel.state.ActivityCameraCastViewModel;

public abstract class ActivityCameraCastBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flPhysicalShow;

  @NonNull
  public final ImageView ivCameraSwitch;

  @NonNull
  public final ImageView ivCameraSwitchHolder;

  @NonNull
  public final ImageView ivMikeSwitch;

  @NonNull
  public final ImageView ivMikeSwitchHolder;

  @NonNull
  public final ImageView ivPicCapture;

  @NonNull
  public final ImageView ivPicCaptureHolder;

  @NonNull
  public final ImageView ivPicturePreviewHolder;

  @NonNull
  public final LinearLayout llButtonBarLayout;

  @NonNull
  public final LinearLayout llButtonBarLayoutHolder;

  @NonNull
  public final LinearLayout llButtonListHolder;

  @NonNull
  public final RelativeLayout rlPhysicalShow;

  @NonNull
  public final RelativeLayout rlPreview;

  @NonNull
  public final RelativeLayout rlTitleBarLayout;

  @NonNull
  public final RelativeLayout rvButtonBarLayout;

  @NonNull
  public final RelativeLayout rvButtonBarLayoutHolder;

  @NonNull
  public final Chronometer timer;

  @NonNull
  public final ImageView tvCancel;

  @NonNull
  public final TextView tvSelect;

  @NonNull
  public final TextView tvSelectHolder;

  @NonNull
  public final View viewPlaceholder;

  @Bindable
  protected ActivityCameraCastViewModel mVm;

  /**
   * Receives every view already resolved from the inflated hierarchy and only stores it;
   * _localFieldCount tells the base class how many observable objects the layout tracks, and the
   * camera subclass passes 0.
   */
  protected ActivityCameraCastBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flPhysicalShow, ImageView ivCameraSwitch, ImageView ivCameraSwitchHolder,
      ImageView ivMikeSwitch, ImageView ivMikeSwitchHolder, ImageView ivPicCapture,
      ImageView ivPicCaptureHolder, ImageView ivPicturePreviewHolder, LinearLayout llButtonBarLayout,
      LinearLayout llButtonBarLayoutHolder, LinearLayout llButtonListHolder,
      RelativeLayout rlPhysicalShow, RelativeLayout rlPreview, RelativeLayout rlTitleBarLayout,
      RelativeLayout rvButtonBarLayout, RelativeLayout rvButtonBarLayoutHolder, Chronometer timer,
      ImageView tvCancel, TextView tvSelect, TextView tvSelectHolder, View viewPlaceholder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flPhysicalShow = flPhysicalShow;
    this.ivCameraSwitch = ivCameraSwitch;
    this.ivCameraSwitchHolder = ivCameraSwitchHolder;
    this.ivMikeSwitch = ivMikeSwitch;
    this.ivMikeSwitchHolder = ivMikeSwitchHolder;
    this.ivPicCapture = ivPicCapture;
    this.ivPicCaptureHolder = ivPicCaptureHolder;
    this.ivPicturePreviewHolder = ivPicturePreviewHolder;
    this.llButtonBarLayout = llButtonBarLayout;
    this.llButtonBarLayoutHolder = llButtonBarLayoutHolder;
    this.llButtonListHolder = llButtonListHolder;
    this.rlPhysicalShow = rlPhysicalShow;
    this.rlPreview = rlPreview;
    this.rlTitleBarLayout = rlTitleBarLayout;
    this.rvButtonBarLayout = rvButtonBarLayout;
    this.rvButtonBarLayoutHolder = rvButtonBarLayoutHolder;
    this.timer = timer;
    this.tvCancel = tvCancel;
    this.tvSelect = tvSelect;
    this.tvSelectHolder = tvSelectHolder;
    this.viewPlaceholder = viewPlaceholder;
  }

  /**
   * Abstract so the concrete binding decides what storing a new model triggers; the camera
   * implementation only assigns mVm.
   */
  public abstract void setVm(@Nullable ActivityCameraCastViewModel vm);

  @Nullable
  public ActivityCameraCastViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ActivityCameraCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default DataBindingComponent so callers need not pass one; with attachToRoot
    // true the inflated root is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCameraCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout resource and returns the binding object created for it,
    // typed by the explicit type argument.
    return ViewDataBinding.<ActivityCameraCastBinding>inflateInternal(inflater, R.layout.activity_camera_cast, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCameraCastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCameraCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the returned root view unattached, so the
    // caller must attach it, for example through setContentView.
    return ViewDataBinding.<ActivityCameraCastBinding>inflateInternal(inflater, R.layout.activity_camera_cast, null, false, component);
  }

  public static ActivityCameraCastBinding bind(@NonNull View view) {
    // Wraps a view that was already inflated from activity_camera_cast instead of inflating a new
    // hierarchy.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCameraCastBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind(component, view, layoutId) returns a plain ViewDataBinding, hence the
    // cast to this type.
    return (ActivityCameraCastBinding)bind(component, view, R.layout.activity_camera_cast);
  }
}
