/*
 * A span that multiplies the text size of its range by a fixed factor; for example, 0.5f halves
 * it.
 */
package com.elnenex.sandbox.business.widget;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Scales the text it covers by a factor.
 */
public class ScaleSpan extends MetricAffectingSpan {
    private final float scale;

    public ScaleSpan(float scale) {
        this.scale = scale;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSize(paint.getTextSize() * scale);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Applies the same scale when drawing as when measuring, so the drawn glyphs fit the width
        // that layout measured.
        updateMeasureState(paint);
    }
}
