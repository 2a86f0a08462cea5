/*
 * Reformats an EditText's text into groups of four characters separated by spaces after every
 * edit. bind attaches the watcher, and afterTextChanged rewrites the whole text when the grouping
 * differs.
 */
package com.norvavel.sxyx.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a card number in groups of four digits ("6222 0212 3456 7890").
 */
public class BankCardTextWatcher implements TextWatcher {
    private final EditText editText;
    private boolean formatting;

    public static BankCardTextWatcher bind(EditText editText) {
        BankCardTextWatcher watcher = new BankCardTextWatcher(editText);
        editText.addTextChangedListener(watcher);
        return watcher;
    }

    private BankCardTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replacing the text below fires afterTextChanged again, and this flag makes that nested
        // call return at once.
        if (formatting) return;
        // Only spaces are removed, so any other character typed is kept and grouped like a digit.
        String digits = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before characters 4, 8, 12 and so on: "12345678" becomes "1234 5678".
            if (i > 0 && i % 4 == 0) grouped.append(' ');
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
            // The caret moves to the end after each rewrite, even when the edit was in the middle.
            editText.setSelection(s.length());
        }
    }
}
