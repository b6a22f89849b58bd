/*
 * Gives one place to obtain Picasso; Picasso.with returns the library's shared instance, so every
 * caller gets the same one.
 */
package com.bm.xinteyao.picasso;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * 全应用共用的Picasso
 */
public class PicassoFactory {

    public static Picasso createPicasso(Context context) {
        return Picasso.with(context);
    }
}
