/*
 * Shows the top level of the document directories from the activity-scoped DocumentsViewModel, and
 * opens a directory's files or subdirectories on tap. An "id" argument makes it jump straight into
 * that directory once the list has loaded. go_back then tracks that jump so the fragment leaves
 * itself when the user returns to it. onResume tells the model which parent to load, and the
 * directories observer both fills the list and performs the jump.
 */
package uk.co.syrodex.myschoolapp.app.documents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaren.uitoolkit2.Logger;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Directory;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class DocumentFragment extends FragmentExt3 implements View.OnClickListener {

    private static final String TAG = DocumentFragment.class.getSimpleName();

    public static final String BUNDLE_PARENT = "parent";

    public static final String BUNDLE_DIRECTORY = "directories";
    public static final String BUNDLE_ALL_DIRECTORIES = "directories_all";

    private List<Directory> directories = null;
    private List<Directory> all_directories = null;
    private DocumentAdapter adapter;
    private RecyclerView recyclerView;
    private DocumentsViewModel mModel;
    private int parent_id = -1;
    private TextView no_docs;
    /**
     * -2 means no "id" argument, so onResume loads parent_id. A value above 0 is a directory to
     * open once the list arrives, and -1 means that jump has been done. After a restore the
     * argument is not read again, so the field stays -2.
     */
    private int album_id = -2;
    /**
     * 0 means no jump, 1 means the jump was opened, and 2 means the fragment was paused after the
     * jump, so the next onResume calls goBack. It is saved as "goback" in onSaveFragmentState and
     * read back in onCreate.
     */
    private int go_back = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param args arguments
     * @return A new instance of fragment DocumentFragment.
     */
    public static DocumentFragment newInstance(Bundle args) {
        DocumentFragment fragment = new DocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        go_back = 0;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("goback")) {
                go_back = savedInstanceState.getInt("goback");
            }
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("id")) {
                    album_id = bundle.getInt("id");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_documents, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.document_list);
        no_docs = (TextView) rootView.findViewById(R.id.no_messages);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        mModel =  new ViewModelProvider(requireActivity()).get(DocumentsViewModel.class);
        mModel.getDirectories().observe(getViewLifecycleOwner(), new Observer<List<Directory>>() {
            @Override
            public void onChanged(List<Directory> directories) {
                // Each new list replaces the adapter items, and the empty-list text is shown only
                // when the list has no entries.
                DocumentFragment.this.directories = directories;
                adapter.setItems(directories);
                adapter.notifyDataSetChanged();
                if (directories.size() == 0) {
                    no_docs.setVisibility(View.VISIBLE);
                } else {
                    no_docs.setVisibility(View.GONE);
                }

                // The jump runs once: album_id becomes -1 and go_back becomes 1 before the target
                // screen opens. If the directory is not found yet, the jump waits for a later
                // list.
                if (album_id > 0) {
                    Directory dir = mModel.getSubdirById(album_id);
                    if (dir != null) {
                        go_back = 1;
                        album_id = -1;
                        Bundle bundle = new Bundle();
                        // A directory with subdirectories opens fragment 47 and one without opens
                        // 32; both get the directory id as parent_id.
                        if (mModel.existSubdirs(dir.id)) {
                            bundle.putInt("parent_id", dir.id);
                            ((MainActivity)getActivity()).showFragment(47, false, bundle, false);
                        } else {
                            bundle.putInt("parent_id", dir.id);
                            ((MainActivity)getActivity()).showFragment(32, false, bundle, false);
                        }
                    }
                }
            }
        });

        mModel.progress.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                showProgress(show);
            }
        });

        OffsetItemDecorator decoratorTop =
                new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()),
                        5, false, false, true, false);
        recyclerView.addItemDecoration(decoratorTop);

        DividerItemDecoration decoratorDivider =
                new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(decoratorDivider);

        // A list received before the view was recreated is reused, so the adapter is not empty
        // until the next update.
        adapter = new DocumentAdapter(directories == null ? new ArrayList<>() : directories, this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public boolean onSaveFragmentState(Bundle bundle) {
        bundle.putInt("goback", go_back);
        return super.onSaveFragmentState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).updateUI(18);

        // With no "id" argument the model's parent is the field default -1, and with a pending id
        // it is that id. After the jump neither branch runs, so the model's parent is left as it
        // was.
        if (album_id == -2) {
            mModel.setParent_id(parent_id);
        }

        if (album_id > 0) {
            mModel.setParent_id(album_id);
        }
        // Reached only after a jump was opened and the fragment was then paused, which happens
        // when the user comes back from the opened screen.
        if (go_back == 2) {
            Logger.logInfo("*** goback");
            goBack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Moves only 1 to 2, so the pause that follows the jump sets up the goBack on the next
        // resume.
        if (go_back == 1) go_back = 2;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();

        int position = recyclerView.getChildAdapterPosition(view);

        Directory dir = adapter.getDirectory(position);
        // Uses the same choice as the jump in the observer, but a directory without subdirectories
        // is also stored with selectDirectory before its files screen opens.
        if (mModel.existSubdirs(dir.id)) {
            bundle.putInt("parent_id", dir.id);

            ((MainActivity)getActivity()).showFragment(47, false, bundle, false);
        } else {
            bundle.putInt("parent_id", dir.id);
            mModel.selectDirectory(dir);
            ((MainActivity)getActivity()).showFragment(32, false, bundle, false);
        }
    }
}
