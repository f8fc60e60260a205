/*
 * Shows a text field and a send button; send trims the text, refuses blank input with a toast, and
 * otherwise starts a chooser for an email intent whose subject is the app's label and whose body
 * is the trimmed text.
 */
package com.prilaren.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velronia.facebookvideodownloader.R;

/**
 * Lets the user write feedback and hands it to a mail app.
 */
public class FeedbackActivity extends Activity {

    private EditText feedbackInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedbackInput = (EditText) findViewById(R.id.feedback_input);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Blank text only shows a toast. Otherwise the chooser lists mail apps; the text stays in
     * the field in case the user backs out.
     */
    private void send() {
        // Trimming makes whitespace-only input count as empty: "   " becomes "" and takes the
        // toast path, while " It works " is sent as "It works".
        String text = feedbackInput.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that accept email messages.
        intent.setType("message/rfc822");
        // The subject is the application label loaded through the package manager.
        intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationInfo().loadLabel(getPackageManager()).toString());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }
}
