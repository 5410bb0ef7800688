/*
 * Stand-in for Fragmentation's SupportFragment (me.yokeyword:fragmentationx, not served): the members
 * the app calls, on real AndroidX fragment transactions. start() adds the new fragment over this one
 * in the same container and on the back stack; pop() takes it off again.
 */
package me.yokeyword.fragmentation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class SupportFragment extends Fragment {

    public FragmentActivity _mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (FragmentActivity) context;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No enter animation runs here, so the fragment's view is ready at once.
        view.post(() -> {
            if (isAdded()) {
                onEnterAnimationEnd(savedInstanceState);
            }
        });
    }

    /** Called once the fragment's enter transition has finished. */
    public void onEnterAnimationEnd(android.os.Bundle savedInstanceState) {
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    /** Adds all fragments to the container and shows the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            SupportFragment f = toFragments[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction().show(showFragment);
        if (hideFragment != null && hideFragment != showFragment) {
            ft.hide(hideFragment);
        }
        ft.commitAllowingStateLoss();
    }

    public void start(SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getParentFragmentManager().beginTransaction()
                .hide(this)
                .add(getId(), toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public static final int STANDARD = 0;
    public static final int SINGLETOP = 1;
    public static final int SINGLETASK = 2;

    /**
     * SINGLETASK goes back to a fragment of the same class already on the stack, dropping those
     * above it; otherwise this is start(toFragment).
     */
    public void start(SupportFragment toFragment, int launchMode) {
        String tag = toFragment.getClass().getName();
        FragmentManager fm = getParentFragmentManager();
        if (launchMode == SINGLETASK && fm.findFragmentByTag(tag) != null) {
            fm.popBackStack(tag, 0);
            return;
        }
        start(toFragment);
    }

    /** Starts toFragment in place of this one, which leaves the stack. */
    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fm = getParentFragmentManager();
        int containerId = getId();
        fm.popBackStack();
        String tag = toFragment.getClass().getName();
        fm.beginTransaction().remove(this).add(containerId, toFragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    public void pop() {
        getParentFragmentManager().popBackStack();
    }

    /** Pops every fragment above the last one of that class (and that one too, if includeTargetFragment). */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = getParentFragmentManager();
        String tag = targetFragmentClass.getName();
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStack(tag, includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                return;
            }
        }
        // a root fragment is not on the back stack: pop everything above it
        if (fm.findFragmentByTag(tag) != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** @return true when this fragment handled the back press */
    public boolean onBackPressedSupport() {
        return false;
    }

    static void loadRoot(FragmentManager fm, int containerId, SupportFragment toFragment) {
        fm.beginTransaction().replace(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    static SupportFragment top(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }
}
