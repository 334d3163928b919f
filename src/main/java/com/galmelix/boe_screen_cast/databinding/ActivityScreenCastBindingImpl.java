/*
 * Wires the screen-cast activity's layout views for data binding. A static table gives each of 13
 * view IDs a slot from 1 to 13 in the array that mapBindings fills from the root view, and slot 0
 * holds the root LinearLayout. The public constructor builds that array, casts each slot to its
 * view type for the superclass, and then marks the binding dirty so a rebind is requested. The vm
 * variable is only stored, and executeBindings reads no fields; it just clears the dirty flags.
 */
package com.galmelix.boe_screen_cast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmelix.boe_screen_cast.BR;
import com.galmelix.boe_screen_cast.R;

public class ActivityScreenCastBindingImpl extends ActivityScreenCastBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each value is the slot index in the bindings array, and the constructor's casts depend
        // on these numbers. For example, server_btn is mapped to 13, so bindings[13] is cast to
        // TextView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_break_link, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
        sViewsWithIds.put(R.id.iv_setting, 3);
        sViewsWithIds.put(R.id.ll_top, 4);
        sViewsWithIds.put(R.id.tv_device_name, 5);
        sViewsWithIds.put(R.id.progressBar, 6);
        sViewsWithIds.put(R.id.ll_shenliu, 7);
        sViewsWithIds.put(R.id.iv_shenliu, 8);
        sViewsWithIds.put(R.id.ll_changui, 9);
        sViewsWithIds.put(R.id.iv_changui, 10);
        sViewsWithIds.put(R.id.ll_gaoqin, 11);
        sViewsWithIds.put(R.id.iv_gaoqin, 12);
        sViewsWithIds.put(R.id.server_btn, 13);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityScreenCastBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 14 is the root at slot 0 plus the 13 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityScreenCastBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // The root layout is always slot 0, whatever the static table holds.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Setting the dirty flag here means the first pending-bindings pass runs executeBindings
        // once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L is the only flag used. hasPendingBindings reports true until
                // executeBindings resets the flags to 0.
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
        // Only BR.vm is accepted, and any other id returns false so the caller knows it was not
        // handled. An object of the wrong type makes the cast throw ClassCastException.
        if (BR.vm == variableId) {
            setVm((com.galmelix.boe_screen_cast.viewmodel.state.ActivityScreenCastViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.galmelix.boe_screen_cast.viewmodel.state.ActivityScreenCastViewModel Vm) {
        // Storing the view model sets no dirty flag and requests no rebind, so the views are not
        // touched.
        this.mVm = Vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
