package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input masks of SSN and ZIP text inputs, as the user types or pastes. */
@RunWith(RobolectricTestRunner.class)
public class MaskTextWatcherTest {

    @Test
    public void maskPlacesTypedDigitsAndDropsTheRest() {
        EditText ssn = input("###-##-####");
        for (char c : "1234".toCharArray()) {
            ssn.append(String.valueOf(c));
        }
        assertEquals("123-4", ssn.getText().toString());
        ssn.append("56789 0");
        assertEquals("123-45-6789", ssn.getText().toString());
        ssn.getText().delete(4, 5);
        assertEquals("123-56-789", ssn.getText().toString());

        EditText zip = input("#####-####");
        zip.setText("12a345");
        assertEquals("12345", zip.getText().toString());
        zip.setText("(123) 456-7890");
        assertEquals("12345-6789", zip.getText().toString());
    }

    private static EditText input(String mask) {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.addTextChangedListener(new MaskTextWatcher(mask));
        return text;
    }
}
