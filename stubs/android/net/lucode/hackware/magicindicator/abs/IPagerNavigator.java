/* Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): the members the app calls. */
package net.lucode.hackware.magicindicator.abs;

import android.view.View;

public interface IPagerNavigator {
    View asView();

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
