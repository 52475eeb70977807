// Stand-in for the Facebook SDK's FacebookActivity (not the real library): a code-built login screen that
// returns an access token and the entered user id, or a cancellation.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.EXTRA_ACCESS_TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.EXTRA_USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText userIdInput = new EditText(this);
        userIdInput.setHint("Facebook user id");
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(v -> {
            String userId = userIdInput.getText().toString().trim();
            if (userId.isEmpty()) {
                return;
            }
            // The token is a random UUID and the user id is whatever was typed; the real SDK gets
            // both from Facebook.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString())
                    .putExtra(EXTRA_USER_ID, userId));
            finish();
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(userIdInput);
        layout.addView(login);
        layout.addView(cancel);
        setContentView(layout);
    }
}
