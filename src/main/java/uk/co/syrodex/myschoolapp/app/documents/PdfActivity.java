/*
 * Shows a document either as a local PDF file or as a web page, chosen by the intent extras, under
 * a coloured top bar with back, share and send buttons. onCreate reads the extras "url", "link",
 * "title" and "school", binds the views, applies the primary colours and sets up the WebView. A
 * non-empty link switches to the WebView and clears the file path, so onResume renders a PDF only
 * when no link was given. The file path in mUrl then drives onResume, share and shareSendPdf.
 */
package uk.co.syrodex.myschoolapp.app.documents;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.tordaren.uitoolkit2.Logger;
import com.tordaren.uitoolkit2.Utils;

import java.io.File;

import uk.co.syrodex.myschoolapp.app.AppCompatActivityExt2;
import uk.co.syrodex.myschoolapp.app.AppDefinition;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.OnClickSelectDialog;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

public class PdfActivity extends AppCompatActivityExt2 {


    /**
     * Bound in initView to the same R.id.pdfView as pdfView; this reference is the one hidden when
     * a link is shown, while pdfView is the one loaded in onResume.
     */
    private PDFView mPdfView;
    private TextView mTitle;
    private ImageView mBack0;
    private ImageView mShare;
    private ImageView mSend;
    private LinearLayout mTopBar;
    private WebView mWebView;
    private PDFView pdfView;
    /**
     * Local PDF path from the "url" extra; set to null when a link is present, so only one display
     * mode is ever active.
     */
    private String mUrl;
    /**
     * Web address from the "link" extra; when non-empty it wins over mUrl for both display and
     * sharing.
     */
    private String mLink;
    private String title;
    private ApiViewModel mApiModel;
    /**
     * Starts from the "school" extra and is later replaced by any non-null value the ApiViewModel
     * emits.
     */
    private School mSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        mApiModel = new ViewModelProvider(this).get(ApiViewModel.class);
        // Only non-null emissions overwrite mSchool, so a null result keeps the value taken from
        // the intent.
        mApiModel.getSchoolInfo().observe(this, school -> {
            if (school != null) {
                PdfActivity.this.mSchool = school;
            }
        });

        // The layout supplies its own top bar (R.id.top_bar), so the action bar is hidden.
        getSupportActionBar().hide();
        pdfView = (PDFView) findViewById(R.id.pdfView);

        // Each extra is read only when present, so a missing key leaves its field null.
        if (getIntent() != null) {
            if (getIntent().hasExtra("url"))
                mUrl = getIntent().getStringExtra("url");
            if (getIntent().hasExtra("link"))
                mLink = getIntent().getStringExtra("link");

            if (getIntent().hasExtra("title"))
                title = getIntent().getStringExtra("title");

            if (getIntent().hasExtra("school"))
                mSchool = getIntent().getParcelableExtra("school");
        }

        // Must run before the setup below, which uses the WebView, title, top bar and buttons
        // bound there.
        initView();

        int default_primary_color = ContextCompat.getColor(this, R.color.default_primary_color);
        int default_primary_text_color = ContextCompat.getColor(this, R.color.default_primary_text_color);

        DaoConfig conf = new DaoConfig();
        int primary_color = conf.getValIntDefaultValue("primary_color", getDb(), default_primary_color);
        int primary_text_color = conf.getValIntDefaultValue("primary_text_color", getDb(), default_primary_text_color);

        // The colours applied to the header, status bar and title are the ones these two getters
        // return, replacing the config values read just above.
        primary_color = getPrimaryColor();
        primary_text_color = getPrimaryTextColor();

