/*
 * Provides Dependencies instances keyed by class; @Keep preserves the getter through shrinking.
 */
package net.evvotec.anymeeting.common.di;

import androidx.annotation.Keep;

import java.util.Map;

public interface HasDependencies {
    @Keep
    Map<Class<? extends Dependencies>, Dependencies> getDependencies();
}
