/*
 * Wraps a provider of a nullable ProfileInteractor so that get() returns it non-null, throwing
 * NullPointerException when the wrapped provider yields null.
 */
package app.di2

import app.util.reflect.ClassBridge
import calendar.interactors.ProfileInteractor
import javax.inject.Provider

class LoginInteractorProvider(
    private val module: ClassBridge,
    private val interactorProvider: Provider<ProfileInteractor?>
) :
    Provider<ProfileInteractor?> {
    public override fun get(): ProfileInteractor {
        val result = interactorProvider.get()
        return result!!
    }
}
