/*
 * Labels each folder row with its name, leaving inflation, binding and the shared click listener
 * to DocumentRowAdapter.
 */
package uk.co.syrodex.myschoolapp.app.documents;

import android.view.View;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.models.Directory;

/**
 * Rows of document folders by name.
 */
public class DocumentAdapter extends DocumentRowAdapter<Directory> {

    public DocumentAdapter(List<Directory> items, View.OnClickListener listener) {
        super(items, listener);
    }

    @Override
    String nameOf(Directory item) {
        return item.name;
    }

    /**
     * Range-checked by itemAt, so an out-of-range position gives null rather than an exception.
     */
    public Directory getDirectory(int position) {
        return itemAt(position);
    }
}
