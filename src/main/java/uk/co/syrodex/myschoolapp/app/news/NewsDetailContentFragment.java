/*
 * Renders one news item, which onCreate reads from the fragment arguments. onCreateView builds a
 * picture pager from images(), then fills in the date, title and story. It also sets up three link
 * views and a share button, each shown only when its URL is present. images() merges the item's
 * video, picture list and main image into one list. The video goes first unless a picture already
 * carries the same video URL. When the fragment has no parent, onResume reports screen 28 to
 * MainActivity.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;

/**
 * One news item (argument "news"): its pictures and video in a pager, date, title, story, its
 * links and sharing. Shown alone as fragment 28 (a message or push) and as the pages of
 * NewsDetailFragment.
 */
public class NewsDetailContentFragment extends FragmentExt3 {

    public static final String ARG_NEWS = "news";

    private News mNews;

    public static NewsDetailContentFragment newInstance(Bundle args) {
        NewsDetailContentFragment fragment = new NewsDetailContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mNews stays null and onCreateView returns the bare layout without
        // filling it.
        if (getArguments() != null) {
            mNews = getArguments().getParcelable(ARG_NEWS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_news_detail_content, container, false);
        if (mNews == null) {
            return root;
        }
        List<NewsImage> images = images(mNews);
        ViewPager pager = root.findViewById(R.id.news_detail_images);
        NewsImageAdapter adapter = new NewsImageAdapter(getChildFragmentManager());
        adapter.setImages(images);
        pager.setAdapter(adapter);
        // An empty list hides the pager rather than showing a blank page.
        pager.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);

        ((TextView) root.findViewById(R.id.news_detail_date)).setText(
                TextUtils.isEmpty(mNews.time) ? mNews.date : mNews.date + " " + mNews.time);
        ((TextView) root.findViewById(R.id.news_detail_title)).setText(mNews.title);
        TextView story = root.findViewById(R.id.news_detail_story);
        // The HTML story is used when present, and the plain story is the fallback. The movement
        // method set next makes the links inside either one tappable.
        story.setText(!TextUtils.isEmpty(mNews.story_html)
                ? Html.fromHtml(mNews.story_html, Html.FROM_HTML_MODE_COMPACT) : mNews.story);
        story.setMovementMethod(LinkMovementMethod.getInstance());

        link(root, R.id.news_detail_web, translation.getWebLink(), mNews.webpage_link);
        link(root, R.id.news_detail_event, translation.getEventLink(), mNews.event_link);
        // The PDF label is headline_pdf when it is set, else the translated default. The URL comes
        // from headline_pdf_file through the API, and an empty file name leaves it null, so the
        // view is hidden.
        link(root, R.id.news_detail_pdf, TextUtils.isEmpty(mNews.headline_pdf) ? translation.getPdfLink() : mNews.headline_pdf,
                TextUtils.isEmpty(mNews.headline_pdf_file) ? null : getApi(getContext()).getResourceUrl(mNews.headline_pdf_file));

        View share = root.findViewById(R.id.news_detail_share);
        share.setVisibility(TextUtils.isEmpty(mNews.share_url) ? View.GONE : View.VISIBLE);
        share.setOnClickListener(v -> share());
        return root;
    }

    /**
     * The item's video first (its thumbnail as the picture), then its pictures; an item without
     * pictures shows its main image.
     */
    static List<NewsImage> images(News news) {
        List<NewsImage> images = new ArrayList<>();
        boolean videoInPictures = false;
        if (news.image_array != null) {
            for (NewsImage image : news.image_array) {
                // For example, if any picture in image_array has a video equal to video_url, the
                // flag turns true and the video is not added a second time.
                videoInPictures |= !TextUtils.isEmpty(image.video) && image.video.equals(news.video_url);
            }
        }
        if (!TextUtils.isEmpty(news.video_url) && !videoInPictures) {
            NewsImage video = new NewsImage();
            // When there is no thumbnail, the item's main image stands in as the video's picture.
            video.image = TextUtils.isEmpty(news.video_thumbnail) ? news.image : news.video_thumbnail;
            video.video = news.video_url;
            video.video_id = news.video_id;
            images.add(video);
        }
        // The main image is added only when image_array is null or empty. For example, with
        // video_url set and two pictures that lack it, the list is the video entry, then picture
        // 1, then picture 2. With no video and no pictures but an image, the list holds one entry.
        if (news.image_array != null && !news.image_array.isEmpty()) {
            images.addAll(news.image_array);
        } else if (!TextUtils.isEmpty(news.image)) {
            NewsImage image = new NewsImage();
            image.image = news.image;
            images.add(image);
        }
        return images;
    }

    private void link(View root, int id, String text, String url) {
        TextView view = root.findViewById(id);
        view.setText(text);
        // An empty URL hides the view. The listener is still attached, but a hidden view receives
        // no clicks.
        view.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        view.setOnClickListener(v -> ShareUtils.shareWebsite(getContext(), url));
    }

    /**
     * Sends the title as the subject, and the title plus share_url on a new line as the text,
     * through a chooser. It is reached from the share button, which stays hidden when share_url is
     * empty.
     */
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mNews.title);
        send.putExtra(Intent.EXTRA_TEXT, mNews.title + "\n" + mNews.share_url);
        startActivity(Intent.createChooser(send, getString(R.string.news_share)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // As a page of NewsDetailFragment the pager's screen stays the current one.
        if (getParentFragment() == null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateUI(28);
        }
    }
}
