/*
 * Builds a full-screen guide pager with a row of page dots centered near the bottom. The
 * constructor reads margins, dot size and a show flag from styled attributes, then builds the
 * ViewPager and the dot container and attaches a scroll listener. setAdapter supplies the page
 * count, installs the adapter and, when dots are shown, creates one dot per page with the first
 * one marked selected. While the pager scrolls, the listener repaints the dots so that only the
 * one at the current position uses the selected drawable.
 */
package com.galmelix.dhealth.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.Styleables;

/**
 * 自定义启动页引导界面
 */
public class SplashLayout extends FrameLayout {


    private ViewPager pager;
    /**
     * This is set only by setAdapter; while it is zero, the scroll listener returns at once.
     */
    private int pageCount = 0;

    private int indicatorSize;

    private int indicatorRightMargin;
    private int indicatorLeftMargin;
    private int indicatorBottomMargin;

    private LinearLayout indicatorContainer;


    private boolean showIndicator;

    public SplashLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews();
    }

    public SplashLayout(Context context) {
        this(context, null);
    }

    public SplashLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.SplashLayout);

        // Indices 0 to 4 map to bottom margin, left margin, right margin, dot size and the show
        // flag. The defaults are dip values converted to pixels, for example 100dip for the bottom
        // margin.
        indicatorBottomMargin = (int) ta.getDimension(0, dipToPx(100));
        indicatorSize = (int) ta.getDimension(3, dipToPx(10));
        indicatorRightMargin = (int) ta.getDimension(2, dipToPx(10));
        indicatorLeftMargin = (int) ta.getDimension(1, dipToPx(10));
        showIndicator = ta.getBoolean(4, true);

        // Recycling must come after every read, because the array is handed back for reuse.
        ta.recycle();
    }

    @SuppressLint("ResourceType")
    private void initViews() {
        pager = new ViewPager(getContext());
        // A fragment adapter attaches its pages to a container by view id, so the pager needs a
        // non-default id.
        pager.setId(1);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(params);

        indicatorContainer = new LinearLayout(getContext());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The bottom margin lifts the dot row above the lower edge of the pager.
        params.bottomMargin = indicatorBottomMargin;
        indicatorContainer.setLayoutParams(params);

        // The pager is added first, so the dot container, added second, draws on top of it.
        addView(pager);
        addView(indicatorContainer);

        addPageListener();
    }


    private void addPageListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the visible area, so during a forward swipe
                // the old dot stays selected until the next page fully arrives.
                if (pageCount == 0) return;

                for (int i = 0; i < pageCount; i++) {
                    View view = indicatorContainer.getChildAt(i);
                    // The container has no children when dots are hidden, so getChildAt can return
                    // null here.
                    if (view != null) {
                        view.setBackgroundResource(i == position ? R.drawable.cicle_guide_selected_indicator : R.drawable.cicle_guide_indicator);
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public <T extends FragmentStatePagerAdapter> void setAdapter(T adapter, int fragmentSize) {
        pageCount = fragmentSize;
        pager.setAdapter(adapter);
        if (showIndicator)
            addIndicators();
    }

    private void addIndicators() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);

        for (int i = 0; i < pageCount; i++) {
            View indicator = new View(getContext());
            // Only page 0 starts selected, which matches the pager's initial page.
            indicator.setBackgroundResource(i == 0 ? R.drawable.cicle_guide_selected_indicator : R.drawable.cicle_guide_indicator);
            params.rightMargin = indicatorRightMargin;
            params.leftMargin = indicatorLeftMargin;

            indicator.setId(i);

            indicator.setLayoutParams(params);

            indicatorContainer.addView(indicator);
        }
    }

    private int dipToPx(int dip) {
        // Scales by screen density, so 10dip at density 2.0 becomes 20px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }


}
