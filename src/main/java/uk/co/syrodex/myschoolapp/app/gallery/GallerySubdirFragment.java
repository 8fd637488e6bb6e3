/*
 * Lists the gallery albums under one parent id and reacts to taps on them. The parent id comes
 * from the "parent_id" argument. The album list comes from a GalleryViewModel scoped to the
 * activity, and its galleries LiveData is observed for as long as the view exists. A tapped album
 * with subdirectories makes the activity show a fragment for that album's id. Any other tapped
 * album goes to the activity, but only if the activity implements GalleryAlbumOnClickListener.
 */
package uk.co.syrodex.myschoolapp.app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaren.uitoolkit2.Logger;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class GallerySubdirFragment extends FragmentExt3 implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private GalleryViewModel mModel;

    private RecyclerView subdirList;

    private View mRootView;
    private GalleryAlbumListAdapter adapter;

    /**
     * Stays -1 when the fragment has no arguments; onResume passes that value to the model
     * unchanged.
     */
    private int parent_id = -1;
    private ArrayList<GalleryAlbum> directories = null;
    private RecyclerView recyclerView;

    private String mParam1;
    private String mParam2;

    public GallerySubdirFragment() {
        // Required empty public constructor
    }

    public static GallerySubdirFragment newInstance(String param1, String param2) {
        GallerySubdirFragment fragment = new GallerySubdirFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0, not -1, when the arguments lack the "parent_id" key.
            parent_id = getArguments().getInt("parent_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_gallery_subdir, container, false);

        // The model is scoped to the activity, so every fragment in that activity gets the same
        // instance and the same galleries data.
        mModel = ViewModelProviders.of(getActivity()).get(GalleryViewModel.class);
        // Observing with the view lifecycle owner removes the observer when the view is destroyed.
        // A recreated view therefore does not stack up duplicate observers.
        mModel.getGalleries().observe(getViewLifecycleOwner(), new Observer<List<GalleryAlbum>>() {
            @Override
            public void onChanged(List<GalleryAlbum> directories) {
                Logger.logInfo("Gallery subfoler: " + directories.size());
                // The adapter is assigned further down in this method, which is still in time.
                // LiveData delivers values only once the owner is at least STARTED, and that
                // happens after onCreateView returns.
                adapter.setItems(directories);
                adapter.notifyDataSetChanged();
            }
        });

        mModel.progress.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean status) {

            }
        });

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.subdir_list);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The offset is 8dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()), 5, false, false, true, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation()));


        // The adapter starts with an empty list; the real items arrive through the galleries
        // observer.
        directories = new ArrayList<>();
        adapter = new GalleryAlbumListAdapter(directories, this);
        recyclerView.setAdapter(adapter);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent id is pushed on every resume, not once. The model is shared, so another
        // fragment may have set a different parent id while this one was in the background.
        mModel.setParent_id(parent_id);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View view) {
        // getChildAdapterPosition returns RecyclerView.NO_POSITION when the view is not bound to
        // an adapter item.
        int itemPosition = recyclerView.getChildAdapterPosition(view);
        GalleryAlbum album = adapter.getGalleryAlbum(itemPosition);
        if (album != null) {
            // The model decides between drilling down and selecting. For example, an album with id
            // 7 that has subdirectories is passed on in a bundle as parent_id = 7.
            if (mModel.existSubdirs(album.id)) {
                Bundle bundle = new Bundle();
                bundle.putInt("parent_id", album.id);
                ((MainActivity)getActivity()).showFragment(48, false, bundle, false);
            }
            else {
                // If the activity does not implement the listener, a tap on an album without
                // subdirectories does nothing.
                if (getActivity() instanceof GalleryAlbumOnClickListener) {
                    ((GalleryAlbumOnClickListener)getActivity()).onGalleryAlbumClicked(album);
                }
            }
        }
    }
}
