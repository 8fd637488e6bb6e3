package uk.co.syrodex.myschoolapp.app.consent;

import android.os.Bundle;

/**
 * A pager page that takes new content handed to it in a bundle.
 */
public interface OnUpatePageContent {
    void onUpdatePageContent(Bundle bundle);
}
