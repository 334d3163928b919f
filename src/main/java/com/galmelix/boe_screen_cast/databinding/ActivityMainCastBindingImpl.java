/*
 * Binds the showDeviceName LiveData of ActivityMainCastViewModel to the TextView in slot 1 of
 * activity_main_cast. setVm and LiveData changes set bits in mDirtyFlags and ask for a rebind;
 * executeBindings then copies and clears those bits under the lock, re-reads
 * vm.getShowDeviceName(), registers it as observed field 0, and writes its current value into the
 * text. The other nine id-mapped views are only handed to the parent's fields.
 */
package com.galmelix.boe_screen_cast.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galmelix.boe_screen_cast.BR;
import com.galmelix.boe_screen_cast.R;

public class ActivityMainCastBindingImpl extends ActivityMainCastBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts to resolve.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 0 and 1 are the root LinearLayout and the bound TextView, which get no id entry
        // here, so the id-mapped views start at 2.
        sViewsWithIds.put(R.id.tv_break_link, 2);
        sViewsWithIds.put(R.id.iv_setting, 3);
        sViewsWithIds.put(R.id.rl_top, 4);
        sViewsWithIds.put(R.id.tv_disconnect, 5);
        sViewsWithIds.put(R.id.rl_phone_screen, 6);
        sViewsWithIds.put(R.id.iv_touping, 7);
        sViewsWithIds.put(R.id.tv_touping, 8);
        sViewsWithIds.put(R.id.rl_mobile_booth, 9);
        sViewsWithIds.put(R.id.iv_camera, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Receives the showDeviceName text in executeBindings; the parent exposes no public field for
     * it.
     */
    @NonNull
    private final android.widget.TextView mboundView1;

    public ActivityMainCastBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root, the bound TextView and nine id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityMainCastBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable field: index 0 is vm.showDeviceName, matched by case 0 in
        // onFieldChange and by updateLiveDataRegistration(0, ...).
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Tags on bound views are cleared after mapping; setRootTag then ties the root view to
        // this binding.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh flag; it lies inside the 0x7 mask, so the next
                // executeBindings re-reads vm and rewrites the text.
                mDirtyFlags = 0x4L;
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
        if (BR.vm == variableId) {
            setVm((com.galmelix.boe_screen_cast.viewmodel.state.ActivityMainCastViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.galmelix.boe_screen_cast.viewmodel.state.ActivityMainCastViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Flag 0x2 marks a new vm; notifyPropertyChanged(BR.vm) informs listeners on this
            // binding, and requestRebind schedules executeBindings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index used at registration; any other index returns false, meaning
        // no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeVmShowDeviceName((com.galmelix.baselibrary.base.callback.livedata.StringLiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmShowDeviceName(com.galmelix.baselibrary.base.callback.livedata.StringLiveData VmShowDeviceName, int fieldId) {
        // Only a whole-object change (fieldId BR._all) sets flag 0x1; returning true asks the base
        // class to schedule a rebind.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy then clear under the lock, so changes arriving during this pass set fresh bits and
        // lead to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vmShowDeviceNameGetValue = null;
        com.galmelix.boe_screen_cast.viewmodel.state.ActivityMainCastViewModel vm = mVm;
        com.galmelix.baselibrary.base.callback.livedata.StringLiveData vmShowDeviceName = null;

        // 0x7 covers all three flags, so a new vm, a new LiveData value or invalidateAll each
        // cause a re-read; e.g. setVm leaves 0x2, and 0x2 & 0x7 = 0x2, which is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {



                if (vm != null) {
                    // read vm.showDeviceName
                    vmShowDeviceName = vm.getShowDeviceName();
                }
                // Runs even when vm is null: registering null drops observation of the previous
                // LiveData, so an old model no longer triggers rebinds.
                updateLiveDataRegistration(0, vmShowDeviceName);

                if (vmShowDeviceName != null) {
                    // read vm.showDeviceName.getValue()
                    vmShowDeviceNameGetValue = vmShowDeviceName.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // If vm, its LiveData or the value is null, null is written and the TextView shows no
            // text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, vmShowDeviceNameGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.showDeviceName
        flag 1 (0x2L): vm
        flag 2 (0x4L): null
    flag mapping end*/
}
