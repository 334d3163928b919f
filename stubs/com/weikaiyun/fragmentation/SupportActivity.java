// Stand-in for Fragmentation (com.weikaiyun.fragmentation.SupportActivity): an activity that
// stacks fragments over its content (android.R.id.content); back pops them, then closes it.
package com.weikaiyun.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportActivity extends AppCompatActivity {

    public void start(ISupportFragment toFragment) {
        show(getSupportFragmentManager(), toFragment);
    }

    /** Shows the fragment like start; no caller delivers a result for the request code. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        start(toFragment);
    }

    public void onBackPressedSupport() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /** Adds the fragment on top of the content, hiding the one it covers; back reverses both. */
    static void show(FragmentManager fragmentManager, ISupportFragment toFragment) {
        Fragment fragment = (Fragment) toFragment;
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment top = fragmentManager.findFragmentById(android.R.id.content);
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(android.R.id.content, fragment, tag).addToBackStack(tag).commit();
    }
}
