/*
 * Exercises the app's API client end to end against a local school server started from data files.
 * Each test calls MSAApi and checks what comes back in the Reply: its status, its parsed payload
 * in mData, its error message, or the raw JSON in mJson. setUp boots the app through AppHost
 * before every test and takes the API client from the application, so all calls go to the
 * configured base URL. The server is stopped only at class boundaries. Changes a test makes on the
 * server, such as a registration, a new password, an upload or a removed account, are therefore
 * not undone by this class between its tests.
 */
package uk.co.syrodex.myschoolapp.app;

import android.app.Application;

import com.tordaren.uitoolkit2.models.Reply;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import schoolserver.SchoolServer;
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem;
import uk.co.syrodex.myschoolapp.app.contacts.SchoolContacts;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryAlbum;
import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.models.CalendarEventExt;
import uk.co.syrodex.myschoolapp.app.models.Directory;
import uk.co.syrodex.myschoolapp.app.models.PushGroups;
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.User;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.mychild.MyChild;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.shop.Product;
import uk.co.syrodex.myschoolapp.app.usefullinks.Link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * MSAApi against the stand-in school server (stubs/server), one test per group of calls.
 */
@RunWith(RobolectricTestRunner.class)
public class MSAApiTest {

    /**
     * Client under test, replaced on each setUp by the instance the freshly started application
     * holds.
     */
    private MSAApi api;
    /**
     * Port of the configured base URL, kept so resource URLs can be checked against the same
     * server; URL.getPort gives -1 if the URL names no port.
     */
    private int port;

    /** Each class starts from the data files, so the server is restarted around it. */
    @BeforeClass
    @AfterClass
    public static void restartServer() {
        // Static, as JUnit requires for class-level hooks; the same method serves both
        // annotations, so it runs once before and once after the whole class.
        SchoolServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The cast two lines down relies on the started Application also being an AppDefinition;
        // otherwise setUp throws ClassCastException.
        Application app = AppHost.start();
        port = new URL(app.getString(R.string.api_base_url)).getPort();
        api = ((AppDefinition) app).getApi();
    }

    /**
     * Collects the titles from a reply whose mData is a list of Video; a failed reply with null
     * mData makes this throw NullPointerException rather than return an empty list.
     */
    private static List<String> titles(Reply videos) {
        List<String> titles = new ArrayList<>();
        for (Video video : (List<Video>) videos.mData) {
            titles.add(video.title);
        }
        return titles;
    }

    /**
     * Fixes the school to "1", passes null for two arguments, false for the flag and a fixed
     * token, so tests differ only by email and PIN.
     */
    private Reply login(String email, String pin) {
        return api.login("1", null, email, null, pin, false, "token");
    }

    @Test
    public void signInRegisterAndForgottenPin() {
        Reply reply = login("parent@example.com", "Oak2024a");
        assertTrue(reply.getStatus());
        // The parent account is linked to two schools, and the sign-in reply is parsed into a
        // User.
        assertEquals(2, ((User) reply.mData).getAllSchools().length);

        reply = login("terms@example.com", "Terms2024");
        // optBoolean defaults to true here, so a reply that omits has_confirmed_terms fails the
        // check, just as a true flag would; user 2 then confirms and can sign in.
        assertFalse(reply.mJson.optJSONObject("data").optBoolean("has_confirmed_terms", true));
        assertTrue(api.confirmTermsAndConditions(2).getStatus());
        assertTrue(login("terms@example.com", "Terms2024").getStatus());

        reply = login("newpass@example.com", "Old2020x");
        // The default here is false, so the flag must be present and true; a weak new password is
        // refused, a stronger one accepted, and the new PIN then signs in.
        assertTrue(reply.mJson.optJSONObject("data").optBoolean("requires_new_password"));
        assertFalse(api.confirmNewPassword(3, "Old2020x", "weak").getStatus());
        assertTrue(api.confirmNewPassword(3, "Old2020x", "New2024b").getStatus());
        assertTrue(login("newpass@example.com", "New2024b").getStatus());

        reply = api.registerUser(1, "Ann", "Lee", "ann@example.com", "0123", "Ann2024x", "1", "token");
        // The error message is the assertion text, so a refused registration reports the server's
        // reason.
        assertTrue(reply.mErrorMessage, reply.getStatus());
        assertTrue(login("ann@example.com", "Ann2024x").getStatus());
        // The same email again, now with null for the last two arguments, must be refused.
        assertFalse(api.registerUser(1, "Ann", "Lee", "ann@example.com", "0123", "Ann2024x", null, null).getStatus());

        reply = api.doForgottenPinWithEmail("parent@example.com", "1");
        // A known email gets a successful reply with data; an unknown one is refused.
        assertTrue(reply.getStatus() && reply.mData != null);
        assertFalse(api.doForgottenPinWithEmail("nobody@example.com", "1").getStatus());
    }

