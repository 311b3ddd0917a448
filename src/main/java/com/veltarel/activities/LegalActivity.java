/*
 * Shows the web page named by the "url" intent extra, titles the screen from that URL, and closes
 * when the back arrow is tapped.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.R;

public class LegalActivity extends AppCompatActivity {

    TextView txt_term_privacy;
    ImageView backArrow;
    WebView mWebview;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        txt_term_privacy = findViewById(R.id.txt_term_privacy);
        backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LegalActivity.this.finish();
            }
        });

        mWebview = findViewById(R.id.help_webview);
        mWebview.getSettings().setJavaScriptEnabled(true);
        url = getIntent().getStringExtra("url");
        // Without a url extra nothing loads and the title keeps its layout text. "terms" is
        // checked before "privacy", so a URL containing both gets the terms title, and one
        // containing neither keeps the layout text.
        if (url != null) {
            if (url.contains("terms")) {
                txt_term_privacy.setText("Terms & Conditions");
            } else if (url.contains("privacy")) {
                txt_term_privacy.setText("Privacy Policy");
            }
            mWebview.loadUrl(url);

        }
    }
}
