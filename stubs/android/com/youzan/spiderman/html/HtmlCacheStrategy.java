/*
 * Stand-in for the Youzan SDK's HtmlCacheStrategy (spiderman page cache, not served): how long
 * mall pages may be cached.
 */
package com.youzan.spiderman.html;

/**
 * Keeps what Builder set; a field never set builds as 0 or false.
 */
public class HtmlCacheStrategy {
    private final long validTime;
    private final boolean enabled;

    private HtmlCacheStrategy(long validTime, boolean enabled) {
        this.validTime = validTime;
        this.enabled = enabled;
    }

    public long getValidTime() {
        return validTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private long validTime;
        private boolean enabled;

        public Builder htmlCacheValidTime(long validTime) {
            this.validTime = validTime;
            return this;
        }

        public Builder htmlCacheEnable(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public HtmlCacheStrategy build() {
            return new HtmlCacheStrategy(validTime, enabled);
        }
    }
}
