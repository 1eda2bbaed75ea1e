/*
 * Checks that the Integer adapter from DefaultingAdapter.Factory, with -1 as its default, turns a
 * non-number value into -1 and still consumes it. The reader then stands at the next name, so the
 * rest of the object reads in order.
 */
package json.util;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.Moshi;

import org.junit.Test;

import okio.Buffer;

public class DefaultingAdapterTest {

    @Test
    public void aBadValueGivesTheDefaultAndTheReaderMovesPastIt() throws Exception {
        Moshi moshi = new Moshi.Builder().add(DefaultingAdapter.Factory.create(Integer.class, -1)).build();
        JsonAdapter<Integer> adapter = moshi.adapter(Integer.class);
        JsonReader reader = JsonReader.of(new Buffer().writeUtf8("{\"plays\":\"many\",\"title\":\"A\",\"count\":3}"));
        reader.beginObject();
        assertEquals("plays", reader.nextName());
        // "many" is not an Integer, so the default comes back. The nextName call below succeeds
        // only because the bad string was read past.
        assertEquals(Integer.valueOf(-1), adapter.fromJson(reader));
        assertEquals("title", reader.nextName());
        assertEquals("A", reader.nextString());
        assertEquals("count", reader.nextName());
        assertEquals(Integer.valueOf(3), adapter.fromJson(reader));
    }
}
