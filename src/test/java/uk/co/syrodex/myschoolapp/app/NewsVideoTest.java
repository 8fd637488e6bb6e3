/*
 * Tests the news screens (tabs, list, detail pager, lookup of an item by id) and the video screens
 * (tabs, player, upload) under Robolectric against the local school server. Before each test the
 * app is started and school 1 and user 1 are written straight into the config store, so screens
 * open as a signed-in parent without going through sign-in. open builds MainActivity with school
 * 1's info and a screen id in its extras. page, allNews, tab, current and pager then find tabs,
 * lists and the detail pager in its view tree. The local waitFor polls the main looper until a
 * condition holds. Player tests build VideoPlayerActivity from a fixed intent. Upload tests go
 * through MainViewModel and WorkManager, then read the result back through the API.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;

import schoolserver.SchoolServer;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.news.NewsAdapter;
import uk.co.syrodex.myschoolapp.app.news.NewsDetailContentFragment;
import uk.co.syrodex.myschoolapp.app.news.NewsDetailFragment;
import uk.co.syrodex.myschoolapp.app.news.NewsExt;
import uk.co.syrodex.myschoolapp.app.video.VideoPlayerActivity;
import uk.co.syrodex.myschoolapp.app.video.VideosAdapter;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.NewsViewModel;

/**
 * News (tabs, list, detail pager, item by id) and videos (tabs, player, its rotation and close,
 * upload) of the demo school's signed-in parent, against the stand-in school server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsVideoTest {

    @Before
    public void signedIn() throws Exception {
        // The values are written again before every test, so a test that deletes user_id does not
        // affect the next one.
        AppHost.start();
        DaoConfig config = new DaoConfig();
        config.putValI("school_id", 1L, MSAApplication.getInstance().getDb());
        config.putValI("user_id", 1L, MSAApplication.getInstance().getDb());
    }

    @Test
    public void newsTabPerCategoryAndTappedItemOpensTheDetailPagerOnIt() throws Exception {
        // The Sport tab's list must hold just the one sports item.
        MainActivity main = open(2);
        RecyclerView sport = page(main, "Sport");
        waitFor(() -> sport.getAdapter().getItemCount() == 1);
        assertEquals("Sports Day results", ((NewsAdapter) sport.getAdapter()).getNewsItem(0).title);

        RecyclerView all = allNews(main);
        // The item is read before the tap, so the pager is compared with the item actually tapped,
        // at the same position 1.
        News tapped = ((NewsAdapter) all.getAdapter()).getNewsItem(1);
        all.getChildAt(1).performClick();
        // The adapter is set after the detail fragment appears, so both are awaited; the current
        // page is then awaited separately.
        waitFor(() -> current(main) instanceof NewsDetailFragment && pager(current(main)).getAdapter() != null);
        ViewPager pager = pager(current(main));
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(tapped.title, pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void newsRowTappedWhileTheListRefreshesOpensNothing() throws Exception {
        MainActivity main = open(2);
        RecyclerView all = allNews(main);
        // the rows have no adapter position until the refreshed list is laid out
        all.getAdapter().notifyDataSetChanged();
        // The tap lands while adapter positions are still pending; after idling, the screen must
        // not have moved to the detail pager.
        all.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!(current(main) instanceof NewsDetailFragment));
    }

    @Test
    public void detailPagerReportsEachPageOnceAfterItsListComesAgain() throws Exception {
        MainActivity main = open(2);
        RecyclerView all = allNews(main);
        News tapped = ((NewsAdapter) all.getAdapter()).getNewsItem(1);
        all.getChildAt(1).performClick();
        waitFor(() -> current(main) instanceof NewsDetailFragment && pager(current(main)).getAdapter() != null);
        ViewPager pager = pager(current(main));
        // The first adapter is kept so the wait below can tell when the reload has replaced it.
        Object first = pager.getAdapter();

        // the list is loaded again while the pager shows it
        new ViewModelProvider(main).get(NewsViewModel.class).clickOnNews(tapped, null, false);
        waitFor(() -> pager.getAdapter() != first && pager.getCurrentItem() == 1);
        // The log is cleared so only the page change counts; exactly one "Page: 2 " entry under
        // tag LOG is allowed, so any second report of the page fails.
        ShadowLog.clear();
        pager.setCurrentItem(2);
        assertEquals(1, ShadowLog.getLogsForTag("LOG").stream().filter(log -> log.msg.startsWith("Page: 2 ")).count());
    }

    @Test
    public void newsItemWithNullFieldsIsKeptWithThoseFieldsEmpty() throws Exception {
        // Both parsers must keep the item and turn the JSON nulls into null fields.
        JSONObject item = new JSONObject().put("id", 105).put("title", "Book week")
                .put("description", JSONObject.NULL).put("video_id", JSONObject.NULL);
        News news = News.parse(item);
        assertEquals("Book week", news.title);
        assertNull(news.description);
        assertNull(news.video_id);
        NewsExt ext = NewsExt.parse(item);
        assertEquals("Book week", ext.title);
        assertNull(ext.description);
        assertNull(ext.video_id);
    }

    @Test
    public void newsItemFoundByIdForAMessageAndAPush() throws Exception {
        MainActivity main = open(2);
        NewsViewModel model = new ViewModelProvider(main).get(NewsViewModel.class);
        // findNewsById reports through the getFindNews LiveData; item 102 has one image.
        model.findNewsById(102);
        waitFor(() -> model.getFindNews().getValue() != null);
        assertEquals("Year 3 museum visit", model.getFindNews().getValue().title);
        assertEquals(1, model.getFindNews().getValue().image_array.size());

        // Opening a news item by id shows the single-item content screen; this item shows its
        // event section and hides the PDF section.
        main.openTarget("news-item", "104", null, null);
        waitFor(() -> current(main) instanceof NewsDetailContentFragment && current(main).getView() != null);
        View item = current(main).getView();
        assertEquals("PTA summer fair", ((TextView) item.findViewById(R.id.news_detail_title)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.news_detail_event).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.news_detail_pdf).getVisibility());
    }

    @Test
    public void homeGetsTheNewestNewsAndTheComingUpEvents() throws Exception {
        NewsViewModel model = new ViewModelProvider(open(2)).get(NewsViewModel.class);
        // loadSchoolInfo fills both lists; the wait covers only news, so the events list must
        // already be set when news arrives.
        model.loadSchoolInfo();
        waitFor(() -> model.getLatestNewsList().getValue() != null);
        assertEquals(List.of("Sports Day results", "Year 3 museum visit", "New library opens"),
                model.getLatestNewsList().getValue().stream().map(n -> n.title).collect(Collectors.toList()));
        // past events left out, soonest first
        assertEquals(List.of("Year 3 trip to the Natural History Museum", "Half term", "Swimming gala"),
                model.getLatestCalendarEventsList().getValue().stream().map(e -> e.description).collect(Collectors.toList()));
    }

    @Test
    public void videoTabPerCategoryAndThePlayerGetsTheItemsUrl() throws Exception {
        // The video screen reuses the news tab and pager ids, so page() serves both screens.
        MainActivity main = open(46);
        RecyclerView sport = page(main, "Sport");
        // The child count is awaited as well as the item count, so a laid-out row exists to click.
        waitFor(() -> sport.getAdapter().getItemCount() == 1 && sport.getChildCount() == 1);
        Video video = ((VideosAdapter) sport.getAdapter()).getVideo(0);
        assertEquals("Sports Day highlights", video.title);
        sport.getChildAt(0).performClick();

        // The player intent carries the item's link, and the built player hands that same URI to
        // its VideoView.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.link, play.getStringExtra(VideoPlayerActivity.ARG_VIDEO_URL));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(video.link, shadowOf((VideoView) player.findViewById(R.id.videoPlayer)).getVideoURIString());
    }

    @Test
    public void playerRotatedGoesOnFromWhereItWas() throws Exception {
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play()).setup();
        ((VideoView) player.get().findViewById(R.id.videoPlayer)).seekTo(5000);
        // After the recreate, the player must resume at the 5000 ms position set before it.
        VideoView video = player.recreate().get().findViewById(R.id.videoPlayer);
        assertEquals(5000, video.getCurrentPosition());
    }

    @Test
    public void playerClosedStopsItsProgressTimer() throws Exception {
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play()).setup();
        // mTimer is read by reflection, so renaming that field breaks this test.
        Timer timer = ReflectionHelpers.getField(player.get(), "mTimer");
        player.pause().stop().destroy();
        // a cancelled timer takes no more tasks
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void videoListThatCannotBeFetchedStillEndsItsProgress() throws Exception {
        MainActivity main = open(46);
        MainViewModel model = new ViewModelProvider(main).get(MainViewModel.class);
        // The first load must finish before recording starts; observeForever then delivers the
        // current value (false) at once.
        waitFor(() -> !model.getVideos().getValue().isEmpty() && !model.getShowProgressBar().getValue());
        List<Boolean> shown = new ArrayList<>();
        model.getShowProgressBar().observeForever(shown::add);

        // offline
        SchoolServer.stop();
        // The reload asks for the All category by its translated label; with the server stopped,
        // progress must turn on and finish off.
        model.loadVideos(AppDefinition.getInstance().getCurrentTranslation().getAll());
        waitFor(() -> shown.contains(true) && !shown.get(shown.size() - 1));
    }

    @Test
    public void uploadThroughWorkManagerReachesTheServerAndReportsProgress() throws Exception {
        MainActivity main = open(46);
        MainViewModel model = new ViewModelProvider(main).get(MainViewModel.class);
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // A one-slot array lets the observer lambda keep the latest list, since a local variable
        // it captures cannot be reassigned.
        List<WorkInfo>[] progress = new List[1];
        model.getProgressWorkInfoItems().observeForever(list -> progress[0] = list);

        model.uploadFile("Our class play", file.getPath());
        // The work id is published asynchronously, and the wait then covers the worker reaching a
        // finished state, which must be SUCCEEDED.
        waitFor(() -> model.getWorkId().getValue() != null);
        UUID id = model.getWorkId().getValue();
        WorkManager work = WorkManager.getInstance(main);
        waitFor(() -> work.getWorkInfoById(id).get().getState().isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(id).get().getState());
        // The progress LiveData must at some point list this work item.
        waitFor(() -> progress[0] != null && progress[0].stream().anyMatch(info -> info.getId().equals(id)));

        List<Video> videos = (List<Video>) MSAApplication.getInstance().getApi().getSchoolVideos("1", "en", "1", null).mData;
        Video uploaded = videos.stream().filter(v -> "Our class play".equals(v.title)).findFirst().get();
        File back = File.createTempFile("back", ".mp4");
        // The uploaded clip is found by title and downloaded again; four bytes back matches the
        // four written.
        assertTrue(MSAApplication.getInstance().getApi().downloadFile(uploaded.link, back).getStatus());
        assertEquals(4, back.length());
    }

    @Test
    public void uploadBeforeTheUserIsStoredFails() throws Exception {
        MainActivity main = open(46);
        MainViewModel model = new ViewModelProvider(main).get(MainViewModel.class);
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // The user id is deleted after the screen opens but before the upload, so the worker runs
        // without a user and must end FAILED.
        new DaoConfig().deleteVal("user_id", MSAApplication.getInstance().getDb());

        model.uploadFile("Sent too early", file.getPath());
        waitFor(() -> model.getWorkId().getValue() != null);
        UUID id = model.getWorkId().getValue();
        WorkManager work = WorkManager.getInstance(main);
        waitFor(() -> work.getWorkInfoById(id).get().getState().isFinished());
        assertEquals(WorkInfo.State.FAILED, work.getWorkInfoById(id).get().getState());
    }

    private static MainActivity open(int fragmentId) throws Exception {
        // ARG_UI takes school 1 as a Parcelable, and ARG_SHOW_FRAGMENT picks the screen id to
        // open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.ARG_UI, (android.os.Parcelable) MSAApplication.getInstance().getApi().getSchoolInfo("1").mData)
                .putExtra(MainActivity.ARG_SHOW_FRAGMENT, fragmentId);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The player's intent for the server's first video. */
    private static Intent play() {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.ARG_VIDEO_URL, "https://videos.example/oakfield/sports-day.mp4");
    }

    /** Selects the tab with this title and returns the list of its page. */
    private static RecyclerView page(MainActivity main, String title) throws Exception {
        TabLayout tabs = main.findViewById(R.id.news_sliding_tabs);
        // The tabs are built from loaded categories, so the tab is awaited before being selected.
        waitFor(() -> tab(tabs, title) != null);
        tab(tabs, title).select();
        ViewPager pager = main.findViewById(R.id.news_pager);
        RecyclerView[] list = new RecyclerView[1];
        // The page fragment is found by its "news_category" argument rather than by index; the
        // list counts only once the pager has moved to that tab's position.
        waitFor(() -> {
            for (Fragment f : current(main).getChildFragmentManager().getFragments()) {
                Bundle args = f.getArguments();
                if (f.getView() != null && args != null && title.equals(((Category) args.getParcelable("news_category")).category_name))
                    list[0] = f.getView().findViewById(R.id.news_list);
            }
            return list[0] != null && pager.getCurrentItem() == tab(tabs, title).getPosition();
        });
        return list[0];
    }

    /** Selects the All tab and returns its list once the server's four items are laid out. */
    private static RecyclerView allNews(MainActivity main) throws Exception {
        // The All tab is found by its translated label; more than one laid-out child is required
        // because callers tap child 1.
        RecyclerView all = page(main, AppDefinition.getInstance().getCurrentTranslation().getAll());
        waitFor(() -> all.getAdapter().getItemCount() == 4 && all.getChildCount() > 1);
        return all;
    }

    private static TabLayout.Tab tab(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) return tabs.getTabAt(i);
        return null;
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private static ViewPager pager(Fragment detail) {
        // Throws NullPointerException if the fragment has no view yet, so callers wait for the
        // detail fragment first.
        return detail.getView().findViewById(R.id.news_detail_pager);
    }

    interface Check {
        /**
         * Unlike a Supplier, a check may throw, so conditions can call Future.get on WorkManager
         * results.
         */
        boolean ok() throws Exception;
    }

    /** Runs the main looper (screens, view models) until the check holds, for at most 15 s. */
    private static void waitFor(Check check) throws Exception {
        // Each of at most 500 rounds advances the looper clock by 50 ms and sleeps 20 ms so
        // background threads progress; the final assertTrue rechecks, so a timeout fails instead
        // of passing silently.
        for (int i = 0; i < 500 && !check.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(check.ok());
    }
}
