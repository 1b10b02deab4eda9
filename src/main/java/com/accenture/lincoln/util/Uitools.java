/*
 * Connects a password EditText to three rule-indicator TextViews and to its enclosing ScrollView.
 * Each tap on the field scrolls the view to it after a short delay. Each text change re-checks the
 * three rules: at least one letter, at least one digit, and a length of 6 to 10. Each rule's icon
 * then switches between a check mark and a plain circle.
 */
package com.accenture.lincoln.util;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lincoln.mlmchina.R;

import java.util.regex.Pattern;

/**
 * UI Tools.
 *
 */
public class Uitools {
    /**
     * Alphabet matching expression.
     */
    private static final Pattern alphabetPattern = Pattern.compile("[a-zA-Z]");
    /**
     * Number matching expression.
     */
    private static final Pattern numberPattern = Pattern.compile("[0-9]");

    /**
     * @param passInput EditText
     * @param rule1 TextView
     * @param rule2 TextView
     * @param rule3 TextView
     * @param parentScrollView ScrollView
     */
    public static void validPasswordRules(final EditText passInput,
                                          final TextView rule1,
                                          final TextView rule2,
                                          final TextView rule3,
                                          final ScrollView parentScrollView) {
        // Returning false leaves the touch to the EditText's own handling, so focus and cursor
        // placement still happen.
        passInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    // The scroll is posted 300 ms after the finger lifts, not done at once.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Scrolls vertically to the field's top offset within its parent.
                            parentScrollView.smoothScrollTo(0, passInput.getTop());
                        }
                    }, 300);
                }
                return false;
            }
        });
        passInput.addTextChangedListener(new TextWatcher() {

            // The icon is drawn at the left of the rule text: a check mark when the rule is met, a
            // circle shape when it is not.
            private void ChangeViewBackground(TextView v, boolean match) {
                if (match) {
                    v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_util_check, 0, 0, 0);
                } else {
                    v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_circle, 0, 0, 0);
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // find() succeeds on any single match anywhere, so "abc123" meets the letter rule
                // and the digit rule.
                boolean ruleOne = alphabetPattern.matcher(s).find();
                ChangeViewBackground(rule1, ruleOne);

                boolean ruleTwo = numberPattern.matcher(s).find();
                ChangeViewBackground(rule2, ruleTwo);

                // Bounds are inclusive and count characters: "abc12" (5) fails, "abc123" (6)
                // passes and "abcdefghij1" (11) fails. These are the same three checks that
                // ValidInput applies under rule bit 4.
                boolean ruleThree = s.length() >= 6 && s.length() <= 10;
                ChangeViewBackground(rule3, ruleThree);
            }
        });
    }
}
