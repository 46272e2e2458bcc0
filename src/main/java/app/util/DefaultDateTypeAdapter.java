/*
 * Gson type adapter that writes java.util.Date, java.sql.Date and Timestamp values as text in one
 * fixed format, and reads them back by trying a list of formats in turn. Each constructor fills
 * formats with a US-locale format first, then the same style in the default locale when that
 * locale differs, and on Java 9 or later the older US layout. Writing uses only the first entry,
 * while reading falls back through every entry and finally an ISO 8601 parse. Access to the shared
 * DateFormat objects is serialised on the list, because DateFormat is not thread-safe.
 */
package app.util;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.JavaVersion;
import com.google.gson.internal.PreJava9DateFormatProvider;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class DefaultDateTypeAdapter extends TypeAdapter<Object> {

    private static final String NAME = "DefaultDateTypeAdapter";

    /**
     * Restricted by checkDateType to exactly three classes; it decides which concrete type
     * readDate returns.
     */
    private final Class<? extends Date> dateType;
    private final List<DateFormat> formats = new ArrayList<>();

    @Override
    public void write(JsonWriter valueWriter, Object value) throws IOException {
        writeDate(valueWriter, (Date)value);
    }

    @Override
    public Object read(JsonReader valueReader) throws IOException {
        return readDate(valueReader);
    }

    DefaultDateTypeAdapter(Class<? extends Date> type) {
        dateType = checkDateType(type);
        // Entry 0 is always US-locale, so the written text does not change with the device
        // language.
        formats.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US));
        if(!Locale.getDefault().equals(Locale.US)) {
            formats.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
        }
        // Java 9 and later use different default locale data, so the older US layout is also
        // accepted when reading.
        if(JavaVersion.isJava9OrLater()) {
            formats.add(PreJava9DateFormatProvider.getUSDateTimeFormat(DateFormat.MEDIUM, DateFormat.MEDIUM));
        }
    }

    DefaultDateTypeAdapter(Class<? extends Date> type, int style) {
        dateType = checkDateType(type);
        formats.add(DateFormat.getDateInstance(style, Locale.US));
        if(!Locale.getDefault().equals(Locale.US)) {
            formats.add(DateFormat.getDateInstance(style));
        }
        if(JavaVersion.isJava9OrLater()) {
            formats.add(PreJava9DateFormatProvider.getUSDateFormat(style));
        }
    }

    public DefaultDateTypeAdapter(Class<? extends Date> type, int dateStyle, int timeStyle) {
        dateType = checkDateType(type);
        formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US));
        if(!Locale.getDefault().equals(Locale.US)) {
            formats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
        }
        if(JavaVersion.isJava9OrLater()) {
            formats.add(PreJava9DateFormatProvider.getUSDateTimeFormat(dateStyle, timeStyle));
        }
    }

    /**
     * Pattern variant, holding at most two entries: the US locale and the default locale.
     */
    DefaultDateTypeAdapter(Class<? extends Date> type, String pattern) {
        dateType = checkDateType(type);
        formats.add(new SimpleDateFormat(pattern, Locale.US));
        if(!Locale.getDefault().equals(Locale.US)) {
            formats.add(new SimpleDateFormat(pattern));
        }
    }

    /**
     * Public shortcut that is fixed to java.util.Date.
     */
    public DefaultDateTypeAdapter(int dateStyle, int timeStyle) {
        this(Date.class, dateStyle, timeStyle);
    }

    /**
     * Accepts only these three exact classes; a subclass of any of them is rejected with
     * IllegalArgumentException.
     */
    private static Class<? extends Date> checkDateType(Class<? extends Date> type) {
        if(type == Date.class || type == java.sql.Date.class || type == Timestamp.class) {
            return type;
        }
        throw new IllegalArgumentException("Date type must be one of " + Date.class + ", " + Timestamp.class + ", or " + java.sql.Date.class + " but was " + type);
    }

    public void writeDate(JsonWriter writer, Date value) throws IOException {
        if(value == null) {
            writer.nullValue();
            return;
        }
        // Locks the list because the shared DateFormat instances keep mutable formatting and
        // parsing state.
        synchronized(formats) {
            DateFormat format = formats.get(0);
            writer.value(format.format(value));
        }
    }

    public Date readDate(JsonReader reader) throws IOException {
        if(reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        Date date = parseDate(reader.nextString());
        // The text is parsed as a plain Date first, then copied into the requested subtype using
        // its millisecond time.
        if(dateType == Date.class) {
            return date;
        }
        if(dateType == Timestamp.class) {
            return new Timestamp(date.getTime());
        }
        if(dateType == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        }
        // Not reached by an adapter built through the constructors, since checkDateType allows
        // only the three types handled above.
        throw new AssertionError();
    }

    private Date parseDate(String value) {
        synchronized(formats) {
            // Order matters: the first format that parses wins, so the US format takes precedence
            // over the local one for text both accept.
            for(DateFormat format: formats) {
                try {
                    return format.parse(value);
                }
                catch(ParseException ex) {
                    // continue with the next format pattern in the list
                }
            }
            // If no listed format matches, an ISO-style parse is the last attempt before
            // JsonSyntaxException.
            try {
                return ISO8601Utils.parse(value, new ParsePosition(0));
            }
            catch(ParseException e) {
                // A failure here is wrapped with the offending text as the message.
                throw new JsonSyntaxException(value, e);
            }
        }
    }

    @Override
    public String toString() {
        // Describes the writing format: its pattern when the first format is a SimpleDateFormat,
        // otherwise its class name.
        DateFormat format = formats.get(0);
        if(format instanceof SimpleDateFormat) {
            return NAME + "(" + ((SimpleDateFormat)format).toPattern() + ")";
        }
        return NAME + "(" + format.getClass().getSimpleName() + ")";
    }

}
