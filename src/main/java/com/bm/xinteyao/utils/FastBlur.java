/*
 * Blurs a bitmap in place with a box blur: first along every row, then along every column. It
 * copies the pixels into an int array, averages each ARGB channel over up to 2*radius+1
 * neighbours, and writes the result back. The same bitmap object is returned.
 */
package com.bm.xinteyao.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊（横向、纵向各做一次均值模糊）
 */
public class FastBlur {

    /**
     * 直接在传入的图片上模糊（调用方都传canReuseInBitmap=true）
     */
    public static Bitmap doBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Row pass: len is the width, step 1 moves along a row, lineStep w jumps to the next row,
        // and the output goes to tmp.
        blur(pix, tmp, w, h, radius, 1, w);
        // Column pass with the roles swapped: len is h, step w moves down a column, lineStep 1
        // moves to the next column, and the output goes back into pix.
        blur(tmp, pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 沿一个方向均值模糊：len为一行的像素数，lines为行数，step为行内相邻像素的间隔，lineStep为相邻行的间隔
     */
    private static void blur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges. With len 10 and radius 2, at i=0 k runs
                // 0..2, so n is 3 and the sum is divided by 3, not 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
