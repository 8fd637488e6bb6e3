/*
 * Shows either an inline HTML string or a web page in a WebView, and hands links to other apps
 * through an ACTION_VIEW intent. onCreate reads both values from the arguments. onCreateView
 * configures the WebView, toggles a progress layout around each page load and loads the content.
 * onResume launches an external viewer for a non-empty URL once per fragment instance. Every
 * launch uses request code 1000; when its result arrives, onActivityResult finishes a host that is
 * not MainActivity and then goes back.
 */
package uk.co.syrodex.myschoolapp.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;

public class WebviewFragment extends FragmentExt3 {

	public static final String BUNDLE_WEBVIEW_CONTENT = "webview_content";
	public static final String BUNDLE_WEBVIEW_URL = "webview_url";


	private String content;
	private String page_url;
	/**
	 * Held only in memory, so it resets when the fragment is recreated; nothing in this class
	 * writes it to a Bundle.
	 */
	private boolean viewerStarted;


	public static WebviewFragment newInstance(Bundle args) {
		WebviewFragment webviewFragment = new WebviewFragment();
		webviewFragment.setArguments(args);
		return webviewFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null) {
			content = args.getString(BUNDLE_WEBVIEW_CONTENT);
			page_url = args.getString(BUNDLE_WEBVIEW_URL);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout, get controls and add listeners
		final ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_webview, container, false);

		WebView webview = rootView.findViewById(R.id.webview);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(false);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Important: enable responsive layout
		webview.getSettings().setLoadWithOverviewMode(true);
		// This later call leaves the wide viewport on, so with overview mode a page is zoomed out
		// to fit the screen width.
		webview.getSettings().setUseWideViewPort(true);

		// Enable built-in zoom controls and overlay scrollbars outside the content
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Setup a WebViewClient instance to set the progress layout visibility when page is loading/loaded
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress layout is looked up through the captured rootView on each call; it
				// is shown when a page starts and hidden when it finishes.
				rootView.findViewById(R.id.webview_progress_layout).setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				rootView.findViewById(R.id.webview_progress_layout).setVisibility(View.GONE);
			}

			// pre-API 24 version of the override below
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to load the intent: link itself; an
				// ACTION_VIEW activity is started for result instead.
				if (!TextUtils.isEmpty(url) && url.startsWith("intent:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(page_url));
					startActivityForResult(intent, 1000);
					return true;
				}
				// Other links reach the helper, which returns false so the WebView loads them
				// normally.
				return shouldOverrideUrlLoading(url);
			}

			// new code for API 24 and above
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// From API 24 the link arrives as a WebResourceRequest, and its Uri is checked for
				// the same intent: prefix.
				Uri uri = request.getUrl();
				if (uri != null && !TextUtils.isEmpty(uri.toString()) && uri.toString().startsWith("intent:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(page_url));
					startActivityForResult(intent, 1000);
					return true;
				}
				return shouldOverrideUrlLoading(uri.toString());
			}

			// internal helper used by both overloads above
			private boolean shouldOverrideUrlLoading(final String url) {
				if (!TextUtils.isEmpty(url) && url.startsWith("intent:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(page_url));
					startActivityForResult(intent, 1000);
					return true;
				}
				else {
					return false;
				}
			}
		});

		webview.setWebChromeClient(new WebChromeClient () {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

		});

		// Made visible before loading so the progress layout covers the gap until onPageFinished
		// first fires.
		rootView.findViewById(R.id.webview_progress_layout).setVisibility(View.VISIBLE);

		// Inline content wins over the URL when both are supplied; with neither, nothing is
		// loaded.
		if(content != null) {
			webview.loadData(content, "text/html", "utf-8");
		}
		else if(page_url != null) {
			String url = page_url;
			if(!page_url.startsWith("http://") && !page_url.startsWith("https://")) {
				url = "http://" + page_url;
			}
			webview.loadUrl(url);
		}

		return rootView;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1000) {
			try {
				Activity activity = getActivity();
				// Only a host other than MainActivity is finished; any exception is swallowed so
				// goBack still runs.
				if(!(activity instanceof MainActivity) && activity != null)
					activity.finish();
			}
			catch(Exception e) {}
			goBack();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// The flag limits the external viewer to one launch per instance, so returning from it
		// does not relaunch it.
		if(!TextUtils.isEmpty(page_url) && !viewerStarted) {
			viewerStarted = true;
			try {
				if (page_url.toLowerCase().startsWith("http")) {

				}
				// Started once; coming back from the viewer goes back (onActivityResult).
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(page_url)), 1000);
			}
			catch (Exception e) {
				// If the launch throws, for example when no app handles the URI, an error dialog
				// is shown instead.
				DialogUtils.showDialog(getContext(), translation.getErrorAlert(), "Link cannot be viewed", translation.getOk(), null);
			}
		}
	}



	@Override
	public void onPause() {
		super.onPause();

	}

}
