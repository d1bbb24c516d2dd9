/*
 * One error view can take several of these watchers, one per input field, as
 * ModifyPasswordFragment does. Only afterTextChanged acts; the other two callbacks do nothing.
 */
package com.lormebex.sdk.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Clears the error view on every edit.
 */
public class ErrorClearingWatcher implements TextWatcher {
    private final TextView errorView;

    public ErrorClearingWatcher(TextView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        errorView.setText("");
    }
}
