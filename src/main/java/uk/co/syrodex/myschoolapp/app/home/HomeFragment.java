/*
 * Shows the home page of the currently selected school. The school comes from the activity-scoped
 * NewsViewModel. On every non-null emission the fragment stores the school and passes it to
 * MainActivity. It then paints the header and the three top buttons and rebuilds the embedded news
 * and calendar lists. The top buttons either keep their built-in roles or run home-page links
 * stored in the local config database. onResume reloads school info, starts a one-time background
 * fetch of push messages that counts unread ones, and forwards any pending notification to the
 * activity. The school and the fetch flag survive recreation through the saved-state bundle.
 */
package uk.co.syrodex.myschoolapp.app.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.tordaren.uitoolkit2.Logger;
import com.tordaren.uitoolkit2.models.Reply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.syrodex.myschoolapp.app.AppDefinition;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEventListContentFragment;
import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.menu.MenuItem;
import uk.co.syrodex.myschoolapp.app.messages.ReadMessage;
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.news.NewsImage;
import uk.co.syrodex.myschoolapp.app.news.NewsListContentFragment;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.NewsViewModel;

public class HomeFragment extends FragmentExt3 {
    private static final String TAG = "HomeFragment";

    /**
     * Keys under which onSaveInstanceState stores school and messagesLoaded; onCreate reads them
     * back.
     */
    private static final String BUNDLE_SCHOOL = "school";
    private static final String BUNDLE_MESSAGES_LOADED = "messages_loaded";

    /**
     * Current school displayed on home page.
     */
    private School school;

    public MainViewModel mMainModel;

    private ApiViewModel mApiModel;
    private NewsViewModel mNewsModel;
    /**
     * Kept so updateUI can find views after onCreateView returns. It is set before the observer
     * that calls updateUI is registered.
     */
    private View rootView;
    /**
     * Guards the push-message fetch so it starts once per fragment instance. It is saved in the
     * bundle, so a recreated fragment does not fetch again.
     */
    private boolean messagesLoaded = false;

    public HomeFragment() {
    }

