// Stand-in for XPopup (com.lxj.xpopup.interfaces.OnCancelListener): called by a confirm popup's
// cancel button.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