    @Test
    public void refusedSignInCarriesTheServersMessage() {
        Reply reply = login("parent@example.com", "wrong");
        assertFalse(reply.getStatus());
        // A wrong PIN yields the server's exact wording in mErrorMessage.
        assertEquals("The email address or PIN is incorrect", reply.mErrorMessage);

        reply = login("unverified@example.com", "Verify2024");
        assertFalse(reply.getStatus());
        // For an unverified account the check reads the message from the raw JSON rather than from
        // mErrorMessage.
        assertTrue(reply.mJson.optString("message").contains("verify"));

        // Literal "null" strings as ids make the server refuse, and the Reply must still carry an
        // error message.
        reply = api.listProducts("null", "null");
        assertFalse(reply.getStatus());
        assertNotNull(reply.mErrorMessage);
    }

    @Test
    public void schoolsPostcodesInfoAndTranslations() {
        // mData is a Boolean: a lowercase partial postcode is accepted and an unknown full
        // postcode is refused.
        assertEquals(Boolean.TRUE, api.checkPostCode("ox1").mData);
        assertEquals(Boolean.FALSE, api.checkPostCode("ZZ9 9ZZ").mData);
        // A null postcode lists all three schools, while a postcode puts the nearest match first.
        assertEquals(3, ((List<?>) api.getSchoolBriefs(null).mData).size());
        assertEquals("Riverside Academy", ((List<SchoolBrief>) api.getSchoolBriefs("OX4 1XY").mData).get(0).school_name);
        assertEquals(2, ((List<?>) api.getGroupSchoolBriefs(10).mData).size());

        School school = (School) api.getSchoolInfo("1").mData;
        assertEquals(3, school.getUserTypes().size());
        assertEquals("my-child", school.home_page_links.get(2).target);
        // getResourceUrl turns the relative logo path into an absolute URL on the configured port.
        assertTrue(api.getResourceUrl(school.school_logo).endsWith(":" + port + "/files/schools/1/logo.png"));

        List<Translation> translations = (List<Translation>) api.getTranslations().mData;
        // The translation at index 1 is Turkish and carries its own sign-in label.
        assertEquals("tr", translations.get(1).getLanguageCode());
        assertEquals("Giriş yap", translations.get(1).getSign_in());
        // composeTranslationsReply parses JSON without a request; an entry that gives only a
        // language code still gets the English default label.
        Reply builtIn = api.composeTranslationsReply("[{\"language_code\":\"en\"}]");
        assertEquals("Sign In", ((List<Translation>) builtIn.mData).get(0).getSign_in());
    }

    @Test
    public void newsCalendarVideosGalleryAndDocuments() throws Exception {
        // With "tr" as the language, the titles come back translated; each item keeps its image
        // list, and the reply records a last-update value.
        Reply reply = api.getSchoolNews("1", "tr", null, false);
        List<News> news = (List<News>) reply.mData;
        assertEquals(4, news.size());
        assertEquals("Spor Günü sonuçları", news.get(0).title);
        assertEquals(2, news.get(0).image_array.size());
        assertNotNull(reply.getLastUpdate());

        assertEquals(7, ((List<CalendarEventExt>) api.getSchoolCalendarExt("1", "en", null).mData).size());
        // The since value is now minus 2 × 86 400 000 ms, which is 48 hours, formatted as local
        // time; only the two events changed since then come back, against seven from the extended
        // call.
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        assertEquals(2, ((List<?>) api.getSchoolCalendar("1", "en", since, false).mData).size());

        // The third argument filters by class: the assembly video appears for "1" and not for "2".
        assertTrue(titles(api.getSchoolVideos("1", "en", "1", null)).contains("Year 3 class assembly"));
        assertFalse(titles(api.getSchoolVideos("1", "en", "2", null)).contains("Year 3 class assembly"));

        List<GalleryAlbum> albums = (List<GalleryAlbum>) api.getSchoolGallery("1", "1", "en").mData;
        int subAlbums = 0;
        for (GalleryAlbum album : albums) {
            // Counts only albums marked as subfolders whose parent id is 402; exactly two must
            // match.
            subAlbums += album.is_subfolder && album.getParentId() == 402 ? 1 : 0;
        }
        assertEquals(2, subAlbums);

        List<Directory> folders = (List<Directory>) api.getFiles("1", "1", "en").mData;
        assertEquals(4, folders.size());
        // One temp file serves as the target for both downloads; on success mData is that same
        // File.
        File pdf = File.createTempFile("term-dates", ".pdf");
        assertEquals(pdf, api.downloadFile(folders.get(0).files.get(0).file, pdf).mData);
        // Reading as ISO-8859-1 maps each byte to one character, so the "%PDF-" header check works
        // whatever binary data follows.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        // A path the server lacks makes downloadFile report failure.
        assertFalse(api.downloadFile(api.getResourceUrl("documents/none.pdf"), pdf).getStatus());
    }

