package com.ixdadex.lib.option;

/**
 * Enumeration of conditions of use of process function.<br>
 *
 */
public enum ProcessUsage {
    /**
     * Process function is not used.<br>
     *
     */
    NotUse,

    /**
     * Process function is used before connection process every time.<br>
     *
     */
    UsedBeforeConnectionProcessEveryTime,
}
