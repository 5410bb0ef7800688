/*
 * Stand-in for the Youzan mall SDK's YouzanPreloader: keeps the page cache strategy.
 */
package com.youzan.androidsdk.basic;

import com.youzan.spiderman.html.HtmlCacheStrategy;

public class YouzanPreloader {

    private static HtmlCacheStrategy strategy;

    public static void setHtmlCacheStrategy(HtmlCacheStrategy htmlCacheStrategy) {
        strategy = htmlCacheStrategy;
    }

    public static HtmlCacheStrategy getHtmlCacheStrategy() {
        return strategy;
    }
}
