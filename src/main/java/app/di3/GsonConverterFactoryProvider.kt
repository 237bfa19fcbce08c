package app.di3

import com.google.gson.Gson
import heap.android.tracking.ActivityScopeModule
import o5.a_2
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Supplies a GsonConverterFactory built by the module from the Gson that gsonProvider returns on
 * each get().
 */
class GsonConverterFactoryProvider(private val module: ActivityScopeModule, private val gsonProvider: a_2<Gson>) : a_2<GsonConverterFactory> {

	override fun get(): GsonConverterFactory {
		val gson = gsonProvider.get()
		return module.gsonConverterFactory(gson)
	}
}
