/*
 * Shows a title and a message passed in the intent, with one button that closes the screen.
 */
package com.elnenex.sandbox.business.dialog;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.elnenex.sandbox.business.R;

/**
 * A dialog-styled screen showing the extras "title" and "content".
 */
public class TipDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra comes back null, and setText(null) leaves that text view empty.
        DataBindingUtil.setContentView(this, R.layout.dialog_tip_activity);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
        // OK only finishes; nothing is returned to the caller.
        findViewById(R.id.tv_ok).setOnClickListener(v -> finish());
    }
}
