/*
 * Wraps every type Gson resolves with an adapter that writes values unchanged. When reading, it
 * first parses the JSON into a tree. If that tree is an object whose "data" member is itself an
 * object, it binds that inner object instead. The next adapter for the type does the actual
 * binding, so model classes never see the envelope.
 */
package com.talralin.revotrack.rest.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        // getDelegateAdapter skips this factory and returns the next adapter for the type, so the
        // wrapper never resolves to itself and recurses.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        // nullSafe writes a null value as JSON null and reads JSON null as null without calling
        // read or write.
        return new TypeAdapter<T>() {

            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {
                // The whole value is read into a tree first, so the envelope check can inspect
                // keys before anything is bound.
                JsonElement value = elementAdapter.read(in);

                // Unwrap the payload when the response nests it in a "data" object.
                if (value.isJsonObject()) {
                    JsonObject object = value.getAsJsonObject();
                    if (object.has("data")) {
                        JsonElement elem = object.get("data");

                        // Only an object is unwrapped: {"data":{"token":"t"}} binds {"token":"t"},
                        // while {"data":[1,2]} or a JSON-null data keeps the outer object.
                        if (elem != null && elem.isJsonObject()){
                            value = object.get("data");

                        }
                    }
                }

                // An array or other non-object top-level value reaches the delegate unchanged.
                return delegate.fromJsonTree(value);
            }
        }.nullSafe();

    }

}
