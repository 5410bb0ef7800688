/*
 * Builds a full-screen Dialog holding a ViewPager with one black-backed ImageView per image
 * string, each loaded by Glide. The fluent setters only store values, and show() reads them when
 * it is called, so they must be set before it. Each show() call creates a new dialog and new
 * views.
 */
package com.vellanor.common.widget.pager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures (addresses or file paths), swiped one by one.
 */
public class ImagePagerDialog {

    private final Activity activity;
    /**
     * Starts empty, so show() without a setImages call gives a pager with no pages instead of
     * failing on null.
     */
    private List<String> images = new ArrayList<>();
    private int position;
    private boolean clickToDismiss;

    private ImagePagerDialog(Activity activity) {
        this.activity = activity;
    }

    public static ImagePagerDialog create(Activity activity) {
        return new ImagePagerDialog(activity);
    }

    public ImagePagerDialog setImages(List<String> images) {
        // The list is kept as given, without copying, and is only iterated in show().
        this.images = images;
        return this;
    }

    public ImagePagerDialog setPosition(int position) {
        this.position = position;
        return this;
    }

    public ImagePagerDialog setClickToDismiss(boolean clickToDismiss) {
        this.clickToDismiss = clickToDismiss;
        return this;
    }

    public Dialog show() {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        List<View> views = new ArrayList<>();
        for (String image : images) {
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setBackgroundColor(Color.BLACK);
            Glide.with(activity).load(image).into(view);
            if (clickToDismiss) {
                // Each listener closes the dialog created in this call. Without the flag, a tap on
                // a picture does nothing here.
                view.setOnClickListener(v -> dialog.dismiss());
            }
            views.add(view);
        }
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new DialogPagerAdapter(views, dialog));
        pager.setCurrentItem(position);
        dialog.setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
        return dialog;
    }
}
