/*
 * Supplies a Retrofit converter factory by taking a Gson instance from its provider on each get
 * and handing it to the module's gsonConverterFactory method.
 */
package app.di3

import com.google.gson.Gson
import heap.android.tracking.ActivityScopeModule
import javax.inject.Provider as a_2
import retrofit2.Converter

class GsonConverterFactoryProvider(private val module: ActivityScopeModule, private val gsonProvider: a_2<Gson>) : a_2<Converter.Factory> {

	override fun get(): Converter.Factory {
		val gson = gsonProvider.get()
		return module.gsonConverterFactory(gson)
	}
}
