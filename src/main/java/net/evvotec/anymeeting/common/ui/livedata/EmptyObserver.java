/*
 * Observer whose onChanged discards every value, for subscribing without reacting to the data.
 */
package net.evvotec.anymeeting.common.ui.livedata;

import androidx.lifecycle.Observer;

public final class EmptyObserver<T> implements Observer<T> {
    @Override
    public void onChanged(T t) {
    }
}
