/*
 * Gson adapter base that turns java.util.Date values into JSON strings and back, using whatever
 * DateFormat the subclass returns from getDateFormat.
 */
package daldanor.integracao.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

abstract class AbstractDateTypeAdapter extends TypeAdapter<Date> {

    protected abstract DateFormat getDateFormat();

    @Override
    public final void write(JsonWriter out, Date value) throws IOException {
        // A null date writes nothing at all to the stream.
        if (value != null) {
           out.value(getDateFormat().format(value));
        }
    }

    @Override
    public final Date read(JsonReader in) throws IOException {
        if( in.peek() == JsonToken.NULL ){
            in.nextNull();
            return null;
        }
        String str = in.nextString();
        try {
            return getDateFormat().parse(str);
        } catch (ParseException e) {
            // Text that the format cannot parse is printed as a stack trace and read as null
            // rather than thrown.
            e.printStackTrace();
            return null;
        }
    }
}
