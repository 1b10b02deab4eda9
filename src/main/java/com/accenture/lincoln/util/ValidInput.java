/*
 * Validates an ordered list of InputItems and reports problems on screen. Each item pairs a view
 * with a bitmask of rules and a list of error texts. Callers add items with addInput or setInput,
 * optionally set a shared error TextView, and then call valid(). Each call to valid() clears old
 * errors and re-checks every item in list order. Failures are written to the item's own error
 * view, or to the shared one, and the input's background switches to an error drawable. The
 * confirm rule compares each item against the value of the item before it, so list order matters.
 */
package com.accenture.lincoln.util;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.accenture.lincoln.model.InputItem;
import com.lincoln.mlmchina.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Input data validator.
 *
 */
public class ValidInput {
    /**
     * Alphabet matching expression.
     */
    private static final Pattern alphabetPattern = Pattern.compile("[a-zA-Z]");
    /**
     * Number matching expression.
     */
    private static final Pattern numberPattern = Pattern.compile("[0-9]");
    /**
     * List of these rules.
     */
    private ArrayList<InputItem> input;
    /**
     * Error description.
     */
    private TextView errField;

    /**
     * oneErrorHasDisplay error has been displayed.
     */
    private boolean oneErrorHasDisplay = false;

    public ValidInput() {

    }

