/*
 * Robolectric tests that drive EditCodeView through the InputConnection it creates, recording
 * every code sent to the change listener and every completed code. Digits arrive as committed
 * text, key events and composing text; the tests check the stored code, the listener calls and the
 * length cap.
 */
package com.tordelio.editcodeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditCodeViewTest {
    private final List<String> changes = new ArrayList<>();
    private final List<String> completed = new ArrayList<>();

    private InputConnection connect(EditCodeView view) {
        view.setCodeChangeListener(changes::add);
        view.setCodeCompleteListener(completed::add);
        return view.onCreateInputConnection(new EditorInfo());
    }

    @Test
    public void digitsFillTheCodeAndTheLastCompletesIt() {
        EditCodeView view = new EditCodeView(RuntimeEnvironment.getApplication());
        InputConnection connection = connect(view);
        connection.commitText("1", 1);
        // A KEYCODE_2 press is expected to add "2" like committed text, so the second recorded
        // change is "12".
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        connection.commitText("3", 1);
        // Three of the default four digits do not complete the code.
        assertEquals(0, completed.size());
        connection.commitText("4", 1);

        assertEquals("1234", view.getEditable().toString());
        assertEquals("12", changes.get(1));
        assertEquals(List.of("1234"), completed);
    }

    @Test
    public void deleteRemovesOneDigitAndTheLengthCapsInput() {
        EditCodeView view = new EditCodeView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLength, "3").build());
        InputConnection connection = connect(view);
        // Composing "98765" against a length of 3 keeps only "987", which completes the code at
        // once.
        connection.setComposingText("98765", 1);
        assertEquals("987", view.getEditable().toString());
        assertEquals(List.of("987"), completed);
        connection.finishComposingText();

        // With the code full, another digit is refused and false is returned.
        assertFalse(connection.commitText("1", 1));
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("98", view.getEditable().toString());
        // One slot is free after the delete, yet "12" would overflow it, so it is refused whole
        // rather than cut to "1".
        assertFalse(connection.commitText("12", 1));
        // Empty text adds nothing and is accepted.
        assertTrue(connection.commitText("", 1));
        assertEquals("98", view.getEditable().toString());
        assertEquals("98", changes.get(changes.size() - 1));
    }
}
