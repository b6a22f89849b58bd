/*
 * Draws the 27 index characters in equal-height cells down the view and maps each touch's y to a
 * cell. A character is sent to the listener only when the touched cell changes during a press.
 * lastIndex holds the last cell reported and is cleared when the gesture ends, so the next press
 * always reports, even on the same letter.
 */
package com.bm.xinteyao.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：竖排A-Z和#，按下或滑过某个字母时回调
 */
public class FastIndexBar extends View {

    public static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    public interface OnCharSelectedListener {
        void onCharSelected(char c);
    }

    private OnCharSelectedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lastIndex = -1;

    public FastIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnCharSelectedListener(OnCharSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each cell is height/27 tall. Text is drawn at the cell centre, and adding a third of the
        // text size lowers the baseline so the glyph sits near the middle.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f,
                    cellHeight * i + cellHeight / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: height 540 and y 100 gives 100*27/540 = 5, which is 'F'. The clamp
                // keeps the index in 0..26 when dragging above or below the bar.
                int index = (int) (event.getY() * LETTERS.length / getHeight());
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != lastIndex && listener != null) {
                    listener.onCharSelected(LETTERS[index]);
                }
                // Recorded even without a listener, so attaching one mid-drag reports only on the
                // next cell change.
                lastIndex = index;
                return true;
            // UP, CANCEL and any other action reset lastIndex. Returning true for every action
            // keeps the view receiving the whole gesture.
            default:
                lastIndex = -1;
                return true;
        }
    }
}
