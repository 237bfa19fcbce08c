/*
 * Produces a Retrofit.Builder by taking a converter factory from its provider and passing it to
 * the module's retrofitBuilder method, keeping no result between calls.
 */
package app.di3

import heap.android.tracking.ActivityScopeModule
import javax.inject.Provider as a_2
import retrofit2.Converter
import retrofit2.Retrofit

class RetrofitBuilderProvider(private val module: ActivityScopeModule, private val converterFactoryProvider: a_2<Converter.Factory>) : a_2<Retrofit.Builder> {

	override fun get(): Retrofit.Builder {
		val converterFactory = converterFactoryProvider.get()
		return module.retrofitBuilder(converterFactory)
	}
}
