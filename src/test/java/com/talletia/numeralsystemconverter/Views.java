package com.talletia.numeralsystemconverter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: the text that a view and its children show, a line each. */
public final class Views {

    private Views() {
    }

    public static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
