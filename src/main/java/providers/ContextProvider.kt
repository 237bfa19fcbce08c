/*
 * Returns the context held by the module on every get call.
 */
package providers

import android.content.Context
import javax.inject.Provider

class ContextProvider(
    private val module: ContextModule
) : Provider<Context> {
    override fun get(): Context = module.context
}
