/*
 * Wraps a raw service reply string and decodes it with Gson on demand into a class the caller
 * chooses. getServiceResponse(Class) parses leniently and returns null when the string is null or
 * holds no JSON value. It rejects trailing content after a non-null value and casts the result
 * through the boxed form of a primitive class.
 */
package app.model;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

public class JsonResponse {


    public String serviceResponse;

    // Parses serviceResponse as JSON into the given type, the way Gson's fromJson does.
    public <T> T getServiceResponse(Class<T> clazz) {

        Gson gson = new Gson();

        Object response = null;
        if (serviceResponse != null) {
            StringReader stringReader = new StringReader(serviceResponse);
            JsonReader reader = new JsonReader(stringReader);
            // Matches this reader's leniency to a fresh Gson reader and records that setting, then
            // forces lenient parsing; the finally block puts the recorded setting back.
            reader.setLenient(gson.newJsonReader(stringReader).isLenient());
            boolean previous = reader.isLenient();
            reader.setLenient(true);
            // Stays true until peek succeeds. An EOFException from peek therefore means the input
            // has no value at all, such as whitespace only, and the method returns null; the same
            // exception during the adapter read means a truncated value.
            boolean fail = true;
            try {
                reader.peek();
                fail = false;
                response = gson.getAdapter(TypeToken.get(clazz)).read(reader);
            } catch (EOFException e) {
                /*
                 * We return null for empty documents instead of throwing.
                 */
                if (!fail) {
                    throw new JsonSyntaxException(e);
                }
                /* fail is true and eof is true, therefore Exception is ignored.*/
            } catch (IllegalStateException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonSyntaxException(e);
            } catch (AssertionError e) {
                throw new AssertionError("AssertionError (GSON 2.8.5): " + e.getMessage(), e);
            } finally {
                reader.setLenient(previous); // Restore
            }
            // This check is skipped when the value read is null, so text after a literal null
            // passes; otherwise input such as {} {} fails here.
            if (response != null) {
                try {
                    if (reader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonIOException("JSON document was not fully consumed.");
                    }
                } catch (MalformedJsonException e) {
                    throw new JsonSyntaxException(e);
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            }
        }
        if (clazz == null) {
            throw new NullPointerException();
        }
        // Maps a primitive class to its box, for example int.class to Integer.class. Class.cast on
        // int.class would reject the boxed Integer that the adapter returns.
        Class<T> wrapper = Primitives.wrap(clazz);
        return (wrapper == null ? clazz : wrapper).cast(response);

    }

    public String getServiceResponse() {
        return serviceResponse;
    }

    public void setServiceResponse(String serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    @Override
    public String toString() {
        return serviceResponse;
    }
}
