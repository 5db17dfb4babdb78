/*
 * Edits the host EditCodeView's Editable and keeps it within maxLength characters. Committed text
 * is capped at one character and refused when it would overflow, composing text is trimmed to the
 * remaining room, and digit and delete key presses become commit and delete calls before the key
 * event is passed on.
 */
package com.tordelio.editcodeview;

import android.text.Editable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class EditCodeInputConnection extends BaseInputConnection {
    private Editable editable;
    private int maxLength;


    EditCodeInputConnection(View targetView, boolean fullEditor, int maxLength) {
        super(targetView, fullEditor);

        // The target view must be an EditCodeView or this cast throws; all edits go to the
        // Editable it returns.
        EditCodeView editCodeView = (EditCodeView) targetView;
        this.maxLength = maxLength;
        editable = editCodeView.getEditable();
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // The check uses the full incoming length before trimming, e.g. with maxLength 4 and three
        // characters present, committing "56" is refused even though one character would fit.
        if (editable.length() + text.length() > maxLength) {
            return false;
        }

        // Only the first character is kept, so multi-character input adds one character; empty
        // text, which keyboards commit when finishing composition, passes as it is.
        CharSequence charSequence = text.length() > 0 ? text.subSequence(0, 1) : text;

        return super.commitText(charSequence, newCursorPosition);
    }

    @Override
    public boolean finishComposingText() {
        return super.finishComposingText();
    }

    @Override
    public Editable getEditable() {
        return editable;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
                KeyCharacterMap keyMap = event.getKeyCharacterMap();
                // getNumber maps the key code to its digit, e.g. KEYCODE_7 commits "7" through
                // commitText, so the length check applies.
                commitText(String.valueOf(keyMap.getNumber(event.getKeyCode())), 1);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                deleteSurroundingText(1, 0);
            }
        }

        return super.sendKeyEvent(event);
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        return super.setComposingRegion(start, end);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        // Composing text is cut to the room that the other text leaves, e.g. maxLength 4 with "12"
        // committed turns "3456" into "34".
        int room = maxLength - editable.length() + getComposingSpanEnd(editable) - getComposingSpanStart(editable);
        if (text.length() > room) {
            text = text.subSequence(0, room);
        }
        return super.setComposingText(text, newCursorPosition);
    }
}
