/*
 * Lists the files of one document directory and opens the one tapped. The directory id comes from
 * the arguments, and its files are read again from the activity-scoped DocumentsViewModel on each
 * resume. A tap takes the file's link, or else its file path, and getAndShowDoc either asks
 * ApiViewModel to fetch a pdf, doc or docx, or hands any other link to an external viewer. The
 * fetched file comes back through the getBinaryFile observer. It uses the ext and title stored by
 * loadAndShareFile to choose between PdfActivity and the share helpers, then clears the result.
 */
package uk.co.syrodex.myschoolapp.app.documents;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaren.uitoolkit2.OnQueryResult;
import com.tordaren.uitoolkit2.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Directory;
import uk.co.syrodex.myschoolapp.app.models.File;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

public class DocumentFilesFragment extends FragmentExt3 implements View.OnClickListener {
    private List<File> files = null;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    private String pendingDocUrl;
    private String pendingDocTitle;
    private String pendingDocLink;
    /**
     * Long.MIN_VALUE means no download is tracked; onBackPressed cancels only when the field holds
     * another value.
     */
    private long downloadReference = Long.MIN_VALUE;
    private static final String BUNDLE_DOC_URL = "doc_url";
    private static final String BUNDLE_DOC_TITLE = "doc_title";
    private static final String BUNDLE_DOC_LINK = "doc_link";
    public static final String BUNDLE_FILES = "files";
    private static final String BUNDLE_DOWNLOAD_REF = "download_ref";
    private DocumentFileAdapter adapter;
    private RecyclerView recyclerView;
    private DocumentsViewModel mModel;
    private ApiViewModel mApiModel;
    private Integer parent_id = null;
    /**
     * Extension and title of the last requested document, set in loadAndShareFile and read by the
     * getBinaryFile observer to decide how to open the file that arrives.
     */
    private String ext = "";
    private String title = "";

    public static DocumentFilesFragment newInstance(Bundle bundle) {
        DocumentFilesFragment fragment = new DocumentFilesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending document is kept across recreation so that a permission result arriving
        // afterwards can still open it.
        outState.putString(BUNDLE_DOC_URL, pendingDocUrl);
        outState.putString(BUNDLE_DOC_TITLE, pendingDocTitle);
        outState.putString(BUNDLE_DOC_LINK, pendingDocLink);
        outState.putLong(BUNDLE_DOWNLOAD_REF, downloadReference);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parent_id is read from the arguments, which a recreated fragment keeps too; a restore
        // also reads back the pending document fields and the download reference.
        if (savedInstanceState != null ) {
            pendingDocUrl = savedInstanceState.getString(BUNDLE_DOC_URL);
            pendingDocTitle = savedInstanceState.getString(BUNDLE_DOC_TITLE);
            pendingDocLink = savedInstanceState.getString(BUNDLE_DOC_LINK);
            downloadReference = savedInstanceState.getLong(BUNDLE_DOWNLOAD_REF);
        }
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("parent_id")) {
            parent_id = getArguments().getInt("parent_id");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_document_files, container, false);

        // Both models are scoped to the activity, so a directory chosen with selectDirectory in
        // DocumentFragment and a fetched file are seen here as well.
        mModel=  new ViewModelProvider(requireActivity()).get(DocumentsViewModel.class);
        mApiModel = new ViewModelProvider(requireActivity()).get(ApiViewModel.class);

        mModel.getSelectDirectory().observe(getViewLifecycleOwner(), directory -> {
            if (directory != null) {
                files = directory.files;
            }
        });

