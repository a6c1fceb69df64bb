/*
 * Supplies a grid with one cropped image per bundled background. getItem and getItemId both return
 * the drawable id at the position, so a click handler can read the chosen resource from either
 * one. getView reuses a passed-in view and only builds and sizes a new ImageView when none is
 * given.
 */
package com.peltano.ilock.iphonscreenlock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltano.ilock.iphonscreenlock.R;

/**
 * The bundled backgrounds as a grid, in the order of FullImageActivity.backgroundIds: a clicked
 * position is the index that FullImageActivity shows.
 */
public class GalleryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Nine drawables; a position from the grid is a direct index into this array.
     */
    private final int[] imageIds = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4,
            R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9};

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return imageIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 160 dp of row height in pixels, for example 480 px at density 3.0.
            int height = (int) (160 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Set on new and reused views alike, so a recycled view never keeps the image of an
        // earlier position.
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }
}