    /**
     * Creates a new instance of the home fragment.
     *
     * @param args Arguments.
     * @return An instance of HomeFragment.
     */
    public static HomeFragment newInstance(Bundle args) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (school == null && getActivity() instanceof MainActivity) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (school == null && getActivity() instanceof MainActivity) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, so the defaults stand: school is null and
        // messagesLoaded is false. On recreation both values come back from onSaveInstanceState.
        if (savedInstanceState != null) {
            school = savedInstanceState.getParcelable(BUNDLE_SCHOOL);
            messagesLoaded = savedInstanceState.getBoolean(BUNDLE_MESSAGES_LOADED);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // school is still null if no emission has arrived yet; a null Parcelable is stored and
        // read back as null.
        outState.putParcelable(BUNDLE_SCHOOL, school);
        outState.putBoolean(BUNDLE_MESSAGES_LOADED, messagesLoaded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Both view models are obtained from the activity's provider, so other fragments of the
        // same activity see the same instances and state.
        mApiModel = new ViewModelProvider(requireActivity()).get(ApiViewModel.class);

        mNewsModel = new ViewModelProvider(requireActivity()).get(NewsViewModel.class);
        // Tying the observer to the view lifecycle owner stops callbacks once the view is
        // destroyed, so updateUI never writes into a rootView from an earlier view.
        mNewsModel.getSelectedSchool().observe(getViewLifecycleOwner(), new Observer<School>() {
            @Override
            public void onChanged(School selSchool) {

                // If school is not null, update home page.
                if (selSchool != null) {
                    // Store a reference to school in this instance.
                    school = selSchool;
                    ((MainActivity) getActivity()).setSchool(school);

                    // Runs on every non-null emission, so switching school repaints colours, logo
                    // and buttons before the child lists are rebuilt. A null emission leaves the
                    // page as it was.
                    updateUI(school);

                    // These flags configure the embedded news list for the home page;
                    // NewsListContentFragment decides what each one does.
                    Bundle newsArgs = new Bundle();
                    newsArgs.putBoolean("show_divider", false);

                    newsArgs.putBoolean("news_event", true);
                    newsArgs.putBoolean("news_home", true);

                    NewsListContentFragment newsFragment = NewsListContentFragment.newInstance(newsArgs);
                    // replace() swaps out the list of an earlier emission. commitAllowingStateLoss
                    // lets the commit run even if the emission arrives after state has been saved.
                    getChildFragmentManager().beginTransaction().replace(R.id.home_news_fragment_container, newsFragment, null).commitAllowingStateLoss();

                    Bundle calendarArgs = new Bundle();

                    calendarArgs.putBoolean("load_events", false);
                    calendarArgs.putBoolean("calendar_home", true);

                    CalendarEventListContentFragment calendarFragment = CalendarEventListContentFragment.newInstance(calendarArgs);
                    // This uses the same replace-and-allow-state-loss pattern as the news list, so
                    // repeated emissions never stack two calendar lists in the container.
                    getChildFragmentManager().beginTransaction().replace(R.id.home_calendar_fragment_container, calendarFragment, null).commitAllowingStateLoss();
                }
            }
        });

        ((TextView)rootView.findViewById(R.id.home_whats_coming_up)).setText(translation.getComingUpText());
        ((TextView)rootView.findViewById(R.id.home_latest_news)).setText(translation.getLatestNewsText());

        return rootView;
    }

    /**
     * Each top button has a matching config key: information uses hplink0, key dates uses hplink1
     * and my child uses hplink2. When all three titles are empty, the buttons keep their built-in
     * actions. Otherwise each button is rebound to its configured link, or blanked if its own
     * title is empty.
     */
    private void updateUI(School school) {

        rootView.findViewById(R.id.school_image_frame).setBackgroundColor(school.getPrimaryColor());

        // Load school image with Glide using the URL from the API client.
        Glide.with(getContext()).load(getApi(getContext()).getResourceUrl(school.school_logo)).into((ImageView) rootView.findViewById(R.id.school_image));

        SQLiteDatabase db = getDb();
        DaoConfig config = new DaoConfig();

        // TextUtils.isEmpty treats a null and an empty string the same, so an absent key and an
        // empty value both count as unset.
        String hpLink0Title = config.getValS("hplink0_title", db);
        String hpLink1Title = config.getValS("hplink1_title", db);
        String hpLink2Title = config.getValS("hplink2_title", db);

        // With titles "", "" and "", this is true and the built-in buttons are shown. With "",
        // "Uniform" and "", it is false: key dates shows "Uniform" and opens link 1, while
        // information and my child go blank.
        boolean all_buttons_empty = TextUtils.isEmpty(hpLink0Title) && TextUtils.isEmpty(hpLink1Title) && TextUtils.isEmpty(hpLink2Title);

        if (all_buttons_empty) {
            Button btnMyChild = rootView.findViewById(R.id.home_top_my_child);
            btnMyChild.setTextColor(school.getPrimaryTextColor());
            btnMyChild.setBackgroundColor(school.getPrimaryColor());
            // Text and click listener are set only when my_child_enabled is true; otherwise only
            // the colours are applied here.
            if (school.my_child_enabled) {
                btnMyChild.setText(translation.getMyChildButton());
                btnMyChild.setOnClickListener(v -> selectMyChild());
            }

            Button btnKeyDates = rootView.findViewById(R.id.home_top_key_dates);
            btnKeyDates.setText(translation.getKeyDatesButton());
            btnKeyDates.setTextColor(school.getPrimaryTextColor());
            btnKeyDates.setBackgroundColor(school.getPrimaryColor());
            btnKeyDates.setOnClickListener(v -> {
                // getActivity() returns null once the fragment is detached, so the instanceof
                // check makes the click do nothing instead of throwing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onHomePageKeyDatesClicked();
                }
            });

            Button btnInformation = rootView.findViewById(R.id.home_top_information);
            btnInformation.setText(translation.getInformationButton());
            btnInformation.setTextColor(school.getPrimaryTextColor());
            btnInformation.setBackgroundColor(school.getPrimaryColor());
            btnInformation.setOnClickListener(v -> {
                // Wraps school.info in a News object so the activity receives it in the same shape
                // as a news item. Any exception, such as a null school.info, is logged and the
                // click has no effect.
                try {

                    News news = new News();

                    news.description = school.info.description;
                    news.story = school.info.story;
                    // Starts as the raw story; the step below turns each CRLF pair into an HTML
                    // line break. For example "a\r\nb" becomes "a<br />b", while a lone "\n" is
                    // left as it is.
                    news.story_formatted_html = school.info.story;

                    // Skipping null or empty stories keeps replaceAll from being called on null.
                    if (!TextUtils.isEmpty(news.story_formatted_html)) {
                        news.story_formatted_html = news.story_formatted_html.replaceAll("\r\n", "<br />");
                    }

                    news.image_array = new ArrayList<>();

                    // Builds a single image entry from school.info.image, with an empty caption
                    // and a fixed id.
                    NewsImage news_image = new NewsImage();
                    news_image.image = school.info.image;
                    news_image.caption = "";
                    news_image.id = 99999999L;

                    news.image_array.add(news_image);

                    ((MainActivity) getActivity()).onHomePageInformationButtonClicked(news);

                } catch (Exception e) {
                    Logger.logError("informationButton click", e);
                }
            });
        } else {

            // In configured-links mode every button stays visible and coloured. An empty title
            // installs a no-op listener, which replaces any listener left from the built-in mode
            // so that action no longer fires.
            Button btnInformation = rootView.findViewById(R.id.home_top_information);
            btnInformation.setTextColor(school.getPrimaryTextColor());
            btnInformation.setBackgroundColor(school.getPrimaryColor());

            if (!TextUtils.isEmpty(hpLink0Title)) {
                if (btnInformation != null) {
                    btnInformation.setVisibility(View.VISIBLE);
                    btnInformation.setText(hpLink0Title);
                    btnInformation.setOnClickListener(v -> clickHomePageLink0());
                }
            } else {
                if (btnInformation != null) {
                    btnInformation.setVisibility(View.VISIBLE);
                    btnInformation.setText("");
                    btnInformation.setOnClickListener(v -> {
                    });
                }
            }

            Button btnKeyDates = rootView.findViewById(R.id.home_top_key_dates);
            btnKeyDates.setTextColor(school.getPrimaryTextColor());
            btnKeyDates.setBackgroundColor(school.getPrimaryColor());

            if (!TextUtils.isEmpty(hpLink1Title)) {
                if (btnKeyDates != null) {
                    btnKeyDates.setVisibility(View.VISIBLE);
                    btnKeyDates.setText(hpLink1Title);
                    btnKeyDates.setOnClickListener(v -> clickHomePageLink1());
                }
            } else {
                if (btnKeyDates != null) {
                    btnKeyDates.setVisibility(View.VISIBLE);
                    btnKeyDates.setText("");
                    btnKeyDates.setOnClickListener(v -> {
                    });
                }
            }

            Button btnMyChild = rootView.findViewById(R.id.home_top_my_child);
            btnMyChild.setTextColor(school.getPrimaryTextColor());
            btnMyChild.setBackgroundColor(school.getPrimaryColor());

            if (!TextUtils.isEmpty(hpLink2Title)) {
                if (btnMyChild != null) {
                    btnMyChild.setVisibility(View.VISIBLE);
                    btnMyChild.setText(hpLink2Title);
                    btnMyChild.setOnClickListener(v -> clickHomePageLink2());
                }
            } else {
                if (btnMyChild != null) {
                    btnMyChild.setVisibility(View.VISIBLE);
                    btnMyChild.setText("");
                    btnMyChild.setOnClickListener(v -> {
                    });
                }
            }

        }
    }

