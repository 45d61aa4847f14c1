package com.solrafen.snappii.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats typed digits by a mask in which '#' stands for a digit and any other character is inserted as it is
 * ("###-##-####" for an SSN); digits beyond the mask are dropped.
 */
public class MaskTextWatcher implements TextWatcher {
    private final String mask;
    private boolean formatting;

    public MaskTextWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder result = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            char m = mask.charAt(i);
            result.append(m == '#' ? digits.charAt(d++) : m);
        }
        if (!result.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), result);
            formatting = false;
        }
    }
}
