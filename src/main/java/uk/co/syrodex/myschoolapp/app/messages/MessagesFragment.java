/*
 * Shows the user's push messages in a list and opens the content each message points to when a row
 * is tapped. Four activity-scoped view models do the work: onResume asks the messages model to
 * reload, and its LiveData fills the adapter. A tap routes by the message target either to a view
 * model lookup (consent, news, calendar event, document) or straight to a fragment or activity
 * (notification preferences, video, hyperlink). Each lookup result comes back through an observer
 * registered in onCreateView, which opens the matching screen and then clears the value. Documents
 * take two steps: the found file record is either opened by URL or downloaded, and the download
 * arrives through a second observer. The public show and find helpers run the same API-and-store
 * work directly on the fragment.
 */
package uk.co.syrodex.myschoolapp.app.messages;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaren.uitoolkit2.Logger;
import com.tordaren.uitoolkit2.Utils;
import com.tordaren.uitoolkit2.models.Reply;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.AppDefinition;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MSAApi;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;
import uk.co.syrodex.myschoolapp.app.consent.Child;
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategory;
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategoryBind;
import uk.co.syrodex.myschoolapp.app.consent.ConsentChild;
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem;
import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.documents.PdfActivity;
import uk.co.syrodex.myschoolapp.app.models.CalendarEventExt;
import uk.co.syrodex.myschoolapp.app.models.Directory;
import uk.co.syrodex.myschoolapp.app.models.File;
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;
import uk.co.syrodex.myschoolapp.app.mychild.MyChild;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.news.NewsFragment;
import uk.co.syrodex.myschoolapp.app.ui.WebviewActivity;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;
import uk.co.syrodex.myschoolapp.app.video.VideoPlayerActivity;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.CalendarViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.ClearFindNewsKt;
import uk.co.syrodex.myschoolapp.app.viewmodels.MessagesViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.NewsViewModel;

/**
 * Passed to MessagesAdapter as its listener argument; onClick tells row views apart from other
 * clicked views by their id.
 */
public class MessagesFragment extends FragmentExt3 implements View.OnClickListener {

    private static final String TAG = "MessagesFragment";

    private static final String BUNDLE_MESSAGES = "messages";


    private MessagesAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Last list delivered by the messages LiveData, or null until the first delivery. It lives on
     * the fragment instance, so a recreated view starts its adapter with this list instead of an
     * empty one.
     */
    private List<PushMessageExt> messages = null;

    /**
     * Pattern for timestamps with a literal T between date and time and a numeric zone offset such
     * as +0000.
     */
    private SimpleDateFormat messageDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    private TextView noMessages;

    private MessagesViewModel mMessageModel;

    private NewsViewModel mNewsModel;

    private CalendarViewModel mCalendarModel;

    private ApiViewModel mApiModel;

    /**
     * School id read from the config once per view creation and passed to document lookups.
     */
    private Integer mSchoolId;

    private ArrayList<ReadMessage> readMessages;


    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     *
     * @param args the args
     * @return A new instance of fragment MessagesFragment.
     */
    public static MessagesFragment newInstance(Bundle args) {
        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }


