package com.elnenex.sandbox.onekeylogin.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.onekeylogin.OneKeyLoginManager;

/**
 * Phone one-key sign-in through the carrier provider that OneKeyLoginManager loads. Without a
 * provider whose environment is ready, the page says that the sign-in is not available here.
 */
public class OneKeyLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_login_title);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setPadding(48, 48, 48, 48);
        if (!OneKeyLoginManager.getInstance().isEnvOk()) {
            message.setText(R.string.one_key_login_unavailable_tips);
        }
        setContentView(message);
    }
}
