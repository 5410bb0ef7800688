package com.vellanor.common.base;

/**
 * The older name of the fragment base; it works as BaseFragment2.
 */
public abstract class BaseFragment extends BaseFragment2 {
}
