/*
 * Shows a numeric code as a row of bordered boxes drawn over a hidden EditText, which has
 * transparent text, no cursor and no background. The constructor reads the code length from the
 * view's attributes, caps the field at that many characters and builds one box per character. Taps
 * on the row refocus the field and open the keyboard. After every edit, a text watcher copies each
 * character into its box and tells the listener. It also reports completion once the text fills
 * every box. clearPassword empties the field, and that empties the boxes through the same watcher.
 */
package com.elnevan.lite.widget.gridpwd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.widget.SimpleTextWatcher;

/**
 * A row of boxes for a short code (4 digits unless gpvPasswordLength says otherwise): the
 * digits typed into its hidden field show one per box.
 */
public class GridPasswordView extends FrameLayout {
    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private final EditText editText;
    private final TextView[] boxes;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GridPasswordView);
        // When the attribute is absent the length is 4. This one value sizes both the length
        // filter and the boxes array, so the watcher's "full" check lines up with the field's cap.
        int length = array.getInt(R.styleable.GridPasswordView_gpvPasswordLength, 4);
        array.recycle();

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter keeps the text from growing past the number of boxes, so length equals box
        // count is the only full state the watcher needs to check.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        editText.setCursorVisible(false);
        editText.setBackground(null);
        // With transparent text and no background, the field still takes input but draws nothing
        // visible. The row added after it covers it anyway.
        editText.setTextColor(Color.TRANSPARENT);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        boxes = new TextView[length];
        int gap = ScreenUtils.dp2px(context, 8);
        for (int i = 0; i < length; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.parseColor("#242424"));
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(ScreenUtils.dp2px(context, 1), Color.parseColor("#CCCCCC"));
            border.setCornerRadius(ScreenUtils.dp2px(context, 4));
            box.setBackground(border);
            // Width 0 with weight 1 splits the row equally among the boxes. Each box except the
            // first gets an 8dp left margin, so 4 boxes have three gaps.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = i == 0 ? 0 : gap;
            row.addView(box, params);
            boxes[i] = box;
        }
        // The boxes only show the code; taps go to the hidden field behind them.
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInputViewGetFocus();
            }
        });
        // Added after the field, so in the FrameLayout the row sits on top and receives the taps.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                for (int i = 0; i < boxes.length; i++) {
                    // For example "12" with 4 boxes shows "1", "2", "", "". Boxes past the text's
                    // end are blanked, which also clears them after a deletion.
                    boxes[i].setText(i < password.length() ? String.valueOf(password.charAt(i)) : "");
                }
                if (listener != null) {
                    listener.onTextChanged(password);
                    // On the keystroke that fills the field, both callbacks fire: onTextChanged
                    // first, then onInputFinish. Deleting back below full fires only
                    // onTextChanged.
                    if (password.length() == boxes.length) {
                        listener.onInputFinish(password);
                    }
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getPassWord() {
        return editText.getText().toString();
    }

    public void clearPassword() {
        // This goes through the text watcher, so every box is blanked and the listener hears
        // onTextChanged with an empty string.
        editText.setText("");
    }

    /** Focuses the hidden field and opens the keyboard on it. */
    public void forceInputViewGetFocus() {
        editText.requestFocus();
        // The field must hold focus before showSoftInput, or the keyboard would have no target;
        // the call is skipped when the service is unavailable.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
