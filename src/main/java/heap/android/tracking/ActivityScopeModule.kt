/*
 * Factory methods, each returning a new object, that chain into a REST service generator: gson
 * feeds gsonConverterFactory, which feeds retrofitBuilder, which together with an OkHttpClient
 * feeds restApiServiceGenerator.
 */
package heap.android.tracking

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The meeting component's REST module: the Gson, converter factory, Retrofit builder and service
 * generator its providers in app/di3 build the meeting REST clients from, made as the app's
 * RestApiModule makes them.
 */
class ActivityScopeModule {
    fun gson(): Gson = GsonBuilder().apply {
        serializeNulls()
        // UPPER_CAMEL_CASE maps a field such as meetingId to the JSON key MeetingId.
        setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
        // Lets NaN and infinite values be written instead of throwing IllegalArgumentException.
        serializeSpecialFloatingPointValues()
    }.create()

    fun gsonConverterFactory(gson: Gson): GsonConverterFactory = GsonConverterFactory.create(gson)

    fun retrofitBuilder(converterFactory: Converter.Factory): Retrofit.Builder =
        Retrofit.Builder()
            .addConverterFactory(converterFactory)
            .validateEagerly(false)

    fun restApiServiceGenerator(retrofitBuilder: Retrofit.Builder, okHttpClient: OkHttpClient): RestApiServiceGenerator =
        RestApiServiceGenerator(retrofitBuilder, okHttpClient)
}
