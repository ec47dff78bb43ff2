/*
 * A feedback screen: the user types a message, and the button sends it as a plain-text email
 * through an app chooser. The recipient is fixed, and the subject names the device manufacturer
 * and model. If no app can handle the request, a short toast is shown instead of a crash.
 */
package com.cyvitix.datausage;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Suggestion extends AppCompatActivity {
    private EditText messageInput;

    private Button sendButton;
    /**
     * Created together with the activity and attached to the send button in onCreate. Each click
     * builds and sends a new intent.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendEmail();
        }
    };

    protected void sendEmail() {
        Log.i("Send Email", "");
        String[] TO = {"support@mail.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        // The device manufacturer and model are added to the subject line.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Data Usage : " + Build.MANUFACTURER + " " + Build.MODEL);
        // Sends whatever the input field holds at the moment of the click, even if it is empty.
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageInput.getText().toString());
        try {
            // The chooser lets the user pick an app. If no activity can take the intent,
            // ActivityNotFoundException is caught below.
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_layout);

        messageInput = (EditText) findViewById(R.id.inputDesc);

        sendButton = (Button) findViewById(R.id.btnsuggest);
        sendButton.setOnClickListener(sendClickListener);

        // Uses the framework action bar rather than the support one, and shows the up arrow only
        // when that action bar is not null.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

}