        View header = findViewById(R.id.top_bar);
        if (header != null) {
            header.setBackgroundColor(primary_color);
        }

        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(primary_color);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // JavaScript and zoom are allowed, and with the wide viewport off the page is laid out to
        // the WebView's own width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps navigation from links inside this WebView instead of
        // handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // A link takes priority: the page is loaded, the PDF view is hidden and mUrl is cleared,
        // so onResume skips PDF loading and shareSendPdf does nothing.
        if (!TextUtils.isEmpty(mLink)) {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mLink);
            mPdfView.setVisibility(View.GONE);
            mUrl = null;
        }

        //ui
        mTitle.setTextColor(primary_text_color);
        mTopBar.setBackgroundColor(primary_color);

        mShare.setOnClickListener(view -> {
            share();
        });

        mBack0.setOnClickListener(view -> finish());

        mSend.setOnClickListener(view -> {
            shareSendPdf();
        });

        // A missing "title" extra leaves title null, which shows as empty text.
        mTitle.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The PDF is loaded in onResume, so it is rebuilt each time the activity returns to the
        // foreground.
        if (pdfView != null) {
            if (!TextUtils.isEmpty(mUrl)) {
                try {
                    mWebView.setVisibility(View.GONE);
                    // Errors raised while the file loads arrive through onError and are shown as a
                    // warning only when they carry a non-empty message.
                    pdfView.fromFile(new File(mUrl))
                            .linkHandler(new DefaultLinkHandlerExt(pdfView, this))
                            .onError(error -> {
                                if (error != null) {
                                    String message = error.getMessage();
                                    if (!TextUtils.isEmpty(message))
                                        Utils.showMessageDialog(PdfActivity.this, message, R.string.warning, null);
                                }
                            })
                            .load();
                } catch (Exception ex) {
                    // Exceptions thrown while building the load request are logged and also shown
                    // as a warning.
                    Logger.logError(ex);
                    Utils.showMessageDialog(this, ex.getMessage(), R.string.warning, null);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        mBack0 = (ImageView) findViewById(R.id.back0);
        mTitle = (TextView) findViewById(R.id.title);
        mShare = (ImageView) findViewById(R.id.share);
        mPdfView = (PDFView) findViewById(R.id.pdfView);
        mTopBar = (LinearLayout) findViewById(R.id.top_bar);
        mWebView = (WebView) findViewById(R.id.webView);
        mSend = (ImageView) findViewById(R.id.send);
    }

    /**
     * A link is shared as a URL; otherwise a path not ending in ".pdf" (any letter case) is shared
     * as a URL too. For a PDF, a two-choice dialog opens: the first choice calls
     * ShareUtils.sharePdf with the path, the second calls shareSendPdf. With both fields empty
     * nothing happens.
     */
    public void share() {
        if (!TextUtils.isEmpty(mLink)) {
            ShareUtils.shareUrl(this, mLink);
        } else if (!TextUtils.isEmpty(mUrl)) {
            if (!mUrl.toLowerCase().endsWith(".pdf")) {
                ShareUtils.shareUrl(this, mUrl);
                return;
            }

            String[] optionsList = {
                    AppDefinition.getInstance().getCurrentTranslation().getViewS(),
                    AppDefinition.getInstance().getCurrentTranslation().getSend()
            };

            DialogUtils.selectDialog(this, AppDefinition.getInstance().getCurrentTranslation().getChoose_option(), optionsList, new OnClickSelectDialog() {
                @Override
                public void onClickSelectDialog(int selected, String item) {
                    switch (selected) {
                        case 0:
                            ShareUtils.sharePdf(PdfActivity.this, mUrl);
                            break;
                        case 1:
                            shareSendPdf();
                            break;
                    }
                }
            });
        }
    }



    public void shareSendPdf() {
        String path = null;
        if (!TextUtils.isEmpty(mUrl)) {
            // Only the last path segment is kept, e.g. "/cache/docs/report.pdf" gives
            // "report.pdf"; a path with no '/' gives lastIndexOf -1, so the whole string is used.
            String fileName = mUrl.substring(mUrl.lastIndexOf('/') + 1);
            // The file is looked up in the app's private files directory, not at mUrl itself, and
            // sent with the title only if it exists there.
            File file = new File(getFilesDir(), fileName);
            path = file.getAbsolutePath();
            if (file.exists()) {
                ShareUtils.sendPdf(this, path, title);
            }
        }
    }
}
