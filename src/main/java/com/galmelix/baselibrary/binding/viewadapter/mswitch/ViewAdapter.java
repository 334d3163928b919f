/*
 * Binding helpers for a Switch: one sets its checked state and the other forwards each
 * checked-state change to a BindingCommand.
 */
package com.galmelix.baselibrary.binding.viewadapter.mswitch;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.galmelix.baselibrary.binding.command.BindingCommand;

public class ViewAdapter {
    public static void setSwitchState(Switch view, boolean isOpen){
        view.setChecked(isOpen);
    }
    /**
     * A null command leaves any existing listener in place.
     */
    public static void onCheckedChangeCommand(Switch view, final BindingCommand<Boolean> changeListener){
        if (changeListener != null){
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Android calls this for user toggles and for programmatic setChecked changes,
                    // including those made through setSwitchState.
                    changeListener.execute(isChecked);
                }
            });
        }
    }
}