    /**
     * format check.
     *
     * @return data formats valid or not
     */
    public boolean valid() {
        boolean result = true;
        String value;
        // Null for the first item, so a non-empty first item that has rule 8 always fails the
        // match check.
        String lastValue = null;
        if (this.getErrField() != null) {
            this.getErrField().setText("");
        }
        oneErrorHasDisplay = false;
        // default valid
        if (this.input == null || this.input.size() == 0) {
            return result;
        }
        // Records the widget kind: 1 EditText, 2 Spinner, 3 Button, 0 anything else. It later
        // picks which error background to apply; kind 0 gets none.
        int type = 0;

        for (int i = 0; i < input.size(); i++) {
            // Get InputItem
            InputItem item = this.input.get(i);

            if (item != null) {
                // Matching uses the exact simple class name, so subclasses of these widgets fall
                // through to the last branch and are validated by their toString() text.
                String type_name = item.getInput().getClass().getSimpleName();
                // identifying input type
                if (type_name.equals("EditText")) {
                    type = 1;
                    // The normal background is restored first, so an error style from a previous
                    // call disappears when the field now passes.
                    item.getInput()
                            .setBackgroundResource(R.drawable.input_background);
                    value = ((EditText) item.getInput()).getText()
                            .toString();
                } else if (type_name.equals("Spinner")) {
                    value = (String) ((Spinner) item.getInput())
                            .getSelectedItem();
                    type = 2;
                } else if (type_name.equals("Button")) {
                    Button btn = (Button) item.getInput();
                    btn.setBackgroundResource(
                            R.drawable.shape_blue_button);
                    value = btn.getText().toString();
                    // For a two-line button label only the second line is validated, so
                    // "Label\nvalue" checks "value" and "Label\n" an empty value.
                    if (value.contains("\n")) {
                        String[] values = value.split("\n", -1);
                        value = values[1];
                    }

                    type = 3;
                } else {
                    // Other view types are validated on their toString() text.
                    value = item.getInput().toString();
                    type = 0;
                }
                TextView descView;
                // A per-item error view is emptied and hidden before its checks; the shared field
                // was already emptied at the top of valid().
                if (item.getErrDescView() != null) {
                    // single error text field
                    descView = item.getErrDescView();
                    descView.setText("");
                    descView.setVisibility(View.GONE);
                } else {
                    // common error text field
                    descView = this.getErrField();
                }
                // Index into the item's error descriptions. It advances for every enabled built-in
                // rule, whether or not that rule failed. So rules 13 (1|4|8) read entries 0, 1 and
                // 2, while rules 12 (4|8) read entries 0 and 1.
                int errListCount = 0;
                boolean itemErr = false;
                int rules = item.getRules();
                // Bit 1 is the required rule: an empty value is an error.
                if ((rules & 1) == 1) {
                    // required
                    if (value.length() == 0) {
                        itemErr = true;
                        // For items in one-error mode, only the first such error of this call is
                        // written.
                        if (!(item.isOneErrorDisplay() && oneErrorHasDisplay)) {
                            if (item.isOneErrorDisplay()) {
                                oneErrorHasDisplay = true;
                            }
                            this.writeError(descView,
                                item.getErrDescList()[errListCount]);
                        }
                    }
                    errListCount++;
                }
                // Bit 4 is the password rule, checked only on non-empty values, so an empty field
                // is left to the required rule. "abc123" passes; "abcdef" (no digit) and "a1" (too
                // short) fail. This message is written even in one-error mode.
                if ((rules & 4) == 4) {
                    // password rule
                    if (value.length() > 0) {
                        if (!alphabetPattern.matcher(value).find() || !numberPattern.matcher(value).find()
                                || value.length() < 6 || value.length() > 10
                        ) {
                            itemErr = true;
                            this.writeError(descView,
                                item.getErrDescList()[errListCount]);
                        }
                    }
                    errListCount++;
                }
                if ((rules & 8) == 8) {
                    // check with pervious password
                    if (value.length() > 0) {
                        // Bit 8 requires equality with the previous item's value, for example a
                        // confirmation field listed right after the password field.
                        if (!value.equals(lastValue)) {
                            itemErr = true;
                            this.writeError(descView,
                                item.getErrDescList()[errListCount]);
                        }
                    }
                    errListCount++;
                }
                // A non-empty custom list marks the item as failed even when one-error mode
                // suppresses all of its messages.
                if (item.getExErrorList() != null) {
                    // custom error message
                    if (item.getExErrorList().size() > 0) {
                        itemErr = true;
                        for (String message : item.getExErrorList()) {
                            if (item.isOneErrorDisplay() && oneErrorHasDisplay) {
                                continue;
                            }
                            if (item.isOneErrorDisplay()) {
                                oneErrorHasDisplay = true;
                            }
                            this.writeError(descView, message);
                        }
                    }
                }
                // If is error status
                if (itemErr) {
                    // Any failing item makes the whole call return false, but checking continues
                    // so every item gets its error styling.
                    result = false;
                    if (type == 1) {
                        item.getInput().setBackgroundResource(
                                R.drawable.input_error_background);
                    } else if (type == 2) {
                        item.getInput().setBackgroundResource(
                                R.drawable.spinner_error);
                    } else if (type == 3) {
                        item
                                .getInput()
                                .setBackgroundResource(
                                        R.drawable.spinner_error);
                    }
                }
                // Updated even when this item failed; null items are skipped and leave lastValue
                // unchanged.
                lastValue = value;
            }
        }
        return result;
    }

    /**
     * error message display.
     *
     * @param errField Error description
     * @param message Error message
     */
    private void writeError(TextView errField, String message) {
        // With no error view the message is dropped, but the item still counts as failed. Later
        // messages are appended on new lines below earlier ones.
        if (errField != null) {
            if (errField.getText().length() > 0) {
                errField.append("\n");
            }
            errField.append(message);
            errField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return the input
     */
    protected ArrayList<InputItem> getInput() {
        return input;
    }

    /**
     * add new input item.
     *
     * @param input InputItem
     */
    public void addInput(InputItem input) {
        // The list is created on first add, while setInput replaces it outright, null included.
        if (this.input == null) {
            this.input = new ArrayList<InputItem>();
        }
        this.input.add(input);
    }

    /**
     * @param inputList ArrayList
     */
    public void setInput(ArrayList<InputItem> inputList) {
        this.input = inputList;
    }

    /**
     * @return the errField
     */
    public TextView getErrField() {
        return errField;
    }

    /**
     * @param errField TextView
     */
    public void setErrField(TextView errField) {
        this.errField = errField;
    }
}
