/*
 * Builds Picasso Transformations that either return the bitmap unchanged or, after oval(true),
 * paint it as a circle. The flag is copied when build runs, so later oval calls don't change
 * transformations already built. key() includes the flag so Picasso caches the two results
 * separately.
 */
package com.bm.xinteyao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso图片变换：oval(true)时裁成圆形
 */
public class RoundedTransformationBuilder {
    private boolean oval = false;

    public RoundedTransformationBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        final boolean isOval = oval;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                if (!isOval) {
                    return source;
                }
                // The circle's diameter is the smaller side: a 200x300 source gives a 200x200
                // result. The shader starts at the bitmap's top-left, so the top-left square is
                // kept, not the centre.
                int size = Math.min(source.getWidth(), source.getHeight());
                Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                new Canvas(result).drawOval(new RectF(0, 0, size, size), paint);
                // Picasso expects the input to be recycled when a different bitmap is returned; in
                // the non-oval branch the source itself is returned and kept.
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                return "rounded(oval=" + isOval + ")";
            }
        };
    }
}
