/*
 * Stand-in for the smiley rating view (com.hsalf.smileyrating), which no reachable registry
 * serves. A row of five labelled choices built in code; tapping one selects it.
 */
package com.hsalf.smileyrating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileyRating extends LinearLayout {

    public enum Type {
        NONE(-1), TERRIBLE(1), BAD(2), OKAY(3), GOOD(4), GREAT(5);

        private final int rating;

        Type(int rating) {
            this.rating = rating;
        }

        public int getRating() {
            return rating;
        }
    }

    private final TextView[] choices = new TextView[5];
    private Type selected = Type.NONE;

    public SmileyRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < choices.length; i++) {
            final Type type = Type.values()[i + 1];
            TextView choice = new TextView(context);
            choice.setGravity(Gravity.CENTER);
            choice.setPadding(8, 24, 8, 24);
            // Each choice is a plain text label naming its type on a coloured background, where
            // the library draws animated smiley faces; setTitle only replaces that label's text.
            choice.setText(type.name());
            choice.setOnClickListener(v -> select(type));
            addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            choices[i] = choice;
        }
        select(Type.NONE);
    }

    public void setTitle(Type type, String title) {
        choices[type.getRating() - 1].setText(title);
    }

    public Type getSelectedSmiley() {
        return selected;
    }

    private void select(Type type) {
        selected = type;
        for (int i = 0; i < choices.length; i++) {
            boolean on = i == type.getRating() - 1;
            choices[i].setBackgroundColor(on ? Color.rgb(255, 193, 7) : Color.rgb(238, 238, 238));
            choices[i].setTextColor(on ? Color.BLACK : Color.DKGRAY);
        }
    }
}