    @Test
    public void accountContactsConsentMessagesGroupsLinksShopAbsenceAndUpload() throws Exception {
        SchoolContacts contacts = (SchoolContacts) api.getSchoolContacts("1").mData;
        assertEquals(3, contacts.school_contacts.size());
        assertEquals(2, contacts.school_locations.size());

        List<MyChild> children = (List<MyChild>) api.getMyChild(1, 1).mData;
        assertEquals(2, children.size());
        assertNotNull(children.get(0).date_of_birth);
        // Consent for child 1 is accepted and for child 3 refused; the consent list then shows the
        // first child's status as granted.
        assertTrue(api.confirmConsent(1, 1, 601, 1, "granted", "en").getStatus());
        assertFalse(api.confirmConsent(1, 1, 601, 3, "granted", "en").getStatus());
        ConsentItem trip = ((List<ConsentItem>) api.consentItems(1, 1, "en").mData).get(0);
        assertEquals("granted", trip.consent_children.get(0).status);

        List<PushMessageExt> messages = (List<PushMessageExt>) api.getPushMessagesExt("1", "1", "en", false).mData;
        assertEquals(12, messages.size());

        // After setting groups 2 and 3, every group's membership flag must be true exactly for
        // those ids; an unknown group id makes the update fail.
        assertTrue(api.updatePushGroups("3", "1", Arrays.asList("2", "3")).getStatus());
        for (PushGroups group : (List<PushGroups>) api.getPushGroups("1", "3", true).mData) {
            assertEquals(group.group_id.equals("2") || group.group_id.equals("3"), group.group_member);
        }
        assertFalse(api.updatePushGroups("3", "1", Arrays.asList("99")).getStatus());

        assertEquals(2, ((List<Link>) api.getUsefulLinks("1", "fragment_type_childcare").mData).size());
        ArrayList<Product> products = (ArrayList<Product>) api.listProducts("1", "1").mData;
        // toPlainString keeps the scale, so a price parsed as 12.5 would fail against "12.50".
        assertEquals("12.50", products.get(0).getVariants()[0].getPrice().toPlainString());

        // A valid request returns data and a message naming the child; blank fields and an end
        // date before the start date are refused.
        Reply absence = api.requestAbsence("1", "Oliver", "Jones", "3 Oak", "3", "01/03/2026", "03/03/2026", "Ill", "1");
        assertTrue(absence.getStatus() && absence.mData != null);
        assertTrue(absence.mJson.optString("message").contains("Oliver Jones"));
        assertFalse(api.requestAbsence("1", "Oliver", "Jones", "", "", "05/03/2026", "03/03/2026", "Ill", "1").getStatus());

        // Upload permission is checked first; the uploaded four-byte clip must then appear in
        // class 1's video list.
        assertEquals(Boolean.TRUE, api.uploadCheck(1).mData);
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 1, 2, 3});
        assertTrue(api.post_video("Our class video", 1, 1, video).getStatus());
        assertTrue(titles(api.getSchoolVideos("1", "en", "1", null)).contains("Our class video"));

        // User 5 is updated, loses a school (leaving one), and is removed, after which signing in
        // with that account fails.
        User user = (User) api.updateInfo("5", "Helen", "Smith", "helen@example.com", "0123").mData;
        assertEquals("Smith", user.surname);
        assertEquals(1, ((User) api.removeSchool("5", "3").mData).schools.length);
        assertTrue(api.removeAccount(1, 5).getStatus());
        assertFalse(api.login("1", null, "helen@example.com", null, "Gov2024a", false, null).getStatus());
    }
}
