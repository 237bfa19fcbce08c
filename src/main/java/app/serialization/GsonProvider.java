/*
 * Supplies a value through get(), which configures a fresh GsonBuilder on each call and returns
 * the result of its a() call.
 */
package app.serialization;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.util.Objects;

import o5.a_2;
import app.util.reflect.ClassBridge;

public final class GsonProvider implements a_2 {
    private final ClassBridge settingsSource;

    public GsonProvider(ClassBridge classBridge) {
        this.settingsSource = classBridge;
    }

    @Override
    public final Object get() {
        // Fails fast when no settings source was supplied.
        Objects.requireNonNull(this.settingsSource);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.b();
        // UPPER_CAMEL_CASE writes JSON keys with a capitalised first letter, so a field named
        // meetingId maps to the key MeetingId.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        gsonBuilder.d();
        return gsonBuilder.a();
    }
}
