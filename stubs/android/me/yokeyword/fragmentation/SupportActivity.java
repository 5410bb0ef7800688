/*
 * Stand-in for Fragmentation's SupportActivity (me.yokeyword:fragmentationx, not served): the members
 * the app calls, on real AndroidX fragment transactions.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;


public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        SupportFragment.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    public void start(SupportFragment toFragment) {
        SupportFragment top = getTopFragment();
        if (top != null) {
            top.start(toFragment);
        }
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    /** The visible fragment that was added last to the activity's own fragment manager. */
    public SupportFragment getTopFragment() {
        return SupportFragment.top(getSupportFragmentManager());
    }

    /** Back with no fragment that takes it: pops the back stack, or finishes the activity. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        SupportFragment child = top == null ? null : SupportFragment.top(top.getChildFragmentManager());
        if ((child != null && child.onBackPressedSupport()) || (top != null && top.onBackPressedSupport())) {
            return;
        }
        onBackPressedSupport();
    }

}
