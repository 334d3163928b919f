/*
 * Wires a RadioGroup so that each selection change sends the label text of the newly checked
 * RadioButton to a BindingCommand.
 */
package com.galmelix.baselibrary.binding.viewadapter.radiogroup;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galmelix.baselibrary.binding.command.BindingCommand;

public class ViewAdapter {
    public static void onCheckedChangedCommand(RadioGroup radioGroup, final BindingCommand<String> bindingCommand){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The lookup searches inside the group, so the checked id must belong to a
                // RadioButton among its descendants.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // No button is found when the selection is cleared (checkedId == -1)
                if (rb == null) {
                    return;
                }
                // The command receives the button's visible text, not its id, so two buttons with
                // the same label cannot be told apart.
                bindingCommand.execute(rb.getText().toString());
            }
        });
    }
}
