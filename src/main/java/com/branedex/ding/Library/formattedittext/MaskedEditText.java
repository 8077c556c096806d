package com.branedex.ding.Library.formattedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.branedex.ding.R;

/**
 * An EditText that keeps its text in the shape of a mask such as "(###) ###-####". Each "#" is a
 * slot for one digit; the other characters are fixed. Empty slots show the placeholder ("_"), so
 * getText() always holds the whole mask, e.g. "(912) 345-____". Without a mask it is a plain
 * EditText.
 */
public class MaskedEditText extends AppCompatEditText {

    private static final char SLOT = '#';

    private String mask;
    private char placeholder = '_';
    /**
     * Set while applyMask replaces the text, so the watcher ignores the change it causes itself.
     */
    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText, defStyleAttr, 0);
            mask = a.getString(R.styleable.MaskedEditText_mask);
            String p = a.getString(R.styleable.MaskedEditText_placeholder);
            if (p != null && p.length() > 0) {
                placeholder = p.charAt(0);
            }
            a.recycle();
        }
        // An empty mask counts as no mask: no watcher is added and the text is left as typed.
        if (mask == null || mask.isEmpty()) {
            mask = null;
            return;
        }
        // The mask reads left to right whatever the language of the screen.
        setTextDirection(View.TEXT_DIRECTION_LTR);
        addTextChangedListener(new TextWatcher() {
            private int digitsBefore;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The digit count from before each edit lets afterTextChanged spot a delete that
                // removed no digit.
                digitsBefore = digitsOf(s).length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String digits = digitsOf(s);
                int cursor = getSelectionStart();
                // A fixed character or placeholder was deleted: take out the digit before it.
                if (digits.length() == digitsBefore && s.length() < mask.length() && cursor > 0) {
                    int remove = digitsOf(s.subSequence(0, Math.min(cursor, s.length()))).length() - 1;
                    if (remove >= 0) {
                        digits = digits.substring(0, remove) + digits.substring(remove + 1);
                    }
                }
                applyMask(s, digits);
            }
        });
        // Text set in XML is brought into the mask shape at construction.
        applyMask(getText(), digitsOf(getText()));
    }

    private static String digitsOf(CharSequence s) {
        StringBuilder digits = new StringBuilder();
        if (s == null) {
            return "";
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, and they are kept as they are.
            if (Character.isDigit(s.charAt(i))) {
                digits.append(s.charAt(i));
            }
        }
        return digits.toString();
    }

    // Writes the digits into the mask's slots in order; extra digits are dropped.
    private void applyMask(Editable s, String digits) {
        if (s == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        int used = 0;
        // The cursor ends on the first empty slot, or at the end when every slot is filled.
        int cursor = -1;
        for (int i = 0; i < mask.length(); i++) {
            char c = mask.charAt(i);
            if (c == SLOT) {
                if (used < digits.length()) {
                    // Digits beyond the number of slots are dropped. For example, 11 digits in a
                    // 10-slot mask keep the first 10.
                    out.append(digits.charAt(used++));
                    cursor = -1;
                } else {
                    if (cursor < 0) {
                        cursor = i;
                    }
                    out.append(placeholder);
                }
            } else {
                out.append(c);
            }
        }
        if (cursor < 0) {
            cursor = out.length();
        }
        // The text is replaced only when it differs, which avoids an extra change event for the
        // other watchers.
        if (!out.toString().contentEquals(s)) {
            formatting = true;
            s.replace(0, s.length(), out);
            formatting = false;
        }
        // The cursor is moved only while the field has focus.
        if (hasFocus() || isFocused()) {
            setSelection(Math.min(cursor, length()));
        }
    }
}
