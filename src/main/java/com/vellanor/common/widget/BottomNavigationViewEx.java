/*
 * Extends the Material bottom navigation bar in two ways: it reads the bar's internal menu view,
 * item buttons and item height by reflection, and it keeps the bar in step with a ViewPager.
 * setupWithViewPager installs two listeners. A page listener checks the menu item that matches the
 * selected page. An item listener first asks any user listener, then moves the pager to the tapped
 * item's position. A static flag is raised while the item listener moves the pager, so the page
 * event this causes does not select the item again.
 */
package com.vellanor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class BottomNavigationViewEx extends BottomNavigationView {

    /**
     * Static, so the flag is shared by every instance of the bar.
     */
    private static boolean ignorePageSelected = false;
    private ViewPager viewPager;
    private ItemSelectionListener itemSelectionListener;
    private PageChangeListener pageChangeListener;
    private BottomNavigationMenuView menuView;
    private BottomNavigationItemView[] buttons;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scans as many menu indices as there are item buttons and returns the first checked one, or 0
     * when none is checked.
     */
    public int getCurrentItem() {
        BottomNavigationItemView[] mButtons = getBottomNavigationItemViews();
        Menu menu = getMenu();
        for (int i = 0; i < mButtons.length; i++) {
            if (menu.getItem(i).isChecked()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * index is a menu position, not an item id; it is mapped to the id because setSelectedItemId
     * takes ids, and the call goes through the item-selected listener.
     */
    public BottomNavigationViewEx selectItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
        return this;
    }

    /**
     * Reads the superclass's private selectedListener field, so a listener set earlier can be kept
     * when a pager is attached; returns null if the field cannot be read.
     */
    public OnNavigationItemSelectedListener getOnNavigationItemSelectedListener() {
        OnNavigationItemSelectedListener mListener =
                getField(BottomNavigationView.class, this, "selectedListener");
        return mListener;
    }

    /**
     * Once a pager is attached, a new listener only replaces the delegate inside the item
     * listener, so pager syncing keeps working; before that it goes straight to the superclass.
     */
    @Override
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        if (itemSelectionListener == null) {
            super.setOnNavigationItemSelectedListener(listener);
            return;
        }
        itemSelectionListener.setListener(listener);
    }

    /**
     * Cached after the first successful reflective read; a failed read leaves it null and is
     * retried on the next call.
     */
    private BottomNavigationMenuView getBottomNavigationMenuView() {
        if (menuView == null) {
            menuView = getField(BottomNavigationView.class, this, "menuView");
        }
        return menuView;
    }

    /**
     * The first non-null array read is returned on every later call without reading the field
     * again.
     */
    public BottomNavigationItemView[] getBottomNavigationItemViews() {
        if (buttons != null) {
            return buttons;
        }
        BottomNavigationMenuView mMenuView = getBottomNavigationMenuView();
        buttons = getField(mMenuView.getClass(), mMenuView, "buttons");
        return buttons;
    }

    public int getItemCount() {
        BottomNavigationItemView[] bottomNavigationItemViews = getBottomNavigationItemViews();
        if (bottomNavigationItemViews == null) {
            return 0;
        } else {
            return bottomNavigationItemViews.length;
        }
    }

    public int getItemHeight() {
        BottomNavigationMenuView mMenuView = getBottomNavigationMenuView();
        return (int) getField(mMenuView.getClass(), mMenuView, "itemHeight");
    }

    // reads a private field by reflection; returns null if it cannot be read
    private <T> T getField(Class targetClass, Object instance, String fieldName) {
        // Both reflection exceptions are printed and swallowed, so callers get null and must
        // handle it.
        T t = null;
        try {
            Field mField = targetClass.getDeclaredField(fieldName);
            mField.setAccessible(true);
            // Unchecked cast: a type mismatch shows up as a ClassCastException where the caller
            // assigns the result, not here.
            t = (T) mField.get(instance);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager, false);
    }

    public BottomNavigationViewEx setupWithViewPager(ViewPager viewPager, boolean smoothScroll) {
        // Detaches the page listener from any earlier pager, so only one pager drives this bar.
        if (this.viewPager != null && pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        // Passing null unhooks the pager and clears the selection listener entirely, including any
        // user listener.
        if (viewPager == null) {
            this.viewPager = null;
            itemSelectionListener = null;
            super.setOnNavigationItemSelectedListener(null);
            return this;
        }

        this.viewPager = viewPager;

        // The page listener is created once and reused for every pager.
        if (pageChangeListener == null) {
            pageChangeListener = new PageChangeListener(this);
        }

        viewPager.addOnPageChangeListener(pageChangeListener);

        // Keeps the user listener across repeated setup calls: it comes from the old item listener
        // if there is one, otherwise it is read back from the superclass.
        OnNavigationItemSelectedListener listener = itemSelectionListener != null
                ? itemSelectionListener.delegate : getOnNavigationItemSelectedListener();
        itemSelectionListener = new ItemSelectionListener(viewPager, this, smoothScroll, listener);
        super.setOnNavigationItemSelectedListener(itemSelectionListener);

        return this;
    }

    private static class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * A weak reference, so the pager holding this listener does not keep the bar from being
         * collected.
         */
        private final WeakReference<BottomNavigationViewEx> bnveRef;

        public PageChangeListener(BottomNavigationViewEx bnve) {
            this.bnveRef = new WeakReference<>(bnve);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            BottomNavigationViewEx bnve = bnveRef.get();
            // Ignores page events that the item listener itself triggered; page positions map
            // directly to menu positions, so both must share the same order.
            if (bnve != null && !ignorePageSelected) {
                bnve.selectItem(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private static class ItemSelectionListener implements BottomNavigationView.OnNavigationItemSelectedListener {

        /**
         * -1 means no item has been handled yet, so the first selection always reaches the
         * delegate.
         */
        private int currentPosition = -1;

        private final WeakReference<ViewPager> viewPagerRef;

        private boolean smoothScroll;

        private OnNavigationItemSelectedListener delegate;

        private SparseIntArray itemIndexMap;

        ItemSelectionListener(ViewPager viewPager, BottomNavigationViewEx bnve,
                              boolean smoothScroll,
                              OnNavigationItemSelectedListener listener) {
            this.viewPagerRef = new WeakReference<>(viewPager);
            this.delegate = listener;
            this.smoothScroll = smoothScroll;

            Menu menu = bnve.getMenu();
            int size = menu.size();
            // Built once, from the menu as it is now; an id missing from the map later reads as 0,
            // SparseIntArray's default.
            itemIndexMap = new SparseIntArray(size);
            for (int i = 0; i < size; i++) {
                int itemId = menu.getItem(i).getItemId();
                itemIndexMap.put(itemId, i);
            }
        }

        public void setListener(OnNavigationItemSelectedListener listener) {
            this.delegate = listener;
        }

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int position = itemIndexMap.get(item.getItemId());
            // Selecting the current item again returns true without asking the delegate or moving
            // the pager.
            if (currentPosition == position) {
                return true;
            } else {
                if (delegate != null) {
                    final boolean bool = delegate.onNavigationItemSelected(item);
                    // A delegate returning false vetoes the selection: the pager stays put and
                    // currentPosition is unchanged.
                    if (!bool) {
                        return false;
                    }
                }
            }
            ViewPager viewPager = viewPagerRef.get();
            // If the pager has been collected, the selection is rejected.
            if (viewPager == null) {
                return false;
            }
            // The flag surrounds setCurrentItem, so the page-selected callback fired during that
            // call is ignored by PageChangeListener.
            ignorePageSelected = true;
            viewPager.setCurrentItem(itemIndexMap.get(item.getItemId()), smoothScroll);
            ignorePageSelected = false;
            currentPosition = position;
            return true;
        }
    }
}
