// Stand-in for HTC's SearchBoxView (com.htc.widget): a search box holding a text field.
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SearchBoxView extends LinearLayout {
    private final EditText textField;

    public SearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textField = new EditText(context);
        addView(textField);
    }

    public EditText getTextField() {
        return textField;
    }
}
