/*
 * A search bar built from an inflated layout holding a text field, a search button and a clear
 * button. A tap on the search button, or the search, done or Enter action from the keyboard, sends
 * the current text to a single QueryTextListener; the clear button empties the field and tells the
 * listener. A text watcher shows the clear button only while the field holds text. setQueryText
 * can submit by clicking the search button, so programmatic and user submits take the same path.
 */
package com.elnenex.sandbox.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenex.sandbox.R;

public class SimpleSearchBox extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText editText;
    private ImageView searchButton;
    private ImageView clearButton;
    private QueryTextListener queryTextListener;

    public SimpleSearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_box, this, true);
        editText = findViewById(R.id.input);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText("") from the clear button also lands here, which hides the button again.
                if (s.length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                }
                else {
                    clearButton.setVisibility(GONE);
                }
            }
        });
        clearButton = findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);
        searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
    }

    public void setQueryText(String query, boolean triggerSubmit) {
        editText.setText(query);
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.getText().length());
        if (triggerSubmit) {
            // performClick goes through onClick, so the listener gets the text even when it is
            // empty.
            searchButton.performClick();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public String getQueryText() {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            // No listener may be set; submits and clears are then ignored.
            if (queryTextListener != null) {
                queryTextListener.onQueryTextSubmit(getQueryText());
            }
        }
        else if (v == clearButton) {
            editText.setText("");
            if (queryTextListener != null) {
                queryTextListener.onQueryTextCleared();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so the Enter key-down test applies only when the action is
        // neither search nor done. Other editor actions come without a key event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (queryTextListener != null) {
                queryTextListener.onQueryTextSubmit(getQueryText());
            }
            // Returning true consumes the action, so the keyboard does not also handle it.
            return true;
        }
        return false;
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setOnQueryTextListener(QueryTextListener queryTextListener) {
        this.queryTextListener = queryTextListener;
    }

    /**
     * The boolean results are not read by this view.
     */
    public interface QueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextCleared();
    }
}