    /**
     * Link 0's settings are re-read at click time rather than captured in updateUI, so a config
     * change between layout and click is honoured. Target, item id and extra are passed on.
     */
    public void clickHomePageLink0() {

        SQLiteDatabase db = getDb();
        DaoConfig config = new DaoConfig();

        String hpLink0Title = config.getValS("hplink0_title", db);
        String hpLink0Target = config.getValS("hplink0_target", db);
        String hpLink0ItemID = config.getValS("hplink0_itemid", db);
        String hpLink0Extra = config.getValS("hplink0_extra", db);

        runHomePageLink(hpLink0Target, hpLink0ItemID, hpLink0Extra);
    }

    /**
     * Works the same as clickHomePageLink0 but with the hplink1 keys; it is bound to the key dates
     * button.
     */
    public void clickHomePageLink1() {

        SQLiteDatabase db = getDb();
        DaoConfig config = new DaoConfig();

        String hpLink1Title = config.getValS("hplink1_title", db);
        String hpLink1Target = config.getValS("hplink1_target", db);
        String hpLink1ItemID = config.getValS("hplink1_itemid", db);
        String hpLink1Extra = config.getValS("hplink1_extra", db);

        runHomePageLink(hpLink1Target, hpLink1ItemID, hpLink1Extra);
    }

