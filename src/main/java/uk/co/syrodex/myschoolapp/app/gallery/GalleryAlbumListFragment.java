/*
 * Lists gallery albums from the activity-scoped GalleryViewModel and opens either a nested album
 * list or the album's images when one is tapped. An album id or name in the arguments triggers one
 * automatic open as soon as the list arrives, and the go_back counter then makes this fragment go
 * back when it resumes after that navigation. An album with subfolders makes MainActivity show
 * fragment 48 with the album id under "parent_id"; otherwise a host activity that implements
 * GalleryAlbumOnClickListener receives the album. A menu item sorts the list by name or by newest
 * date.
 */
package uk.co.syrodex.myschoolapp.app.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class GalleryAlbumListFragment extends FragmentExt3 implements View.OnClickListener {

    private final static String TAG = GalleryAlbumListFragment.class.getSimpleName();

    /**
     * Latest list from the view model; sortGalleries sorts this list in place.
     */
    private List<GalleryAlbum> galleryAlbums;

    private RecyclerView recyclerView;
    private GalleryAlbumListAdapter adapter;
    private GalleryViewModel mModel;
    /**
     * Starts at -1 and is handed to the view model's setParent_id in onResume while album_id is
     * still -2.
     */
    private int parent_id = -1;
    /**
     * -2 means no "id" argument was given; a positive value asks for that album to open
     * automatically, and after a match it becomes -1 so the open is not repeated.
     */
    private int album_id = -2;
    /**
     * 0 means no automatic open; 1 is set when one is attempted, onPause turns 1 into 2, and
     * onResume with 2 calls goBack. It survives re-creation under the "goback" key.
     */
    private int go_back = 0;
    private String album_name = null;

    /**
     * Parses dateReal as "yyyy-MM-dd" for the newest-first sort.
     */
    private SimpleDateFormat galleryDateFormatter;

    public GalleryAlbumListFragment() {
        super();
        galleryDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    }

    public static GalleryAlbumListFragment newInstance(Bundle args) {
        GalleryAlbumListFragment fragment = new GalleryAlbumListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read only on first creation; after re-creation only go_back is restored,
        // so album_id stays -2 and album_name null, and no second automatic open starts.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("id")) {
                album_id = bundle.getInt("id");
            }
            if (bundle != null && bundle.containsKey("extra")) {
                album_name = bundle.getString("extra");
            }
        } else {
            if (savedInstanceState.containsKey("goback"))
                go_back = savedInstanceState.getInt("goback");
        }
    }

    @Override
    public boolean onSaveFragmentState(Bundle bundle) {
        bundle.putInt("goback", go_back);
        return super.onSaveFragmentState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery, container, false);
        recyclerView = rootView.findViewById(R.id.gallery_album_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()), 5, false, false, true, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter starts with the existing list, or an empty one when the view is built before
        // any data arrives.
        adapter = new GalleryAlbumListAdapter(galleryAlbums == null ? new ArrayList<>() : galleryAlbums, this);
        recyclerView.setAdapter(adapter);

        // The view model is scoped to the activity, so the album list and parent selection are
        // shared with other fragments of the same activity.
        mModel = new ViewModelProvider(requireActivity()).get(GalleryViewModel.class);
        mModel.getGalleries().observe(getViewLifecycleOwner(), new Observer<List<GalleryAlbum>>() {
            @Override
            public void onChanged(List<GalleryAlbum> gallery_items) {
                galleryAlbums = gallery_items;
                adapter.setItems(gallery_items);
                adapter.notifyDataSetChanged();

                // Lookup tries the id first (only when positive), then the name if the id finds
                // nothing. E.g. with id 7 missing and name "Sports" present, the Sports album
                // opens.
                if (album_id > 0 || !TextUtils.isEmpty(album_name)) {
                    // Set whenever an id or name was given, even when no album matches.
                    go_back = 1;

                    GalleryAlbum selectedAlbum = null;
                    if (album_id > 0) {
                        selectedAlbum = mModel.getAlbumById(album_id);
                    }

                    if (selectedAlbum == null) {
                        if (!TextUtils.isEmpty(album_name)) {
                            selectedAlbum = mModel.getAlbumByName(album_name);
                        }
                    }
                    if (selectedAlbum != null) {

                        // Clearing album_id and album_name makes later emissions skip this block,
                        // so the automatic open happens at most once.
                        parent_id = album_id;
                        album_id = -1;
                        album_name = null;

                        // Same routing as onClick: subfolders open a nested list through fragment
                        // 48, otherwise the host activity receives the album.
                        if (mModel.existSubdirs(selectedAlbum.id)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("parent_id", selectedAlbum.id);
                            MainActivity activity = ((MainActivity) getActivity());
                            activity.showFragment(48, false, bundle, false);
                        } else {
                            Activity activity = getActivity();
                            if (activity instanceof GalleryAlbumOnClickListener) {
                                ((GalleryAlbumOnClickListener)activity).onGalleryAlbumClicked(selectedAlbum);
                            }
                        }
                    }
                }
            }
        });

        mModel.getProgress().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Shows or hides the progress indicator as the view model reports loading.
                showProgress(aBoolean);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = ((MainActivity) getActivity());
        activity.updateUI(15);
        // Runs only when no "id" argument was given and no album has matched yet.
        if (album_id == -2)
            mModel.setParent_id(parent_id);
        if (go_back == 2) {
            goBack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Arms goBack for the next onResume, so leaving the automatically opened screen also
        // leaves this list.
        if (go_back == 1)
            go_back = 2;
    }

    @Override
    public void onClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        GalleryAlbum galleryAlbum = adapter.getGalleryAlbum(position);
        // A null album, e.g. for a view with no adapter position, is ignored.
        if (galleryAlbum != null) {
            if (mModel.existSubdirs(galleryAlbum.id)) {
                Bundle bundle = new Bundle();
                bundle.putInt("parent_id", galleryAlbum.id);
                MainActivity activity = ((MainActivity) getActivity());
                activity.showFragment(48, false, bundle, false);
            } else {
                Activity activity = getActivity();
                if (activity instanceof GalleryAlbumOnClickListener) {
                    ((GalleryAlbumOnClickListener)activity).onGalleryAlbumClicked(galleryAlbum);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds a single menu item, labelled by the current translation, that opens the sort
        // dialog.
        menu.add(translation.getSort()).setOnMenuItemClickListener(item -> {
            onSort();
            return true;
        });
    }

    /**
     * Called when the sort option is chosen
     */
    public void onSort() {
        // Index 0 sorts A-Z and index 1 newest first, matching the cases in sortGalleries.
        String[] sortOptions = { getString(R.string.gallery_sort_a_z), translation.getNewToOld() };
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.gallery_sort_dialog_title)
                .setItems(sortOptions, (dialog, sortIndex) -> {
                    dialog.dismiss();
                    sortGalleries(sortIndex);
                    // The list was sorted in place, so the adapter is redrawn to show the new
                    // order.
                    adapter.notifyDataSetChanged();
                }).show();
    }

    /**
     * Sorts the gallery albums by the specified sort option
     * @param sortOptionIndex The sort option
     */
    private void sortGalleries(int sortOptionIndex) {

        if (galleryAlbums == null) return;

        switch (sortOptionIndex) {
            case 0: // A-Z
                // Case is ignored, so "apple" sorts before "Banana".
                Collections.sort(galleryAlbums, (o1, o2) -> o1.gallery_name.compareToIgnoreCase(o2.gallery_name));
                break;
            case 1: // Newest to oldest
                Collections.sort(galleryAlbums, (o1, o2) -> {
                    try {
                        Date date1 = galleryDateFormatter.parse(o1.dateReal);
                        Date date2 = galleryDateFormatter.parse(o2.dateReal);
                        // Multiplying by -1 reverses the date order, so later dates come first; a
                        // pair with an unparsable date is logged and treated as equal.
                        return date1.compareTo(date2) * -1;
                    } catch (ParseException e) {
                        Log.e(TAG, "Cannot parse image gallery date", e);
                        return 0;
                    }
                });
                break;
        }
    }
}
