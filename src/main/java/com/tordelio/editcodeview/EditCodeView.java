/*
 * Holds the typed digits in one Editable that input connections change. A TextWatcher span on it
 * calls onCodeChanged after each edit, which redraws and notifies the listeners. Touching the view
 * focuses it and asks for the soft keyboard, whose numeric connection is capped at codeLength.
 * onDraw splits the width into codeLength equal cells, underlines each and centers one stored
 * digit in each filled cell.
 */
package com.tordelio.editcodeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * Entry view for a numeric code of android:maxLength digits (4 when not given), drawn as one
 * underlined cell per digit; input methods edit it through EditCodeInputConnection.
 */
public class EditCodeView extends View {
    private static final int DEFAULT_CODE_LENGTH = 4;
    private final Editable editable = Editable.Factory.getInstance().newEditable("");
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int codeLength;
    private CodeChangeListener codeChangeListener;
    private CodeCompleteListener codeCompleteListener;

    public EditCodeView(Context context) {
        this(context, null);
    }

    public EditCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the result is maxLength because it is the only attribute requested; with null
        // attrs (the one-argument constructor) or no maxLength set, the length becomes 4.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
        codeLength = attributes.getInt(0, DEFAULT_CODE_LENGTH);
        attributes.recycle();

        // Lets requestFocus in onTouchEvent actually focus the view, which the soft keyboard needs
        // before it can target it.
        setFocusableInTouchMode(true);
        // Two density-independent pixels: at density 2.0 the underline is 4 px thick.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // An inclusive span over the whole text stays attached while the text grows and shrinks.
        editable.setSpan(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged();
            }
        }, 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public Editable getEditable() {
        return editable;
    }

    public void setCodeChangeListener(CodeChangeListener codeChangeListener) {
        this.codeChangeListener = codeChangeListener;
    }

    public void setCodeCompleteListener(CodeCompleteListener codeCompleteListener) {
        this.codeCompleteListener = codeCompleteListener;
    }

    private void onCodeChanged() {
        // Redraws first, then reports; the change listener gets the whole code after every edit,
        // deletions included.
        invalidate();
        String code = editable.toString();
        if (codeChangeListener != null) {
            codeChangeListener.onChanged(code);
        }
        // Fires on each edit that ends at exactly codeLength characters, so deleting and retyping
        // the last digit of a 4-digit code completes it twice.
        if (code.length() == codeLength && codeCompleteListener != null) {
            codeCompleteListener.onComplete(code);
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        return new EditCodeInputConnection(this, true, codeLength);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when the finger lifts; returning true for every event, ACTION_DOWN included,
        // keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 400 px wide view with 4 cells gives cellWidth 100 and gap 12.5, so cell 1 is
        // underlined from 112.5 to 187.5, raised by the stroke width to stay inside the bottom
        // edge.
        float cellWidth = (float) getWidth() / codeLength;
        float gap = cellWidth / 8;
        float bottom = getHeight() - linePaint.getStrokeWidth();
        textPaint.setTextSize(getHeight() / 2f);
        for (int i = 0; i < codeLength; i++) {
            float left = i * cellWidth;
            canvas.drawLine(left + gap, bottom, left + cellWidth - gap, bottom, linePaint);
            // Only the first editable.length() cells get a digit, centered on the cell midpoint by
            // Align.CENTER with its baseline at 65% of the height.
            if (i < editable.length()) {
                canvas.drawText(editable, i, i + 1, left + cellWidth / 2, getHeight() * 0.65f, textPaint);
            }
        }
    }
}
