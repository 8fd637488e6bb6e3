package uk.co.syrodex.myschoolapp.app.util;

/**
 * Choice from a list dialog: the index of the chosen item and its text (null when not known).
 */
public interface OnClickSelectDialog {
    void onClickSelectDialog(int which, String text);
}
