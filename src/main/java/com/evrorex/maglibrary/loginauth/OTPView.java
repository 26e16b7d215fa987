/*
 * Every constructor calls init, so the same input rules apply whether the view is built in code or
 * inflated from XML.
 */
package com.evrorex.maglibrary.loginauth;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field for a 4-digit one-time password: digits only, at most four, spaced out like boxes.
 */
public class OTPView extends AppCompatEditText {

    /**
     * Limit passed to the LengthFilter: a paste of "123456" keeps only "1234".
     */
    private static final int OTP_LENGTH = 4;

    public OTPView(Context context) {
        super(context);
        init();
    }

    public OTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OTPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set before, including a maxLength from XML attributes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTP_LENGTH)});
        // A spacing of 1 em puts about one character width between the digits.
        setLetterSpacing(1f);
        setSingleLine(true);
    }
}
