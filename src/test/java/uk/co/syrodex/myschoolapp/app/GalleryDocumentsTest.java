/*
 * Tests the gallery and documents screens of MainActivity, their view models used on their own,
 * and PdfActivity. The before-method writes school and user ids, and open() launches MainActivity
 * on a screen id, then waits for rows. Rows are read without knowing the layouts: list() takes the
 * first child of the container fragment's view, texts() gathers the first text of each row, and
 * click() taps the row containing a given text. The view-model tests set a parent id, move to a
 * child and go back, polling LiveData until it holds the expected entries.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.documents.DocumentFragment;
import uk.co.syrodex.myschoolapp.app.documents.DocumentsViewModel;
import uk.co.syrodex.myschoolapp.app.documents.PdfActivity;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryDetailPagerFragment;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryViewModel;
import uk.co.syrodex.myschoolapp.app.models.Directory;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

@RunWith(RobolectricTestRunner.class)
public class GalleryDocumentsTest {

    /**
     * Reassigned after recreate(). Both fields are set by open() or by the test that builds its
     * own intent.
     */
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void signedIn() throws Exception {
        AppHost.start();
        DaoConfig config = new DaoConfig();
        config.putValI(AppDefinition.SCHOOL_ID, 1, MSAApplication.getInstance().getDb());
        config.putValI(AppDefinition.USER_ID, 1, MSAApplication.getInstance().getDb());
    }

    @Test
    public void albumsSortSubAlbumsGridAndPager() throws Exception {
        open(15);
        assertEquals(List.of("Sports Day", "Year 3 trip", "Food bank collection"), rows());
        RoboMenu menu = new RoboMenu(activity);
        // onCreatePanelMenu with the options panel fills the RoboMenu. Item 0 opens the sort
        // dialog, and choosing its first option gives the order asserted next.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> rows().equals(List.of("Food bank collection", "Sports Day", "Year 3 trip")));

        // An album with sub-albums opens a list of those sub-albums.
        click("Year 3 trip");
        waitFor(() -> rows().equals(List.of("Picnic in the park", "At the museum")));
        click("At the museum");
        waitFor(() -> list().getChildCount() == 2);
        // Photo rows are found by adapter position, since they hold no text to match.
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> top() instanceof GalleryDetailPagerFragment);
        ViewPager pager = top().getView().findViewById(R.id.gallery_detail_pager);
        // The pager opens on the photo that was tapped, position 1.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("Sketching fossils"));
    }

    @Test
    public void backFromASubAlbumShowsTheAlbumsAgain() throws Exception {
        // The view model is used without an activity. -1 loads the top level (3 albums), 402 loads
        // its 2 sub-albums, and goBack must restore both -1 and the 3 albums.
        GalleryViewModel model = new GalleryViewModel();
        model.setParent_id(-1);
        waitFor(() -> model.getGalleries().getValue().size() == 3);
        model.setParent_id(402);
        waitFor(() -> model.getGalleries().getValue().size() == 2);
        model.goBack();
        waitFor(() -> model.getGalleries().getValue().size() == 3);
        assertEquals(-1, model.getParent_id());
    }

    @Test
    public void foldersFilesAndAPdfOpened() throws Exception {
        open(18);
        assertEquals(List.of("Letters home", "Policies"), rows());
        click("Policies");
        waitFor(() -> rows().equals(List.of("Safeguarding", "Anti-bullying")));
        click("Anti-bullying");
        waitFor(() -> rows().equals(List.of("Anti-bullying policy")));
        click("Anti-bullying policy");

        // The file is downloaded before PdfActivity starts, so up to 10 s is allowed. The url
        // extra is a local path whose bytes must equal the file on disk.
        Intent pdf = AppHost.nextStartedActivity(10000);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        File file = new File(pdf.getStringExtra("url"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/documents/term-dates.pdf")), Files.readAllBytes(file.toPath()));

        PdfActivity screen = Robolectric.buildActivity(PdfActivity.class, pdf).setup().get();
        assertEquals("Anti-bullying policy", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // Share shows a dialog. Option 0 starts a chooser wrapping an ACTION_VIEW intent of type
        // application/pdf.
        screen.findViewById(R.id.share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent view = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // once opened, the file does not open again on the messages screen
        activity.showFragment(8, false, null, true);
        // Idling after switching screens gives any pending open a chance to start. None may
        // appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareOfAFileThatIsNoPdfOpensTheFile() {
        Intent intent = new Intent(MSAApplication.getInstance(), PdfActivity.class).putExtra("url", "/data/notes.txt");
        PdfActivity screen = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        // Unlike the PDF case, the tap goes straight to a chooser whose data is the file's path.
        screen.findViewById(R.id.share).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("/data/notes.txt", view.getDataString());
    }

    @Test
    public void foldersRefusedByTheServerEndTheProgress() throws Exception {
        // School 99 is set so the folder request fails.
        new DaoConfig().putValI(AppDefinition.SCHOOL_ID, 99, MSAApplication.getInstance().getDb());
        DocumentsViewModel model = new DocumentsViewModel();
        List<Boolean> progress = new ArrayList<>();
        // observeForever needs no lifecycle and delivers the current value at once, which is the
        // first false. The true follows when loading starts, and the last false when it fails.
        model.progress.observeForever(progress::add);
        model.setParent_id(-1);
        waitFor(() -> progress.size() == 3);
        assertEquals(List.of(false, true, false), progress);
        // After a failure the folders are an empty list, not null.
        assertEquals(List.of(), model.getDirectories().getValue());
    }

    @Test
    public void filesListedAgainWhenTheScreenIsRecreated() throws Exception {
        open(18);
        click("Letters home");
        waitFor(() -> rows().equals(List.of("Term dates", "Year 3 museum trip letter")));
        // After recreation the same folder's files must be listed again without another tap.
        activity = controller.recreate().get();
        waitFor(() -> rows().equals(List.of("Term dates", "Year 3 museum trip letter")));
    }

    @Test
    public void aFileNamedWithAPercentSignIsRequestedWithoutACrash() throws Exception {
        open(18);
        click("Letters home");
        waitFor(() -> rows().equals(List.of("Term dates", "Year 3 museum trip letter")));
        DocumentsViewModel model = new ViewModelProvider(activity).get(DocumentsViewModel.class);
        uk.co.syrodex.myschoolapp.app.models.File termDates = model.getSubdirById(1).files.get(0);
        // The first file of folder 1 is renamed to contain a '%' before its row is tapped.
        termDates.file = termDates.file.replace("term-dates.pdf", "100%.pdf");
        ApiViewModel api = new ViewModelProvider(activity).get(ApiViewModel.class);
        click("Term dates");
        // The test only waits for ApiViewModel to post a response of any kind, so a response that
        // arrives counts as passing.
        waitFor(() -> api.getApiResponse().getValue() != null);
    }

    @Test
    public void folderOfALinkThatIsNotListedKeepsTheFoldersAfterAPause() throws Exception {
        // the parent is not in the governors' group, so its folder is not among the loaded ones
        Bundle governors = new Bundle();
        // Folder 5 is passed in the bundle for the screen to open, although the loaded folders do
        // not include it.
        governors.putInt("id", 5);
        Intent intent = new Intent(MSAApplication.getInstance(), MainActivity.class)
                .putExtra(MainActivity.ARG_SHOW_FRAGMENT, 18).putExtra(MainActivity.ARG_SHOW_FRAGMENT_BUNDLE, governors);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        DocumentsViewModel model = new ViewModelProvider(activity).get(DocumentsViewModel.class);
        // Waits until folders have loaded and progress is false, before the pause.
        waitFor(() -> !model.getAllDirectories().isEmpty() && !model.progress.getValue());
        // After the pause and resume the activity must not be finishing, and the documents
        // fragment must still be on top.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(top() instanceof DocumentFragment);
    }

    @Test
    public void backFromASubfolderShowsTheFoldersAbove() throws Exception {
        DocumentsViewModel model = new DocumentsViewModel();
        model.setParent_id(-1);
        waitFor(() -> names(model).equals(List.of("Letters home", "Policies")));
        // Folder 2 holds the two policy folders, and goBack must restore the top level.
        model.setParent_id(2);
        waitFor(() -> names(model).equals(List.of("Safeguarding", "Anti-bullying")));
        model.goBack();
        waitFor(() -> names(model).equals(List.of("Letters home", "Policies")));
    }

    private static List<String> names(DocumentsViewModel model) {
        List<String> out = new ArrayList<>();
        for (Directory dir : model.getDirectories().getValue()) out.add(dir.name);
        return out;
    }

    private void open(int screen) throws InterruptedException {
        // Only the screen id is passed; no bundle.
        Intent intent = new Intent(MSAApplication.getInstance(), MainActivity.class).putExtra(MainActivity.ARG_SHOW_FRAGMENT, screen);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> !rows().isEmpty());
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private RecyclerView list() {
        View view = top().getView();
        // Null until the fragment has a view. The list is assumed to be the root's first child.
        return view == null ? null : (RecyclerView) ((ViewGroup) view).getChildAt(0);
    }

    private List<String> rows() {
        // Returns an empty list when there is no view yet, so waitFor can poll.
        return list() == null ? List.of() : texts(list());
    }

    private void click(String row) {
        RecyclerView list = list();
        // Only laid-out children are searched. An AssertionError is thrown when no row contains
        // the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(row)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** The non-empty texts under view, in layout order, the first of each row only. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A TextView with text gives itself, and an empty one gives nothing. A ViewGroup gives
        // only the first text of each child, so a row with a title and a date contributes just its
        // title.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                List<String> child = texts(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) out.add(child.get(0));
            }
        }
        return out;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each advancing the looper by 20 ms and sleeping 20 ms, before the
        // final assert.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
