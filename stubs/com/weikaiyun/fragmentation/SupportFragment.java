// Stand-in for Fragmentation (com.weikaiyun.fragmentation.SupportFragment): a fragment told when
// it becomes visible or invisible (resumed and not hidden), with a lazy init before it is first
// visible.
package com.weikaiyun.fragmentation;

import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment implements ISupportFragment {
    private boolean visible;
    private boolean lazyInitDone;

    /** Runs once, before the first onVisible. */
    public void lazyInit() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    public void start(ISupportFragment toFragment) {
        SupportActivity.show(getParentFragmentManager(), toFragment);
    }

    /** Shows the fragment like start; no caller delivers a result for the request code. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        start(toFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible(!isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchVisible(!hidden);
        }
    }

    private void dispatchVisible(boolean nowVisible) {
        if (visible == nowVisible) {
            return;
        }
        visible = nowVisible;
        if (!nowVisible) {
            onInvisible();
            return;
        }
        if (!lazyInitDone) {
            lazyInitDone = true;
            lazyInit();
        }
        onVisible();
    }
}
