/*
 * Builds a RestApiServiceGenerator on demand. Each get takes a Retrofit builder and an OkHttp
 * client from their providers and hands both to the module's restApiServiceGenerator method. This
 * class keeps no instance of its own between calls.
 */
package app.di3

import heap.android.tracking.ActivityScopeModule
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator
import javax.inject.Provider as a_2
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RestApiServiceGeneratorProvider(private val module: ActivityScopeModule, private val retrofitBuilderProvider: a_2<Retrofit.Builder>, private val okHttpClientProvider: a_2<OkHttpClient>) : a_2<RestApiServiceGenerator> {

	override fun get(): RestApiServiceGenerator {
		val retrofitBuilder = retrofitBuilderProvider.get()
		val okHttpClient = okHttpClientProvider.get()
		return module.restApiServiceGenerator(retrofitBuilder, okHttpClient)
	}
}
