/*
 * Concrete binding for activity_camera_cast: a static table maps each view id to a slot index,
 * mapBindings fills a 22-slot array from the root, and the private constructor hands those slots
 * to the parent's fields. No view in this layout reads the view model, so setVm only stores it and
 * executeBindings merely clears the dirty bits. mDirtyFlags is read and written only inside
 * synchronized(this) blocks.
 */
package com.galmelix.boe_screen_cast.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galmelix.boe_screen_cast.BR;
import com.galmelix.boe_screen_cast.R;

public class ActivityCameraCastBindingImpl extends ActivityCameraCastBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings has no include sections to resolve.
        sIncludes = null;
        // Values are indexes into the bindings array; slot 0 is the root LinearLayout, which has
        // no entry here, so the ids take slots 1 to 21.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_placeholder, 1);
        sViewsWithIds.put(R.id.fl_physical_show, 2);
        sViewsWithIds.put(R.id.rl_physical_show, 3);
        sViewsWithIds.put(R.id.rl_preview, 4);
        sViewsWithIds.put(R.id.rl_title_bar_layout, 5);
        sViewsWithIds.put(R.id.tv_cancel, 6);
        sViewsWithIds.put(R.id.timer, 7);
        sViewsWithIds.put(R.id.iv_camera_switch_holder, 8);
        sViewsWithIds.put(R.id.iv_camera_switch, 9);
        sViewsWithIds.put(R.id.ll_button_bar_layout, 10);
        sViewsWithIds.put(R.id.tv_select, 11);
        sViewsWithIds.put(R.id.rv_button_bar_layout, 12);
        sViewsWithIds.put(R.id.iv_pic_capture, 13);
        sViewsWithIds.put(R.id.iv_mike_switch, 14);
        sViewsWithIds.put(R.id.ll_button_bar_layout_holder, 15);
        sViewsWithIds.put(R.id.ll_button_list_holder, 16);
        sViewsWithIds.put(R.id.tv_select_holder, 17);
        sViewsWithIds.put(R.id.rv_button_bar_layout_holder, 18);
        sViewsWithIds.put(R.id.iv_picture_preview_holder, 19);
        sViewsWithIds.put(R.id.iv_pic_capture_holder, 20);
        sViewsWithIds.put(R.id.iv_mike_switch_holder, 21);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * 22 is the array size: the root at slot 0 plus the 21 id-mapped views.
     */
    public ActivityCameraCastBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityCameraCastBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local observable fields, so the base class registers nothing to observe for
        // this layout.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.Chronometer) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[17]
            , (android.view.View) bindings[1]
            );
        // Clears the root's tag, then setRootTag tags the root with this binding so the binding
        // can later be found from the view.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings report true until executeBindings
                // resets it to 0.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm variable is known; any other id returns false so the caller can tell the
        // variable was not accepted.
        if (BR.vm == variableId) {
            setVm((com.galmelix.boe_screen_cast.viewmodel.state.ActivityCameraCastViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.galmelix.boe_screen_cast.viewmodel.state.ActivityCameraCastViewModel Vm) {
        // Sets no dirty flag and requests no rebind, since no view expression in this layout reads
        // vm.
        this.mVm = Vm;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No binding expressions to evaluate; resetting the flags is what makes
            // hasPendingBindings return false afterwards.
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered for this layout.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
