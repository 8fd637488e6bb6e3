/*
 * Static helpers that hand work to other apps through intents and show simple dialogs. Each
 * sharing helper builds one intent, often wrapped in a system chooser, and starts it from the
 * given Context. Local files become content URIs through a FileProvider with the app's authority,
 * on Android N and later or on every level, depending on the method. Several methods return a
 * boolean saying whether an activity could be started. The two dialog helpers report the user's
 * choice through listener callbacks and keep no state between calls.
 */
package uk.co.syrodex.myschoolapp.app.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.tordaren.uitoolkit2.OnQueryResult;

import java.io.File;

import uk.co.syrodex.myschoolapp.app.OnQuerySelectionResult;
import uk.co.syrodex.myschoolapp.app.R;

public class ShareUtils {
    private static final String TAG = "ShareUtils";

    public static void sendEmail(Context ctx, String to, String subject, String message, String title) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser title falls back to the email_send_share_title string only when title is
        // null; an empty title is used as given.
        ctx.startActivity(Intent.createChooser(emailIntent, title != null ? title : ctx.getString(R.string.email_send_share_title)));
    }

    public static void callPhoneNumber(Context ctx, String phoneNumber) {
        // Without the CALL_PHONE grant the method returns silently and does not request it, so
        // callers must ask first; ACTION_CALL dials at once rather than opening the dialer.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intentCall = new Intent(Intent.ACTION_CALL);
            intentCall.setData(Uri.parse("tel:" + phoneNumber));
            ctx.startActivity(intentCall);
        }
    }

    public static boolean sharePdf(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(ctx, "uk.co.syrodex.myschoolapp.app", new File(url));
        }
        else{
            uri = Uri.fromFile(new File(url));
        }

        intent.setDataAndType(uri, "application/pdf");
        Intent chooser = Intent.createChooser(intent, "View");

        // No ActivityNotFoundException handling here, unlike shareDoc, so the method returns true
        // whenever startActivity returns.
        ctx.startActivity(chooser);

        return true;
    }

    public static boolean sendPdf(Context ctx, String url, String subject) {
        Uri uri;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        Intent shareIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(ctx, "uk.co.syrodex.myschoolapp.app", new File(url));
        }
        else{
            uri = Uri.fromFile(new File(url));
        }
        // A wildcard type lets any app accepting ACTION_SEND appear in the chooser, not only mail
        // clients; setFlags below replaces any earlier flags.
        emailIntent.setType("*/*");
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.putExtra(Intent.EXTRA_TEXT, " ");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        // The read grant applies to URIs in the data or ClipData, not to extras, so copying the
        // stream URI into ClipData is what lets the receiving app open EXTRA_STREAM.
        emailIntent.setClipData(ClipData.newRawUri("", uri));
        shareIntent = Intent.createChooser(emailIntent, "Send");

        ctx.startActivity(shareIntent);

        return true;
    }

    public static boolean shareDoc(Context ctx, String fileUrl) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-Activity Context; the read grant lets the chosen
        // viewer open the content URI.
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File file = new File(fileUrl);
        // Unlike sharePdf, the FileProvider URI is built on every API level, so the file must lie
        // under a configured path or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(ctx, "uk.co.syrodex.myschoolapp.app", file);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            ctx.grantUriPermission(ctx.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        target.setDataAndType(uri,"application/msword");
        Intent intent = Intent.createChooser(target, "Open a doc file");
        // A missing handler is logged and reported as false instead of crashing.
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share a DOC file", e);
            return false;
        }

        return true;
    }

    public static boolean shareDocx(Context ctx, String fileUrl) {
        // Same flow as shareDoc, differing only in MIME type and chooser title, so changes to one
        // usually belong in both.
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File file = new File(fileUrl);
        Uri uri = FileProvider.getUriForFile(ctx, "uk.co.syrodex.myschoolapp.app", file);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            ctx.grantUriPermission(ctx.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        target.setDataAndType(uri,"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        Intent intent = Intent.createChooser(target, "Open a docx file");
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share a DOCX file", e);
            return false;
        }

        return true;
    }

    public static boolean shareUrl(Context ctx, String fileUrl) {
        // fileUrl is parsed as given with no scheme check, so which apps can open it depends on
        // the scheme it carries.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intentChoose = Intent.createChooser(intent, "Open a file");

        try {
            ctx.startActivity(intentChoose);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share file", e);
            return false;
        }

        return true;
    }

    public static void shareWebsite(Context ctx, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        browserIntent.setData(Uri.parse(url));
        // No handler check here, so a missing browser surfaces to the caller as
        // ActivityNotFoundException.
        ctx.startActivity(browserIntent);
    }

    public static boolean openGoogleMaps(double latitude, double longitude, boolean addMarker, String markerDescriptor, Context context){
        Uri gmmIntentUri;

        if (addMarker){
            // markerDescriptor must be non-null when addMarker is true; latitude 51.5, longitude
            // -0.12 and "Main Gate" give "geo:0,0?q=51.5,-0.12(Main+Gate)".
            final String markerQuery = String.format("%s(%s)", latitude + "," + longitude, markerDescriptor.replace(' ', '+'));
            gmmIntentUri = Uri.parse("geo:0,0?q=" + markerQuery);
        }
        else {
            // Double concatenation always uses a dot decimal separator, whatever the device
            // locale, e.g. "geo:51.5,-0.12".
            gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude);
        }

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Binding the intent to one package makes startActivity throw ActivityNotFoundException
        // when that app is absent, which the catch turns into false.
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            context.startActivity(mapIntent);
            return true;
        }
        catch (ActivityNotFoundException e){
            Log.e(TAG, "Cannot open Google Maps", e);
            return false;
        }
    }

    /**
     * Returns false with no user feedback when the package has no launch intent; otherwise the
     * intent goes straight to that app, skipping any chooser.
     */
    public static boolean shareOnFacebook(String urlToShare, Context context) {
        // Only when the Facebook app is installed
        if (context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.facebook.katana"); // force to post on facebook app
            intent.putExtra(Intent.EXTRA_TEXT, "http://www.sharelink.example");
            context.startActivity(intent);

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same check-then-send flow as shareOnFacebook, with textToShare passed through as EXTRA_TEXT.
     */
    public static boolean shareOnTwitter(String textToShare, Context context) {
        // Only when the Twitter app is installed
        if (context.getPackageManager().getLaunchIntentForPackage("com.twitter.android") != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.twitter.android"); // force to post on twitter app
            intent.putExtra(Intent.EXTRA_TEXT, textToShare);
            context.startActivity(intent);

            return true;
        }
        else {
            return false;
        }
    }

    public static void showSelection(Context ctx, String[] data, String title, final OnQuerySelectionResult listener) {
        // A null or empty list shows nothing and never calls the listener.
        if (data != null && data.length > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

            if (!(TextUtils.isEmpty(title))) {
                alertDialogBuilder.setTitle(title);
            }

            // A tap dismisses the list and reports the zero-based index into data with true;
            // cancelling calls nothing, so this listener never receives false.
            alertDialogBuilder.setItems(data, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onQuerySelectionResult(true, which);
                    }
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    public static void showMessageDialog(Context ctx, String message, String title, String positiveText, String negativeText, final OnQueryResult listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        if (!(TextUtils.isEmpty(title))) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        // Positive reports true and negative false; dismissing by back or an outside tap triggers
        // neither, so the listener may never be called.
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (listener != null) {
                            listener.onQueryResult(true);
                        }
                    }
                });
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (listener != null) {
                            listener.onQueryResult(false);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
