/*
 * Draws a vertical column of labels from the static letters array and maps the finger's Y position
 * to one of them. dispatchTouchEvent turns each touch into an index with letterIndex. Only when
 * that index changes does it highlight the label, tell the listener and show the label in the
 * optional TextView; lifting or cancelling clears all three. After replacing the labels with
 * setLetters, call setView so the bar redraws.
 */
package com.branezo.tourist.view.selectcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：手指按到哪个字母就回调哪个，并在中间的TextView里放大显示
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Static, so every SideBar shares the same labels and setLetters changes them all.
     */
    public static String[] letters = {"历史", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView mTextDialog;
    /**
     * Index of the highlighted label, or -1 when none; it also stops repeated moves within one
     * label from firing the listener again.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 换成接口返回的首字母 */
    public static void setLetters(String[] letters) {
        SideBar.letters = letters;
    }

    /** 字母换过之后重画 */
    public void setView() {
        choose = -1;
        requestLayout();
        invalidate();
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** 高度为height的索引条上，y处对应第几个字母（超出两端时取第一个/最后一个） */
    public static int letterIndex(float y, int height, int count) {
        if (height <= 0 || count <= 0) {
            return -1;
        }
        // Each label owns an equal slice of the height, e.g. y 150 on a 300-pixel bar with 28
        // labels gives 150 / 300 * 28 = 14.
        int index = (int) (y / height * count);
        // Clamping maps a held finger that leaves the bar to the first label above it and to the
        // last label below it.
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        int width = getWidth();
        // Slices the height evenly, matching letterIndex, so the drawn labels and the touched
        // labels line up.
        float singleHeight = (float) getHeight() / letters.length;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < letters.length; i++) {
            paint.reset();
            paint.setAntiAlias(true);
            // Text is 12 dp unless the slice is shorter, in which case it is 80% of the slice so
            // labels do not overlap.
            paint.setTextSize(Math.min(12 * density, singleHeight * 0.8f));
            paint.setColor(i == choose ? Color.parseColor("#1E90FF") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = width / 2f - paint.measureText(letters[i]) / 2f;
            // Subtracting half of descent plus ascent moves the baseline so the glyphs are centred
            // vertically in their slice.
            float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            // Resetting choose means that pressing the same label again fires the listener again.
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        int c = letterIndex(event.getY(), getHeight(), letters.length);
        if (action == MotionEvent.ACTION_DOWN) {
            // The translucent background shows only from finger down until up or cancel.
            setBackgroundColor(Color.parseColor("#22000000"));
        }
        if (c != -1 && c != choose) {
            choose = c;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
