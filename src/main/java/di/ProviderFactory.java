/*
 * One provider class serves three bindings, chosen by providerId. Id 0 yields a new
 * ConferenceServiceConnectionObserver, id 1 a configured Gson instance, and any other id the
 * JoinDependencies from a holder. The source must match the id: a ContextHolder for 0 and 1, a
 * JoinDependenciesHolder otherwise. A mismatch makes the cast throw ClassCastException.
 */
package di;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.util.Objects;

import net.evvotec.anymeeting.join.api.JoinDependencies;
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver;

import javax.inject.Provider;

public final class ProviderFactory implements Provider {
    public final int providerId;
    private final Object source;

    @Override
    public final Object get() {
        switch (this.providerId) {
            case 0:
                // Only checks that the holder is non-null. The observer is built without it.
                Objects.requireNonNull(((ContextHolder) this.source));
                return new ConferenceServiceConnectionObserver();
            case 1:
                Objects.requireNonNull(((ContextHolder) this.source));
                // Gson writes null fields and names fields in upper camel case, so a field
                // userName becomes UserName. It also writes NaN and infinities instead of
                // rejecting them.
                GsonBuilder builder = new GsonBuilder();
                builder.serializeNulls();
                builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
                builder.serializeSpecialFloatingPointValues();
                return builder.create();
            default:
                // Every id other than 0 and 1 lands here, so a ContextHolder source with such an
                // id fails this cast.
                JoinDependencies dependencies = ((JoinDependenciesHolder) this.source).getDependencies();
                Objects.requireNonNull(dependencies, "Cannot return null from a non-@Nullable @Provides method");
                return dependencies;
        }
    }

    public ProviderFactory(Object source, int providerId) {
        this.providerId = providerId;
        this.source = source;
    }
}
