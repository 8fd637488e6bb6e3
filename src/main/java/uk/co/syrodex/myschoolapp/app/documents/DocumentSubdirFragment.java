/*
 * Lists the subdirectories of one directory, whose id arrives as the "parent_id" argument. On each
 * resume it sets that id as the parent in the activity-scoped DocumentsViewModel. The model's
 * directories LiveData then refills the list, and its progress value drives the progress
 * indicator. A tap opens the next level, choosing the screen the same way DocumentFragment does.
 */
package uk.co.syrodex.myschoolapp.app.documents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Directory;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class DocumentSubdirFragment extends FragmentExt3 implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View mRootView;
    private RecyclerView subdirList;
    private ArrayList<Directory> directories = null;
    private DocumentAdapter adapter;
    private RecyclerView recyclerView;
    private DocumentsViewModel mModel;
    private int parent_id = -1;

    public static DocumentSubdirFragment newInstance(Bundle bundle) {
        DocumentSubdirFragment fragment = new DocumentSubdirFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without a "parent_id" key, getInt returns 0, so parent 0 is loaded; with no
            // arguments at all, parent_id stays -1.
            parent_id = getArguments().getInt("parent_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_document_subdir, container, false);
        initView();

        // The model instance is shared through the activity, so setParent_id calls from this
        // screen and from DocumentFragment reach the same object.
        mModel = ViewModelProviders.of(getActivity()).get(DocumentsViewModel.class);
        // Registered before the adapter exists. This works because LiveData delivers only once the
        // view lifecycle is started, after onCreateView has returned.
        mModel.getDirectories().observe(getViewLifecycleOwner(), new Observer<List<Directory>>() {
            @Override
            public void onChanged(List<Directory> directories) {
                adapter.setItems(directories);
                adapter.notifyDataSetChanged();
            }
        });

        mModel.progress.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean progress) {
                showProgress(progress);
            }
        });

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.subdir_list);
        // A fixed size lets the RecyclerView skip measuring itself again when items change.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        OffsetItemDecorator decoratorTop =
                new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()),
                        5, false, false, true, false);
        recyclerView.addItemDecoration(decoratorTop);

        DividerItemDecoration decoratorDivider =
                new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(decoratorDivider);

        // The adapter starts with an empty list and is filled only through the directories
        // observer.
        directories = new ArrayList<>();

        adapter = new DocumentAdapter(directories, this);
        recyclerView.setAdapter(adapter);

        return mRootView;
    }

    private void initView() {
        subdirList = (RecyclerView) mRootView.findViewById(R.id.subdir_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, because a tap sets the model's parent to the tapped
        // directory; coming back to this screen then reloads this level instead of the deeper one.
        mModel.setParent_id(parent_id);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();

        int position = recyclerView.getChildAdapterPosition(view);

        Directory dir = adapter.getDirectory(position);
        // A directory with subdirectories becomes the model's parent at once, before the new
        // screen opens. One without subdirectories goes to the files screen with only the
        // parent_id argument.
        if (mModel.existSubdirs(dir.id)) {
            mModel.setParent_id(dir.id);
            bundle.putInt("parent_id", dir.id);

            ((MainActivity)getActivity()).showFragment(47, false, bundle, false);

        } else {
            bundle.putInt("parent_id", dir.id);
            ((MainActivity)getActivity()).showFragment(32, false, bundle, false);
        }

    }
}