        mApiModel.getBinaryFile().observe(getViewLifecycleOwner(), file -> {
            // A null value is ignored. An ext other than pdf, doc or docx opens nothing, but the
            // result is still cleared.
            if (file != null) {
                String name = file.getName();
                if (ext.equalsIgnoreCase("pdf")) {
                    Intent intent = new Intent(getActivity(), PdfActivity.class);
                    intent.putExtra("url", file.getAbsolutePath());
                    intent.putExtra("title",title);
                    startActivityForResult(intent, 5000);

                } else if (ext.equalsIgnoreCase("doc")) {
                    ShareUtils.shareDoc(getContext(), file.getAbsolutePath());
                } else if (ext.equalsIgnoreCase("docx")) {
                    ShareUtils.shareDocx(getContext(), file.getAbsolutePath());
                }
                // else the messages screen would open it again
                mApiModel.loadAndShareFileClear();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.document_file_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        OffsetItemDecorator decoratorTop =
                new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()),
                        5, false, false, true, false);
        recyclerView.addItemDecoration(decoratorTop);

        DividerItemDecoration decoratorDivider =
                new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(decoratorDivider);

        // Starts empty; onResume fills it from the view model once the view exists.
        adapter = new DocumentFileAdapter(new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).updateUI(32);

        // Only a fragment opened with a parent_id argument shows files, and the list is reloaded
        // from getSubdirById on every resume. A directory that is not found, or has no files,
        // leaves the adapter as it was.
        if (parent_id != null) {
            Directory selected = mModel.getSubdirById(parent_id);
            if (selected != null && selected.files != null) {
                adapter.setItems(selected.files);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {

        int position = recyclerView.getChildAdapterPosition(view);
        // A null File from the adapter ends the tap with no action.
        File f = adapter.getFile(position);
        if (f != null) {
            String link = null;
            // The link is preferred over the file path, and empty strings count as absent. With
            // neither present, nothing happens.
            if (f.link != null && !f.link.isEmpty()) {
                link = f.link;
            } else if (f.file != null && !f.file.isEmpty()) {
                link = f.file;
            }
            if (link != null) {
                String l = link.toLowerCase();

                if (l.endsWith("pdf") || l.endsWith("doc") || l.endsWith("docx")) {
                    pendingDocUrl = link;
                    pendingDocTitle = f.name;
                    getAndShowDoc(pendingDocUrl, pendingDocTitle);
                } else {
                    pendingDocUrl = link;
                    pendingDocTitle = f.name;
                    getAndShowDoc(pendingDocUrl, pendingDocTitle);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Request for file creation permissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted, so the document can be shown.
                getAndShowDoc(pendingDocUrl, pendingDocTitle);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        Context context = getContext();
        // Cancels the tracked download, hides the progress and resets the marker, so a second back
        // press does nothing more. The method always returns true.
        if (context != null && downloadReference != Long.MIN_VALUE) {
            showProgress(false);
            DownloadManager d = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            d.remove(downloadReference);
            downloadReference = Long.MIN_VALUE;
        }
        return true;
    }

    /**
     * Opens the pending document at once when write permission is held. Otherwise it requests the
     * permission, first showing an explanation dialog whose OK button repeats the request when the
     * platform says a rationale is due. The answer comes back in onRequestPermissionsResult.
     */
    private void performWriteExternalStorage() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Permissions are available, show the document.
            getAndShowDoc(pendingDocUrl, pendingDocTitle);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            DialogInterface.OnClickListener retry = (dialog, which) -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            DialogInterface.OnClickListener cancel = null;

            DialogUtils.createDialog(getContext(),
                    getString(R.string.permission_request_title),
                    getString(R.string.news_permission_write_external_storage_text),
                    translation.getOk(), retry, null, cancel).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * The choice is made on the URL's ending, ignoring case: "Report.DOCX" is lowercased and
     * fetched as docx, while a link ending in ".html" goes to any app that handles ACTION_VIEW. If
     * no such app can be started, a warning dialog shows the URL.
     */
    private void getAndShowDoc(String doc_url, String doc_title) {
        if (doc_url.toLowerCase().endsWith(".pdf")) {
            loadAndShareFile(doc_url, "pdf", doc_title);
        } else if (doc_url.toLowerCase().endsWith(".doc")) {
            loadAndShareFile(doc_url, "doc", doc_title);
        } else if (doc_url.toLowerCase().endsWith(".docx")) {
            loadAndShareFile(doc_url, "docx", doc_title);
        } else {  // try external
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(doc_url));
                startActivityForResult(intent, 5009);
            } catch (Exception e) {
                Utils.showMessageDialog(getActivity(), "Application for document display not found. Url:" + doc_url, R.string.warning, new OnQueryResult() {
                    @Override
                    public boolean onQueryResult(boolean okpressed) {
                        return false;
                    }
                });
            }
        }
    }

    private void loadAndShareFile(String doc_url, String ext, String doc_title) {
        // Local name from the last path segment, e.g. ".../docs/My%20Report.pdf" gives
        // "My%20Report.pdf", which is decoded to "My Report.pdf" and stored as "My_Report.pdf".
        // A decoded slash becomes "_" too, so the name stays inside the files directory.
        String result = doc_url.substring(doc_url.lastIndexOf('/') + 1);
        try {
            // A stray "%" (as in "100%.pdf") cannot be decoded: that name is kept undecoded.
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
        result = result.replaceAll("[ /]", "_");

        // Deletes any earlier copy with the same local name in the app's files directory before
        // the new fetch starts.
        java.io.File file = new java.io.File(getActivity().getFilesDir(), result);
        if (file.exists()) {
            file.delete();
        }
        // Stored before the fetch because the observer reads them when the file arrives. A second
        // request made before the first returns overwrites them.
        this.ext = ext;
        this.title = doc_title;
        mApiModel.loadAndShareFile(doc_url, ext, doc_title);
    }
}
