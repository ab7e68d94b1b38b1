package com.synoro.qwizard.android.core.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class MtvEdittext extends EditText{

    public MtvEdittext(Context context) {
        super(context);
    }

    public MtvEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MtvEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor exists only on Lollipop and later. Calling it on older versions fails.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MtvEdittext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Adds a validation error for this EditText
     * @param validator onFocusChange will check the isValid() of this validator to determine error
     * @param errorMessage message to show if validator return false for isValid()
     */
    public void setValidationError(final ValidationError validator, final String errorMessage){
        // This replaces any focus listener already set, and a second call replaces this one. The
        // check runs both on gaining and on losing focus.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A passing check clears any earlier error.
                if(!validator.isValid()) MtvEdittext.this.setError(errorMessage);
                else MtvEdittext.this.setError(null);
            }
        });
    }

    public interface ValidationError{
        boolean isValid();
    }
}
