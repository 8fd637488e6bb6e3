/*
 * Labels each file row with its name; DocumentRowAdapter does the inflating, binding and click
 * wiring.
 */
package uk.co.syrodex.myschoolapp.app.documents;

import android.view.View;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.models.File;

/**
 * Rows of a folder's files by name.
 */
public class DocumentFileAdapter extends DocumentRowAdapter<File> {

    public DocumentFileAdapter(List<File> items, View.OnClickListener listener) {
        super(items, listener);
    }

    @Override
    String nameOf(File item) {
        return item.name;
    }

    /**
     * Gives null instead of throwing when the position falls outside the list.
     */
    public File getFile(int position) {
        return itemAt(position);
    }
}
