/*
 * Builds and shows AlertDialogs. The resource-id overloads turn each id into a string, treating an
 * id of zero or less as absent. The showDialog overloads end in the string-based createDialog,
 * which adds the title, message and buttons only when they are non-null and makes the dialog not
 * cancelable. selectDialog shows a list and reports the tapped index; showPinDialog shows a text
 * field and reports its text.
 */
package uk.co.syrodex.myschoolapp.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tordaren.uitoolkit2.OnDialogQueryResult;

import uk.co.syrodex.myschoolapp.app.R;

public class DialogUtils {
    public static void showDialog(final Context ctx, final int resTitleId, final int resMsgId) {
        // Shows the title and message with an OK button and no click listener.
        showDialog(ctx, resTitleId, resMsgId, null);
    }

    public static void showDialog(final Context ctx, final String title, final String msg,
                                  final String button, final DialogInterface.OnClickListener listener) {
        final AlertDialog alert = createDialog(ctx, title, msg, button, listener, null, null);
        alert.show();
    }

    public static void showDialog(final Context ctx, final int resTitleId, final int resMsgId,
                                  final DialogInterface.OnClickListener listener) {
        // A cancel id of 0 means no negative button, so only OK is shown.
        final AlertDialog alert = createDialog(ctx, resTitleId, resMsgId, R.string.ok, listener, 0, null);
        alert.show();
    }

    public static AlertDialog createDialog(final Context ctx, final int resTitleId, final int resMsgId,
                                           final int res_confirm, final DialogInterface.OnClickListener confirm,
                                           final int res_cancel,
                                           final DialogInterface.OnClickListener cancel) {
        // For example, a resTitleId of 0 gives a null title, which createDialog then skips,
        // leaving the dialog without a title.
        return createDialog(ctx, resTitleId > 0 ? ctx.getString(resTitleId) : null, resMsgId > 0 ? ctx.getString(resMsgId) : null,
                res_confirm > 0 ? ctx.getString(res_confirm) : null, confirm,
                res_cancel > 0 ? ctx.getString(res_cancel) : null, cancel);
    }

    public static AlertDialog createDialog(final Context ctx, final String title, final String msg,
                                           final String confirm, final DialogInterface.OnClickListener confirmListener,
                                           final String cancel, final DialogInterface.OnClickListener cancelListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Back presses and outside taps do not close it; the user has to press a button.
        builder.setCancelable(false);
        if (title != null)
            builder.setTitle(title);
        if (msg != null)
            builder.setMessage(msg);
        if (confirm != null) {
            builder.setPositiveButton(confirm, confirmListener);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, cancelListener);
        }

        return builder.create();
    }

    public static void selectDialog(final Context ctx, final String title, final String[] list, final OnClickSelectDialog listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setItems(list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's index in list; the second argument to
                // onClickSelectDialog is always null here.
                if (listener != null)
                    listener.onClickSelectDialog(which, null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showPinDialog(final Context ctx, final String msg_str, final String hint_str, final int title_id, final OnDialogQueryResult listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // A null or empty message is skipped, leaving only the input field.
        if (!TextUtils.isEmpty(msg_str))
            builder.setMessage(msg_str);
        // Inflated with no parent because the builder hosts it through setView.
        ViewGroup input = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.part_edit, null);
        if (input != null) {
            EditText edit = (EditText) input.findViewById(R.id.dlg_edit);
            if (edit != null)
                edit.setHint(hint_str);
        }
        builder.setView(input);
        builder.setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text is read from the inflated view at click time, so whatever the user
                // typed last is reported together with true.
                final String str = ((EditText) input.findViewById(R.id.dlg_edit)).getText().toString();
                if (listener != null)
                    listener.OnDialogResult(true, str);
            }
        });
        builder.setNegativeButton(R.string.query_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel reports false with a null string.
                if (listener != null)
                    listener.OnDialogResult(false, null);
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

}
