/*
 * Opens a screen that hosts one WebviewFragment. It copies the URL and content extras from the
 * launching Intent into the fragment's arguments.
 */
package uk.co.syrodex.myschoolapp.app.ui;

import android.os.Bundle;

import uk.co.syrodex.myschoolapp.app.AppCompatActivityExt2;
import uk.co.syrodex.myschoolapp.app.R;

/**
 * Shows a web page (extra "webview_url") or HTML text (extra "webview_content") in a
 * WebviewFragment, outside the main screen.
 */
public class WebviewActivity extends AppCompatActivityExt2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The fragment is created only on first creation. After a restart, the fragment manager
        // brings back the existing fragment with its state, instead of replacing it with a fresh
        // one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(WebviewFragment.BUNDLE_WEBVIEW_URL, getIntent().getStringExtra(WebviewFragment.BUNDLE_WEBVIEW_URL));
            args.putString(WebviewFragment.BUNDLE_WEBVIEW_CONTENT, getIntent().getStringExtra(WebviewFragment.BUNDLE_WEBVIEW_CONTENT));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.webview_container, WebviewFragment.newInstance(args))
                    .commit();
        }
    }
}
