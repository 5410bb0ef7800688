package com.vellanor.common.bean;

/**
 * A tab's title, with the value the tab stands for.
 */
public class HorizontalTabTitle<T> {

    private final String title;
    private T value;

    public HorizontalTabTitle(String title) {
        this.title = title;
    }

    public HorizontalTabTitle(String title, T value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public T getValue() {
        return value;
    }
}