    /**
     * Works the same as clickHomePageLink0 but with the hplink2 keys; it is bound to the my child
     * button.
     */
    public void clickHomePageLink2() {

        SQLiteDatabase db = getDb();
        DaoConfig config = new DaoConfig();

        String hpLink2Title = config.getValS("hplink2_title", db);
        String hpLink2Target = config.getValS("hplink2_target", db);
        String hpLink2ItemID = config.getValS("hplink2_itemid", db);
        String hpLink2Extra = config.getValS("hplink2_extra", db);

        runHomePageLink(hpLink2Target, hpLink2ItemID, hpLink2Extra);
    }

    /**
     * The "my-child" target is handled here through the PIN dialog, and only when the school
     * enables it. Any other target goes to MainActivity.HomePageLinkClick. A failure there,
     * including a missing or non-MainActivity host, is logged and swallowed. school is non-null
     * here because link buttons are bound only from updateUI after a school is stored.
     */
    public void runHomePageLink(String linkTarget, String linkItemID, String linkExtra) {
        if ("my-child".equals(linkTarget)) {
            if (school.my_child_enabled) {
                selectMyChild();
            }
        } else {
            try {
                ((MainActivity) getActivity()).HomePageLinkClick(linkTarget, linkItemID, linkExtra);
            } catch (Exception e) {
                Logger.logError("runHomePageLink", e);
            }
        }
    }

    /**
     * Shows a password-masked prompt and opens the MY_CHILD menu item only if the typed text
     * equals the "pin" config value. A mismatch shows an error dialog, and Cancel just dismisses
     * the prompt.
     */
    public void selectMyChild() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(translation.getEnter_pin_access());

        // Set up the input
        final EditText input = new EditText(getContext());
        // Specify the type of input expected.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(translation.getDone(), (dialog, which) -> {

            // The PIN is read when Done is pressed, not when the dialog opens. The comparison is
            // exact and case-sensitive, so "1234 " with a trailing space fails against "1234".
            String strPin = getConfigValS("pin");

