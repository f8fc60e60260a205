// Stand-in for the ad library's AdActivity (com.prilaren.adproject): the Recommend screen. No ad
// service can be reached here, so it is a plain screen with one line of text and no ads.
package com.prilaren.adproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in code so the stand-in needs no layout resource.
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText("No recommendations are available.");
        setContentView(textView);
    }
}
