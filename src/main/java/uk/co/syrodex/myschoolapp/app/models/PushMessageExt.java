/*
 * Represents a push message whose optional integer ids point at a calendar event, news item,
 * document, consent or video. It also carries text, target, links and a creation time. Gson
 * handles the @Expose fields, and created_at has its own adapter. read and id carry no @Expose.
 * The class crosses Android components as a Parcelable, and getters and setters wrap most fields.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

import java.util.Date;

import uk.co.syrodex.myschoolapp.app.util.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;

public class PushMessageExt implements Parcelable {

    /**
     * Defaults to false and travels as the last byte of the parcel.
     */
    public boolean read = false; // do not expose this to the server

    public Long id;

    @Expose
    public Integer calendar_event_id;

    @Expose
    public Integer news_item_id;

    @Expose
    public Integer document_id;

    @Expose
    public Integer consent_id;

    @Expose
    public Integer video_id;

    @Expose
    public String video_url;

    @Expose
    public String hyperlink;

    @Expose
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    public Date created_at;

    @Expose
    public String text;

    @Expose
    public String target;

    public PushMessageExt() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order. Each nullable number is preceded by a flag byte: 0 means
     * null and no value follows, anything else means the value comes next. For example, a null id
     * with calendar_event_id 7 reads byte 0, then byte 1, then the int 7.
     */
    protected PushMessageExt(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        if (in.readByte() == 0) {
            calendar_event_id = null;
        } else {
            calendar_event_id = in.readInt();
        }
        if (in.readByte() == 0) {
            news_item_id = null;
        } else {
            news_item_id = in.readInt();
        }
        if (in.readByte() == 0) {
            document_id = null;
        } else {
            document_id = in.readInt();
        }
        if (in.readByte() == 0) {
            consent_id = null;
        } else {
            consent_id = in.readInt();
        }
        if (in.readByte() == 0) {
            video_id = null;
        } else {
            video_id = in.readInt();
        }
        // created_at is not in the parcel, so it is null in any instance rebuilt here.
        video_url = in.readString();
        hyperlink = in.readString();
        text = in.readString();
        target = in.readString();
        read = in.readByte() != 0;
    }

    /**
     * A presence byte goes ahead of each nullable number so that null and zero stay distinct, and
     * read goes last. Any field added must be written and read at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (calendar_event_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(calendar_event_id);
        }
        if (news_item_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(news_item_id);
        }
        if (document_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(document_id);
        }
        if (consent_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(consent_id);
        }
        if (video_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_id);
        }
        dest.writeString(video_url);
        dest.writeString(hyperlink);
        dest.writeString(text);
        dest.writeString(target);
        dest.writeByte((byte) (read ? 1 : 0));
    }

    public static final Parcelable.Creator<PushMessageExt> CREATOR = new Parcelable.Creator<PushMessageExt>() {
        @Override
        public PushMessageExt createFromParcel(Parcel in) {
            return new PushMessageExt(in);
        }

        @Override
        public PushMessageExt[] newArray(int size) {
            return new PushMessageExt[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field except hyperlink.
        return "PushMessageExt{" +
                "id=" + id +
                ", calendar_event_id=" + calendar_event_id +
                ", news_item_id=" + news_item_id +
                ", document_id=" + document_id +
                ", consent_id=" + consent_id +
                ", video_id=" + video_id +
                ", video_url='" + video_url + '\'' +
                ", created_at=" + created_at +
                ", text='" + text + '\'' +
                ", target='" + target + '\'' +
                ", read=" + read +
                '}';
    }

    public long getId() {
        return id;
    }

    /**
     * Boxes the long into id, so id is non-null afterwards.
     */
    public void setId(long id) {
        this.id = id;
    }

    public Integer getCalendar_event_id() {
        return calendar_event_id;
    }

    public void setCalendar_event_id(Integer calendar_event_id) {
        this.calendar_event_id = calendar_event_id;
    }

    public Integer getNews_item_id() {
        return news_item_id;
    }

    public void setNews_item_id(Integer news_item_id) {
        this.news_item_id = news_item_id;
    }

    public Integer getDocument_id() {
        return document_id;
    }

    public void setDocument_id(Integer document_id) {
        this.document_id = document_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Integer getVideo_id() {
        return video_id;
    }

    public void setVideo_id(Integer video_id) {
        this.video_id = video_id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }
}
