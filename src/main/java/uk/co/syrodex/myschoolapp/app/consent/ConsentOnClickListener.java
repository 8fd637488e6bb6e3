package uk.co.syrodex.myschoolapp.app.consent;

/**
 * Implemented by the host activity: opens the detail of a consent item.
 */
public interface ConsentOnClickListener {
    void onConsentClicked(ConsentItem item);
}
