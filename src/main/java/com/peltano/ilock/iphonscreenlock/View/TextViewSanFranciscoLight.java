/*
 * Every constructor applies the same light typeface. The typeface is loaded from the app assets on
 * first use and then shared by all instances through a static field, so the font file is read once
 * per process.
 */
package com.peltano.ilock.iphonscreenlock.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's light font, from assets/fonts.
 */
public class TextViewSanFranciscoLight extends TextView {
    /**
     * Shared cache, filled by the first instance that calls applyFont.
     */
    private static Typeface typeface;

    public TextViewSanFranciscoLight(Context context) {
        super(context);
        applyFont(context);
    }

    public TextViewSanFranciscoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TextViewSanFranciscoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // After the first load the cached Typeface is reused; only the first call reads the asset.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoLight.ttf");
        }
        setTypeface(typeface);
    }
}
