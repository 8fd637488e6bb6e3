/*
 * Converts Date values to and from JSON strings in the pattern yyyy-MM-dd HH:mm:ss. It uses the UK
 * locale and the device's default time zone, and writes JSON null for a null Date.
 */
package uk.co.syrodex.myschoolapp.app.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gson adapter for dates sent by the server as "yyyy-MM-dd HH:mm:ss". Null, empty or unreadable
 * text gives a null Date.
 */
public class yyyy_MM_dd_HH_mm_ss_DateJsonAdapter extends TypeAdapter<Date> {

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so each read and each write
     * builds its own formatter.
     */
    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(format().format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // parse reads from the start of the text and ignores trailing characters. It is
            // lenient by default, so an out-of-range field such as month 13 rolls over into the
            // next year instead of failing.
            return format().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
