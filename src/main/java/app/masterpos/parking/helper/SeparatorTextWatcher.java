/*
 * Reformats an EditText after every edit. The text is stripped to its digits, regrouped through
 * UtilGlobal.formatNumber, and written back with the cursor at the end. The watcher removes itself
 * around that setText so its own change does not trigger it again, then adds itself back.
 */
package app.masterpos.parking.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the digits typed in an EditText in thousands while the user types, so "25000" shows as
 * "25.000". getOriginalString gives back the bare digits.
 */
public class SeparatorTextWatcher implements TextWatcher {
    /**
     * The field the watcher rewrites. It must be the same EditText this watcher is attached to, or
     * the remove and add calls miss.
     */
    private EditText editText;

    public SeparatorTextWatcher(EditText editText) {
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
        // For example, typing 1 after 25.000 gives 25.0001; the digits are 250001, which is
        // written back as 250.001.
        String digits = getOriginalString(s.toString());
        String formatted = digits.isEmpty() ? "" : UtilGlobal.formatNumber(Double.parseDouble(digits));
        // Text that is already formatted is left alone, so the second pass after setText does not
        // loop.
        if (!formatted.equals(s.toString())) {
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }

    public static String getOriginalString(String value) {
        // Drops every character that is not 0 to 9, including signs and commas, and returns an
        // empty string for input with no digits.
        return value.replaceAll("[^0-9]", "");
    }
}
