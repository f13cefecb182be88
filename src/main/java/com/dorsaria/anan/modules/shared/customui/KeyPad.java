/*
 * Builds its twelve keys in code inside the constructor, in four rows of three, with each key
 * taking an equal share of its row's width through weight 1. Each key's label is also its meaning,
 * because onClick reads the button text to decide whether to append or delete.
 * registerDisplayDelegate must be called before any key is pressed, since onClick reads display.
 */
package com.dorsaria.anan.modules.shared.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A keypad of digits, a point and DEL, in rows of three. Its keys edit the TextView given to
 * registerDisplayDelegate.
 */
public class KeyPad extends LinearLayout implements View.OnClickListener {

    private static final String DELETE = "DEL";
    private TextView display;

    public KeyPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", DELETE};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // New rows start at i = 0, 3, 6 and 9, so row is already set by the time the first key
            // is added to it.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(keys[i]);
            key.setOnClickListener(this);
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void registerDisplayDelegate(TextView display) {
        this.display = display;
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        String text = display.getText().toString();
        // DEL on an empty display does nothing, and a second point is ignored.
        if (key.equals(DELETE)) {
            if (!text.isEmpty())
                display.setText(text.substring(0, text.length() - 1));
        } else if (!key.equals(".") || !text.contains(".")) {
            // An amount takes one point at most.
            display.setText(text + key);
        }
    }
}