    public MessagesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_messages, container, false);

        // All four view models come from the activity's ViewModelProvider. They are therefore
        // shared with other fragments of the same activity and outlive this fragment's view.
        mMessageModel = new ViewModelProvider(requireActivity()).get(MessagesViewModel.class);

        mNewsModel = new ViewModelProvider(requireActivity()).get(NewsViewModel.class);

        mCalendarModel = new ViewModelProvider(requireActivity()).get(CalendarViewModel.class);

        mApiModel = new ViewModelProvider(requireActivity()).get(ApiViewModel.class);

        mSchoolId = getConfigValI("school_id");

        // Observers are tied to the view lifecycle, so they are removed with the view and
        // registered again on the next onCreateView. LiveData delivers only once that owner is
        // started, which is after the adapter below has been created.
        mMessageModel.getMessages().observe(getViewLifecycleOwner(), messages -> {
            // A null value leaves the current list and the empty-state view as they are.
            if (messages != null) {
                this.messages = messages;
                this.adapter.setItems(messages);
                this.adapter.notifyDataSetChanged();

                // The empty-state text is set on every non-null delivery, so a list that becomes
                // empty after a reload shows it again.
                if (messages.size() == 0) {
                    noMessages.setVisibility(View.VISIBLE);
                } else {
                    noMessages.setVisibility(View.GONE);
                }
            }
        });

        // The unread count goes to the badge of the bottom menu.
        mMessageModel.getUnreadMessageCount().observe(getViewLifecycleOwner(), count ->
                ((MainActivity) requireActivity()).setUnreadMessagesCount(count));

        // Consent lookups started from onClick arrive here. After the consent screen opens,
        // loadConsentClear resets the value, so a later re-observe, such as after the view is
        // recreated, does not open it a second time.
        mMessageModel.getConsentItem().observe(getViewLifecycleOwner(), item -> {
            if (item != null) {
                Bundle args = new Bundle();
                args.putParcelable("bundle_consent", item);
                args.putBoolean("close_after_update", true);
                showFragment(17, false, args, false);
                mMessageModel.loadConsentClear();
            }
        });

        mNewsModel.getFindNews().observe(getViewLifecycleOwner(), news -> {

            if (news != null) {
                Bundle args = new Bundle();

                // News found by id may come without images; when image_array is null or empty, it
                // is filled from the local store by news id before the item is passed on.
                if (news != null && (news.image_array == null || (news.image_array != null && news.image_array.size() == 0))) {
                    news.image_array = getDatabase().selectImageNewsByNewsId(news.id);
                }

                args.putParcelable("news", news);

                showFragment(28, false, args, false);
                // Clearing after navigation keeps the same news from opening again when the
                // observer is attached anew.
                ClearFindNewsKt.findNewsClear(mNewsModel);
            }
        });

        // Calendar lookups from showCalendar arrive here and are cleared the same way once the
        // event screen is opened.
        mCalendarModel.getFindCalendarEvents().observe(getViewLifecycleOwner(), event -> {

            if (event != null) {
                Bundle args = new Bundle();

                args.putParcelable("calendar_event", event);

                showFragment(27, false, args, false);
                mCalendarModel.findCalendarEventByIdClear();
            }
        });


        // Document opening is split across two observers. getFindFile delivers the file record
        // requested by showDocument, and getBinaryFile delivers the downloaded file that
        // loadSelectedFile requested for pdf, doc and docx.
        mApiModel.getFindFile().observe(getViewLifecycleOwner(), file -> loadSelectedFile(file));
        mApiModel.getBinaryFile().observe(getViewLifecycleOwner(), binaryFile -> getBinaryFile(binaryFile));


        /*
         * get recyclerview
         */
        recyclerView = rootView.findViewById(R.id.messages_list);

        /*
         * messages empty
         */
        noMessages = rootView.findViewById(R.id.no_messages);

        /*
         * get our layout manager
         */
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        /*
         * set up recycler view
         */
        recyclerView.setLayoutManager(linearLayoutManager);
        // 8 dp is converted to pixels for the device density before it is passed as the offset.
        recyclerView.addItemDecoration(
                new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()), 5));
        // The divider follows the layout manager's orientation, which is vertical by default.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation()));

        // create adapter
        this.adapter = new MessagesAdapter(getActivity(), messages == null ? new ArrayList<PushMessageExt>() : messages, this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateUI(8);
        // Messages are reloaded on every resume, so returning from an opened item refreshes the
        // list and, through the unread-count observer, the menu badge.
        mMessageModel.loadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Row views carry their adapter position as the tag. Any other clicked view falls through
        // to the activity dispatch below.
        if (id == R.id.row_item) {
            // The tag must hold an Integer; it is unboxed to int here.
            final int position = (int) v.getTag();
            PushMessageExt item = adapter.getMessageItem(position);
            // The message is marked read before its target is examined, so a message whose target
            // matches no branch still counts as read.
            mMessageModel.setMessageAsRead(item);

            if (item != null) {
                // Targets are compared with the literal on the left, so a null target matches no
                // branch and nothing opens. For document, consent, news-item and calendar-event,
                // only an id of exactly 0 shows the not-found dialog; a null id passes the guard.
                if ("document".equals(item.target)) {
                    if (item.document_id != null && item.document_id == 0) {
                        Utils.showMessageDialog(getActivity(), "Item not found.", R.string.warning, null);
                        return;
                    }

                    Logger.logInfo("Document: " + item.document_id);
                    showDocument(item);

                } else if ("consent".equals(item.target)) {
                    if (item.consent_id != null && item.consent_id == 0) {
                        Utils.showMessageDialog(getActivity(), "Item not found.", R.string.warning, null);
                        return;
                    }

                    Logger.logInfo("Consent: " + item.consent_id);
                    // Consent goes through the messages view model; the result comes back through
                    // the getConsentItem observer.
                    mMessageModel.loadConsent(item);

                } else if ("news-item".equals(item.target)) {
                    if (item.news_item_id != null && item.news_item_id == 0) {
                        Utils.showMessageDialog(getActivity(), "Item not found.", R.string.warning, null);
                        return;
                    }

                    Logger.logInfo("News: " + item.news_item_id);
                    showNews(item);

                } else if ("calendar-event".equals(item.target)) {
                    if (item.calendar_event_id != null && item.calendar_event_id == 0) {
                        Utils.showMessageDialog(getActivity(), "Item not found.", R.string.warning, null);
                        return;
                    }

                    Logger.logInfo("Calendar: " + item.calendar_event_id);
                    showCalendar(item);

                } else if ("notification-prefs".equals(item.target)) {
                    showNotificationGroups(item);

                } else if ("video".equals(item.target)) {
                    Logger.logInfo("Video: " + item.video_id);
                    showVideo(item);

                } else if ("hyperlink".equals(item.target)) {
                    showHyperlink(item);
                }

            }
        } else {
            // dispatching the click event back to the activity
            if (getActivity() instanceof MessageOnClickListener) {
                ((MessageOnClickListener) getActivity())
                        .onMessageClicked(adapter.getMessageItem(recyclerView.getChildAdapterPosition(v)));
            }
        }
    }

    /**
     * Rebuilds the local consent tables from the API and opens the consent that matches the
     * message. doInBackground runs off the main thread and returns the stored item or null.
     * onSuccess hides the progress indicator and opens fragment 17 only for a non-null item.
     * onError shows the exception message for anything thrown outside the inner try.
     */
    public void showConsent(final PushMessageExt item) {
        showProgress(true);

        Tasks.executeInBackground(getActivity(), new BackgroundWork<ConsentItem>() {
            @Override
            public ConsentItem doInBackground() throws Exception {

                SQLiteDatabase db;
                DaoConfig mDaoConfig;
                int user_id;
                int school_id;
                String lang;

                // User and school ids come from the config table in the application database, and
                // the language code comes from the app definition.
                db = MSAApplication.getInstance().getDb1();
                mDaoConfig = new DaoConfig();
                user_id = mDaoConfig.getValInt("user_id", db);
                school_id = mDaoConfig.getValInt("school_id", db);
                lang = AppDefinition.getInstance().getLanguage().getCode();

                Reply reply;

                // The user's children are fetched first because every consent item gets one row
                // per child below.
                List<MyChild> data = (List<MyChild>) AppDefinition.getInstance().getApi().getMyChild(user_id, school_id).mData;

                reply = AppDefinition.getInstance().getApi().consentItems(user_id, school_id, lang);

                List<ConsentItem> replyData = (List<ConsentItem>) reply.mData;

                ConsentItem ci = null;

                // The transaction starts only when the reply succeeded and carried a non-empty
                // list. Otherwise the stored tables are left untouched and null is returned.
                if (reply != null && reply.getStatus()) {
                    if (reply.mData != null) {
                        List<ConsentItem> itemList = (List<ConsentItem>) reply.mData;

                        if (itemList != null && itemList.size() > 0) {
                            MSA2Database msaDb = MSA2Database.get(MSAApplication.getInstance().getApplicationContext());
                            MSAStore msaStore = msaDb.msa2Store();

                            try {
                                // All deletes and inserts run in one transaction. A failure
                                // anywhere jumps to the catch before setTransactionSuccessful, so
                                // endTransaction rolls everything back and the old data stays.
                                msaDb.beginTransaction();

                                //clear data on consent table
                                msaStore.deleteAllConsentCategoryBind();
                                // Bind rows are removed before the items and categories they refer
                                // to, and child links before the children.
                                msaStore.deleteAllConsentItem();
                                msaStore.deleteAllConsentCategory();
                                msaStore.deleteAllConsentChild();
                                msaStore.deleteAllChild();

                                for (ConsentItem item : itemList) {

                                    msaStore.insert(item);

                                    if (item.categories != null && item.categories.size() > 0) {
                                        for (ConsentCategory cat : item.categories) {
                                            // Categories are deduplicated by name: an existing row
                                            // is reused, otherwise the incoming category is
                                            // inserted with its id reset to 0 so the store assigns
                                            // one, which is read back from the insert. Two items
                                            // that both list a category named Trips give one
                                            // category row and two bind rows.
                                            ConsentCategory db_cat = msaStore.selectConsentCategoryByName(cat.category_name);

                                            if (db_cat == null) {
                                                db_cat = cat;
                                                db_cat.id = 0;
                                                db_cat.id = (int) msaStore.insertConsentCategory(db_cat);
                                            }

                                            msaStore.insert(new ConsentCategoryBind(0, db_cat.id, item.consent_id));
                                        }
                                    }

                                    ConsentChild dcc = null;

                                    //insert consents for each children of consent item
                                    for (MyChild c : data) {
                                        // Every child of the user gets a ConsentChild row for
                                        // every item. A child missing from the store is first
                                        // inserted from the API data.
                                        ConsentChild cc = new ConsentChild();
                                        Child child = msaStore.selectChildById(c.id);

                                        if (child == null) {
                                            child = new Child(c.id, c.forename, c.surname, c.email);
                                            msaStore.insert(child);
                                        }

                                        if (item.consent_children != null) {
                                            // dcc starts as null for each item and is looked up
                                            // only when the item lists consent_children. An item
                                            // without that list therefore marks all its children
                                            // denied.
                                            dcc = findConsentChildren(item.consent_children, child.id);
                                        }

                                        cc.child = child;

                                        if (dcc != null) {
                                            cc.status = dcc.status;
                                        } else {
                                            // A child with no matching server entry defaults to
                                            // denied.
                                            cc.status = "denied";
                                        }

                                        cc.fk_Child = c.id;
                                        cc.fk_ConsentItem = item.consent_id;
                                        msaStore.insert(cc);
                                    }
                                }

                                // This runs after the loop, where item is the clicked message, so
                                // the returned consent is the one whose id the message carried. It
                                // is null if no stored item has that id.
                                ci = msaStore.selectConsentItemById(item.consent_id);

                                msaDb.setTransactionSuccessful();

                            } catch (Exception ex) {
                                Logger.logError("loadData", ex);
                                // On failure the method returns null, so onSuccess opens nothing.
                                ci = null;
                            } finally {
                                msaDb.endTransaction();
                            }
                        }
                    }
                }

                return ci;
            }
        }, new Completion<ConsentItem>() {

            @Override
            public void onSuccess(final Context context, ConsentItem item) {
                showProgress(false);

                if (item != null) {
                    Bundle args = new Bundle();
                    args.putParcelable("bundle_consent", item);
                    args.putBoolean("close_after_update", true);
                    showFragment(17, false, args, false);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                showProgress(false);
                Utils.showMessageDialog(getActivity(), e.getMessage(), R.string.warning, null);
            }
        });
    }

    /**
     * Linear scan that returns the first entry whose child has the given id. Entries with a null
     * child are skipped, and a null list or no match yields null.
     */
    public ConsentChild findConsentChildren(List<ConsentChild> children, int child_id) {
        if (children == null) {
            return null;
        }

        for(ConsentChild c : children) {
            if (c.child != null && c.child.id == child_id) {
                return c;
            }
        }

        return null;
    }

    public void showNotificationGroups(PushMessageExt item)
    {
        final Bundle args = new Bundle();
        // Opens fragment 20 with exit_on_save set to true.
        args.putBoolean("exit_on_save", true);
        showFragment(20, false, args, false);
    }


    public void showNews(PushMessageExt item) {

        // Only starts the lookup; the news arrives through the getFindNews observer.
        mNewsModel.findNewsById(item.news_item_id);
    }

    /**
     * Refreshes the stored news from the API and returns the stored item with the given id, with
     * its images attached. The API and store calls run directly, without a background task of its
     * own. An exception is logged and gives null, as does an id not found in the store.
     */
    public News findNewsById(final int news_id){
        final MSAApi api =  ((AppDefinition) getActivity().getApplication()).getApi();

        try{

            DaoConfig daoConfig = new DaoConfig();
            SQLiteDatabase db = ((AppDefinition)getActivity().getApplication()).getDb();
            daoConfig.getValS("LAST_UPDATE_NEWS_EXT", db);
            int schoolId = daoConfig.getValInt("school_id", db);

            MSA2Database msaDb = MSA2Database.get(MSAApplication.getInstance().getApplicationContext());
            MSAStore msaStore = msaDb.msa2Store();
            // all news are requested, so the stored news are cleaned up
            boolean needCleanupData = TextUtils.isEmpty(null);

            final Reply schoolNewsData = api.getSchoolNews(String.valueOf(schoolId),
                    AppDefinition.getInstance().getLanguage().getCode(), null, false);

            if(schoolNewsData != null && schoolNewsData.getStatus() && schoolNewsData.mData != null){
                // updateNewsVer2 writes the news and reports back through the callback. The
                // last-update time is saved there only when it reports ok.
                NewsFragment.updateNewsVer2(MSA2Database.get(getActivity()),
                        (List<News>)schoolNewsData.mData, needCleanupData, (ok)->{
                            if(ok){
                                //save datetime when news were read for school
                                daoConfig.putValS("LAST_UPDATE_NEWS_EXT",
                                        schoolNewsData.getLastUpdate(),
                                        getDb());
                            }
                        });
            }
            daoConfig.putValS("LAST_UPDATE_NEWS_EXT", schoolNewsData.mLastUpdate, db);

            // The store is read after the update step, so news the reply just added can be found.
            News dbNews = msaStore.selectNewsbyId(news_id);

            if(dbNews != null){
                // try to load news images
                dbNews.image_array = msaStore.selectImageNewsByNewsId(dbNews.id);

                return dbNews;
            }
        }catch(Exception e){
            Log.e(TAG,"Cannot load online school calendar data", e);
        }

        return null;
    }


    public void showCalendar(PushMessageExt item)
    {
        mCalendarModel.findCalendarEventById(item.calendar_event_id);
    }

    /**
     * Pulls calendar changes since the stored LAST_UPDATE_CALENDAR_EXT time, merges them into the
     * store, and returns the stored event with the given id converted by toEvent. Like the news
     * lookup, it calls the API and store directly; exceptions are logged and give null.
     */
    public CalendarEvent findCalendarEventById(final int calendar_event_id) {
        final MSAApi api =  ((AppDefinition) getActivity().getApplication()).getApi();

        try{
            DaoConfig daoConfig = new DaoConfig();
            SQLiteDatabase db = ((AppDefinition)getActivity().getApplication()).getDb();
            String lastUpdateDate = daoConfig.getValS("LAST_UPDATE_CALENDAR_EXT", db);
            int schoolId = daoConfig.getValInt("school_id", db);
            String lang = AppDefinition.getInstance().getLanguage().getCode();

            MSA2Database msaDb = MSA2Database.get(MSAApplication.getInstance().getApplicationContext());
            MSAStore msaStore = msaDb.msa2Store();

            //get school calendar online
            Reply schoolCalendarData = api.getSchoolCalendarExt(String.valueOf(schoolId), lang, lastUpdateDate);
            // save school calendar in db
            if(schoolCalendarData != null && schoolCalendarData.getStatus() && schoolCalendarData.mData != null){

                for(CalendarEventExt e : (List<CalendarEventExt>) schoolCalendarData.mData){
                    // Existing rows are merged field by field. Text fields are overwritten only
                    // when the incoming value is non-empty, and coordinates only when non-null,
                    // while isAllDay and key_date are always taken from the reply. An incoming
                    // event with an empty description keeps the stored description but still
                    // updates key_date.
                    CalendarEventExt dbEventExt = msaStore.selectCalendarEventExtById(e.id);
                    if(dbEventExt != null){
                        // update
                        if(!TextUtils.isEmpty(e.dateStartReal)){ dbEventExt.dateStartReal = e.dateStartReal; }
                        if(!TextUtils.isEmpty(e.dateEndReal)){ dbEventExt.dateEndReal = e.dateEndReal; }
                        dbEventExt.isAllDay = e.isAllDay;
                        if(!TextUtils.isEmpty(e.description)){ dbEventExt.description = e.description; }
                        if(!TextUtils.isEmpty(e.detail)){ dbEventExt.detail = e.detail; }
                        if(e.location_lat != null){ dbEventExt.location_lat = e.location_lat; }
                        if(e.location_long != null){ dbEventExt.location_long = e.location_long; }
                        dbEventExt.key_date = e.key_date;
                        if(!TextUtils.isEmpty(e.type)){ dbEventExt.type = e.type; }
                        if(!TextUtils.isEmpty(e.date)){ dbEventExt.date = e.date; }
                        if(!TextUtils.isEmpty(e.time)){ dbEventExt.time = e.time; }
                        if(!TextUtils.isEmpty(e.dateStart)){ dbEventExt.dateStart = e.dateStart; }
                        if(!TextUtils.isEmpty(e.dateEnd)){ dbEventExt.dateEnd = e.dateEnd; }
                        if(!TextUtils.isEmpty(e.web_link)){ dbEventExt.web_link = e.web_link; }

                        msaStore.updateCalendarEventExt(dbEventExt);
                    }else{
                        //insert
                        msaStore.insertCalendarEventExt(e);
                    }
                }
                // The new last-update time is saved only for a successful reply, so after a failed
                // request the next call asks for the same range again.
                daoConfig.putValS("LAST_UPDATE_CALENDAR_EXT", schoolCalendarData.mLastUpdate, db);
            }

            // The event is read from the store even when the request failed, so an event saved
            // earlier can still be returned.
            CalendarEventExt dbEventExt = msaStore.selectCalendarEventExtById(calendar_event_id);
            if(dbEventExt != null){
                return dbEventExt.toEvent();
            }
        }catch(Exception ex){
            Log.e(TAG,"Cannot load offline school calendar data", ex);
        }

        return null;
    }

    /**
     * Looks up an event in the reply of getSchoolCalendar, fetched from
     * MainActivity.lastUpdatedDate, and returns the first event whose id matches without storing
     * anything. It returns null on no match or after a logged exception.
     */
    public CalendarEvent findCalendarEventByIdOld(final int calendar_event_id) {
        final MSAApi api = ((AppDefinition) getActivity().getApplication()).getApi();

        try {
            DaoConfig daoConfig = new DaoConfig();
            SQLiteDatabase db = ((AppDefinition) getActivity().getApplication()).getDb();
            int schoolId = daoConfig.getValInt("school_id", db);
            String lang = AppDefinition.getInstance().getLanguage().getCode();

            String updatedDate = MainActivity.lastUpdatedDate();

            Reply schoolCalendar = api.getSchoolCalendar(String.valueOf(schoolId), lang, updatedDate, false);

            if (schoolCalendar != null && schoolCalendar.getStatus() && schoolCalendar.mData != null) {
                for (CalendarEvent e : (List<CalendarEvent>) schoolCalendar.mData) {
                    if (e.id == calendar_event_id) {
                        return e;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Cannot load offline school calendar data", ex);
        }

        return null;
    }

    public void showDocument(PushMessageExt item) {
        // The found file arrives through the getFindFile observer, which passes it to
        // loadSelectedFile.
        mApiModel.findDocumentById(item.document_id, mSchoolId);
    }

    /**
     * Fetches the user's directories from the API and scans every file of every directory,
     * returning the first file whose id matches. It returns null when nothing matches, the reply
     * failed, or an exception was logged.
     */
    public File findDocumentById(final int document_id, final int school_id) {
        final MSAApi api = ((AppDefinition) getActivity().getApplication()).getApi();

        try {
            DaoConfig daoConfig = new DaoConfig();
            SQLiteDatabase db = ((AppDefinition) getActivity().getApplication()).getDb();
            int user_id = daoConfig.getValInt("user_id", db);
            String lang = AppDefinition.getInstance().getLanguage().getCode();

            Reply filesReply = api.getFiles(String.valueOf(school_id), String.valueOf(user_id), lang);
            if (filesReply != null && filesReply.getStatus() && filesReply.mData != null) {
                List<Directory> directories = (List<Directory>) filesReply.mData;

                List<File> filesList;
                for (Directory directory : directories) {
                    filesList = directory.files;
                    for (File f : filesList) {
                        if (f.id == document_id) {
                            return f;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Cannot load offline school calendar data", ex);
        }

        return null;
    }

    /**
     * Opens a found file record. The stored file name is preferred and the link is used when the
     * name is empty; when both are empty nothing happens and findFile stays set.
     */
    private void loadSelectedFile(File file) {
        if (file != null) {
            String file_shared_name = "";
            String ext = "";

            file_shared_name = file.file;
            if (TextUtils.isEmpty(file_shared_name)) {
                file_shared_name = file.link;
            }

            if (!TextUtils.isEmpty(file_shared_name)) {
                // video links are opened directly with a view intent
                if (file_shared_name.contains("youtu.be") || file_shared_name.contains("vimeo")) {

                    // The match is a substring test done before the extension checks, so any URL
                    // containing youtu.be or vimeo anywhere opens this way.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file_shared_name));
                    startActivityForResult(intent, 5009);

                    // Each branch clears findFile after handing the file on, so the observer does
                    // not open it again.
                    mApiModel.findFileClear();

                    return;
                }

                // Extensions are matched on the lower-cased name, so report.PDF counts as pdf, and
                // a name ending in .docx does not end in .doc, so it reaches the docx branch.
                // These three types are downloaded through the view model and finished in
                // getBinaryFile.
                if (file_shared_name.toLowerCase().endsWith(".pdf")) {
                    ext = "pdf";
                    loadAndShareFile(file_shared_name, ext, file.name);

                    mApiModel.findFileClear();

                } else if (file_shared_name.toLowerCase().endsWith(".doc")) {
                    ext = "doc";
                    loadAndShareFile(file_shared_name, ext, file.name);

                    mApiModel.findFileClear();

                } else if (file_shared_name.toLowerCase().endsWith(".docx")) {
                    ext = "docx";
                    loadAndShareFile(file_shared_name, ext, file.name);

                    mApiModel.findFileClear();

                } else {
                    // Any other type is opened by URL with a view intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file_shared_name));
                    startActivityForResult(intent, 5009);

                    mApiModel.findFileClear();
                }
            }
        }
    }

    /**
     * Starts the download in the API view model. The file later arrives through the getBinaryFile
     * observer, with the extension, title and guid held on the view model.
     */
    private void loadAndShareFile(String fileUrl, String extFileName, String shareFileTitle) {

        mApiModel.loadAndShareFile(fileUrl, extFileName, shareFileTitle);
    }

    /**
     * Handles a downloaded file using the extension, title and guid the API view model holds. A
     * pdf opens PdfActivity on the file's absolute path, doc and docx are shared by guid through
     * ShareUtils, and any other extension opens nothing. A null file is ignored.
     */
    private void getBinaryFile(java.io.File file) {
        String ext = mApiModel.extFileName.getValue();
        String shareFileTitle = mApiModel.shareFileTitle.getValue();
        String guid = mApiModel.shareFileGuid.getValue();

        if (file != null) {
            if (!TextUtils.isEmpty(ext)) {
                // equalsIgnoreCase lets PDF and pdf both match.
                if (ext.equalsIgnoreCase("pdf")) {
                    Intent pdfIntent = new Intent(getActivity(), PdfActivity.class);
                    pdfIntent.putExtra("url", file.getAbsolutePath());
                    pdfIntent.putExtra("title", shareFileTitle);
                    startActivityForResult(pdfIntent, 5000);

                } else if (ext.equalsIgnoreCase("doc")) {
                    ShareUtils.shareDoc(getContext(), guid);

                } else if (ext.equalsIgnoreCase("docx")) {
                    ShareUtils.shareDocx(getContext(), guid);
                }
            }
            // Cleared so the file does not open again on the next observe; clearing a null file
            // would notify this observer again without end.
            mApiModel.loadAndShareFileClear();
        }
    }


    /**
     * Opens the video player only when the message has a non-empty video_url, with the message
     * text as title; otherwise the tap does nothing.
     */
    public void showVideo(PushMessageExt item) {
        Intent video_intent = new Intent(getActivity(), VideoPlayerActivity.class);

        if (!TextUtils.isEmpty(item.video_url)) {

            video_intent.putExtra("video_url", item.video_url);
            video_intent.putExtra("title", item.text);
            video_intent.putExtra("id", item.video_id);

            startActivityForResult(video_intent, 6000);
        }

    }

    /**
     * Opens the in-app web view only for a non-empty hyperlink. webview_content is put as a null
     * String, so the extra is present but holds no value.
     */
    public void showHyperlink(PushMessageExt item) {
        Intent weblink_intent = new Intent(getActivity(), WebviewActivity.class);

        if (!TextUtils.isEmpty(item.hyperlink)) {
            weblink_intent.putExtra("webview_url", item.hyperlink);
            weblink_intent.putExtra("webview_content", (String) null);

            startActivityForResult(weblink_intent, 6000);
        }
    }
}
