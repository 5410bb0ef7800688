/*
 * Stand-in for Banner 1.4's OnBannerListener (com.youth.banner, not served).
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
