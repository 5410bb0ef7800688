package com.galmelix.dhealth.utils.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays cards out in one horizontal row, each centred card fully shown (with a snap helper).
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public GalleryLayoutManager() {
        super(null, HORIZONTAL, false);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
