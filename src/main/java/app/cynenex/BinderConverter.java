/*
 * Turns a raw IBinder into an interface object, as ConnectedTask does.
 */
package app.cynenex;

import android.os.IBinder;

public interface BinderConverter {

    Object asInterface(IBinder binder);
}
