/*
 * Routes taps on links inside a displayed PDF. A link with a non-empty URI is handed to the system
 * as a view intent, started from the hosting PdfActivity. A link with only a destination page
 * makes the PDF view jump there.
 */
package uk.co.syrodex.myschoolapp.app.documents;

import android.content.Intent;
import android.net.Uri;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.tordaren.uitoolkit2.Logger;

public class DefaultLinkHandlerExt implements LinkHandler {

    private static final String TAG = DefaultLinkHandlerExt.class.getSimpleName();

    private PDFView pdfView;
    private PdfActivity pdfActivity;
    public DefaultLinkHandlerExt(PDFView pdfView, PdfActivity pdfActivity) {
        this.pdfView = pdfView;
        this.pdfActivity = pdfActivity;
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        // A URI wins over a page index; a link with neither does nothing.
        String uri = event.getLink().getUri();
        Integer page = event.getLink().getDestPageIdx();
        if (uri != null && !uri.isEmpty()) {
            handleUri(uri);
        } else if (page != null) {
            handlePage(page);
        }
    }

    private void handleUri(String uri) {
        try {
            // No intent is started once the activity is finishing, and a failure to start one,
            // such as no app for the URI, is only logged.
            if (pdfActivity != null && !pdfActivity.isFinishing()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pdfActivity.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logError("Pdf.handleUri", e);
        }
    }

    private void handlePage(int page) {
        pdfView.jumpTo(page);
    }
}