            if (input.getText().toString().equals(strPin)) {
                ((MainActivity) getActivity()).onMenuItemClicked(MenuItem.MY_CHILD);
            } else {
                DialogUtils.showDialog(getContext(), translation.getErrorAlert(), translation.getNoMatchPin(), translation.getOk(), null);
            }
        });

        builder.setNegativeButton(translation.getCancel(), null);

        builder.create().show();

        // Focus is requested after show(), so the input field is already on screen when it takes
        // focus.
        input.requestFocus();
    }

    /**
     * Runs on every return to the foreground. It refreshes the activity with 0, asks NewsViewModel
     * to reload school info, starts the message fetch once, and consumes any pending notification.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).updateUI(0);

        // Load selected school details.
        mNewsModel.loadSchoolInfo();

        // The flag is set before the thread starts, so a quick second onResume cannot start a
        // second fetch. Nothing in this class resets it, so later resumes skip the fetch.
        if (!messagesLoaded) {
            messagesLoaded = true;
            // A separate thread is used because getPushMessagesExt returns its Reply synchronously
            // from a network call.
            new Thread(this::loadMessagesQuietly).start();
        }

        processNotification();
    }

    /**
     * Takes the pending notification JSON from the application and clears it before copying, so it
     * is handled at most once. Each listed key present in the JSON is copied as a string extra;
     * absent keys are skipped. For example {"target":"news","news_item_id":"42"} yields two
     * extras. Any exception is logged, and the notification is not restored.
     */
    public void processNotification() {
        try {
            JSONObject notif = MSAApplication.getInstance().getNotifikace();
            if (notif != null) {

                MSAApplication.getInstance().clearNotifikace();

                Intent in = new Intent();

                if (notif.has("target")) {
                    in.putExtra("target", notif.getString("target"));
                }

                if (notif.has("news_item_id")) {
                    in.putExtra("news_item_id", notif.getString("news_item_id"));
                }

                if (notif.has("video_url")) {
                    in.putExtra("video_url", notif.getString("video_url"));
                }

                if (notif.has("consent_id")) {
                    in.putExtra("consent_id", notif.getString("consent_id"));
                }

                if (notif.has("calendar_event_id")) {
                    in.putExtra("calendar_event_id", notif.getString("calendar_event_id"));
                }

                if (notif.has("title_data")) {
                    in.putExtra("title_data", notif.getString("title_data"));
                }

                if (notif.has("body_data")) {
                    in.putExtra("body_data", notif.getString("body_data"));
                }

                if (notif.has("video_id")) {
                    in.putExtra("video_id", notif.getString("video_id"));
                }

                if (notif.has("document_id")) {
                    in.putExtra("document_id", notif.getString("document_id"));
                }

                if (notif.has("hyperlink")) {
                    in.putExtra("hyperlink", notif.getString("hyperlink"));
                }

                if (notif.has("gallery_id")) {
                    in.putExtra("gallery_id", notif.getString("gallery_id"));
                }

                // getActivity() is null if the fragment has been detached; in that case the Intent
                // is dropped.
                MainActivity ma = (MainActivity) getActivity();
                if (ma != null) {
                    ma.processPushNotificationData(in);
                }
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    /**
     * Runs on the background thread started in onResume. It fetches push messages for the stored
     * school and user ids in the app language, and flags each one whose id matches a locally
     * recorded read message. It then replaces the stored messages with the result and reports the
     * unread count to the activity. If the reply fails or has no data, the stored messages are
     * left untouched; exceptions are logged with a fixed message.
     */
    private void loadMessagesQuietly() {
        try {
            MSAStore store = MSA2Database.get(getActivity()).msa2Store();
            List<ReadMessage> readMessages = getDatabase().selectReadMessageAll();
            int schoolId = getConfigValI("school_id");
            int userId = getConfigValI("user_id");

            Reply reply = getApi(getContext()).getPushMessagesExt(String.valueOf(schoolId), String.valueOf(userId), AppDefinition.getInstance().getLanguage().getCode(), false);

            if (reply != null && reply.getStatus()) {
                if (reply.mData != null) {
                    @SuppressWarnings("unchecked")
                    List<PushMessageExt> list = (List<PushMessageExt>) reply.mData;
                    // Suppose 5 messages are fetched and 2 of their ids appear in readMessages.
                    // Then readMessagesCount is 2 and the unread count is 3. The inner break
                    // counts each message at most once, even if its id is recorded twice.
                    int readMessagesCount = 0;
                    for (PushMessageExt msg : list) {
                        for (ReadMessage read : readMessages) {
                            if (msg.id.longValue() == read.getId()) {
                                msg.read = true;
                                readMessagesCount++;
                                break;
                            }
                        }
                    }
                    // Replaces the stored list rather than merging, so the store holds exactly the
                    // list just fetched.
                    store.deleteAllPushMessages();
                    store.insertPushMessages(list);
                    // The fragment may have been detached while the request ran; in that case the
                    // count is not reported.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setUnreadMessagesCount(list.size() - readMessagesCount);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot load push messages");
        }
    }

}
