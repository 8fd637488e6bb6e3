/*
 * Robolectric tests of the messages screen. From a signed-in MainActivity they read the push
 * messages from the API, mark one message as read in the local read-message table, open the list
 * and tap rows to see where each kind of message leads. The count held by the bottom menu fragment
 * is compared with the size of the server list less the read messages. Each tap is checked either
 * by the id of the fragment then in the main container or by the next started activity's intent.
 */
package uk.co.syrodex.myschoolapp.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static uk.co.syrodex.myschoolapp.app.consent.ConsentTest.screen;
import static uk.co.syrodex.myschoolapp.app.consent.ConsentTest.signedInMain;
import static uk.co.syrodex.myschoolapp.app.AppHost.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaren.uitoolkit2.FragmentExt;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.syrodex.myschoolapp.app.AppHost;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.menu.BottomMenuFragment;
import uk.co.syrodex.myschoolapp.app.menu.MenuItem;
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;
import uk.co.syrodex.myschoolapp.app.documents.PdfActivity;
import uk.co.syrodex.myschoolapp.app.ui.WebviewActivity;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The rows on screen are compared with this list by position, so its order must match the
     * adapter's.
     */
    private static List<PushMessageExt> serverMessages() {
        @SuppressWarnings("unchecked")
        List<PushMessageExt> list = (List<PushMessageExt>) MSAApplication.getInstance().getApi().getPushMessagesExt("1", "1", "en", false).mData;
        return list;
    }

    private static MSAStore store() {
        return MSA2Database.get(MSAApplication.getInstance()).msa2Store();
    }

    /**
     * Reads the current count value held by the bottom menu fragment.
     */
    private static int badge(MainActivity main) {
        return ((BottomMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_bottom_menu)).getCount().getValue();
    }

    /** Once Home has set the badge, the messages screen with one message read before, its rows laid out. */
    private static RecyclerView openMessages(MainActivity main, int readBefore) throws Exception {
        int all = serverMessages().size();
        // Waits until a count has been set, so the read-message table is reset only after that.
        waitFor(() -> badge(main) > 0);
        // Exactly one message, readBefore, is marked read, so the unread count becomes the list
        // size minus one.
        store().deleteAllReadMessages();
        store().insertReadMessage(new ReadMessage(readBefore));
        main.onMenuItemClicked(MenuItem.MESSAGES);
        // Waits until the adapter holds every server message, so positions line up with
        // serverMessages().
        waitFor(() -> screen(main) instanceof MessagesFragment && main.<RecyclerView>findViewById(R.id.messages_list).getAdapter().getItemCount() == all);
        RecyclerView list = main.findViewById(R.id.messages_list);
        // An 8000-pixel-high layout gives every row a view holder, so
        // findViewHolderForAdapterPosition also finds rows further down the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    /**
     * Clicks the row whose message id matches; an id not in the list clicks nothing.
     */
    private static void tap(RecyclerView list, long messageId) {
        MessagesAdapter adapter = (MessagesAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getMessageItem(i).id == messageId) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
    }

    @Test
    public void listShowsTheMessagesWithTheirReadStateAndTheUnreadCount() throws Exception {
        MainActivity main = signedInMain();
        RecyclerView list = openMessages(main, 708);
        List<PushMessageExt> expected = serverMessages();
        for (int i = 0; i < expected.size(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected.get(i).text, ((TextView) row.findViewById(R.id.message_text)).getText().toString());
            // Only message 708, read before, hides its unread marker, and it uses INVISIBLE rather
            // than GONE.
            assertEquals(expected.get(i).id == 708 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.message_unread).getVisibility());
        }
        waitFor(() -> badge(main) == expected.size() - 1);
        assertEquals("Messages", main.getTitle().toString());
    }

    @Test
    public void tappingAnUnreadNewsMessageMarksItReadAndOpensTheNewsItem() throws Exception {
        MainActivity main = signedInMain();
        RecyclerView list = openMessages(main, 708);
        int unread = serverMessages().size() - 1;
        // Before the tap, every message except 708 is unread.
        waitFor(() -> badge(main) == unread);

        tap(list, 701);
        // Message 701 leads to the fragment with id 28, whose "news" argument is news item 101.
        waitFor(() -> ((FragmentExt) screen(main)).getFragmentId() == 28);
        assertEquals(Long.valueOf(101), ((News) screen(main).getArguments().getParcelable("news")).id);
        assertNotNull(store().selectReadMessageById(701));
        // The tap stores 701 as read, so the count drops by one.
        waitFor(() -> badge(main) == unread - 1);
    }

    @Test
    public void aHyperlinkMessageOpensTheWebViewOnItsUrl() throws Exception {
        MainActivity main = signedInMain();
        // Here 701 is the message read before, and 708, the link message, is tapped.
        tap(openMessages(main, 701), 708);
        Intent web = AppHost.nextStartedActivity(5000);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://oakfield.example/menu", web.getStringExtra("webview_url"));
    }

    @Test
    public void consentCalendarAndDocumentMessagesOpenTheirItem() throws Exception {
        MainActivity main = signedInMain();
        // openMessages runs again before each tap to go back to the list from the item the
        // previous tap opened.
        tap(openMessages(main, 708), 706);
        // Message 706 leads to fragment 17 with consent 601, 702 leads to fragment 27 with
        // calendar event 203, and 704 starts PdfActivity titled with the trip letter.
        waitFor(() -> ((FragmentExt) screen(main)).getFragmentId() == 17);
        assertEquals(601, ((ConsentItem) screen(main).getArguments().getParcelable("bundle_consent")).consent_id);

        tap(openMessages(main, 708), 702);
        waitFor(() -> ((FragmentExt) screen(main)).getFragmentId() == 27);
        assertEquals(203, (int) ((CalendarEvent) screen(main).getArguments().getParcelable("calendar_event")).id);

        tap(openMessages(main, 708), 704);
        Intent pdf = AppHost.nextStartedActivity(10000);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Year 3 museum trip letter", pdf.getStringExtra("title"));
    }
}
