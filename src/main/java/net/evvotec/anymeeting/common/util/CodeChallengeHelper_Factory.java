/*
 * Provides CodeChallengeHelper objects for dependency injection. create returns one shared
 * factory, built lazily by the holder class, while get and newInstance build a fresh helper on
 * every call.
 */
package net.evvotec.anymeeting.common.util;

import javax.inject.Provider;

public final class CodeChallengeHelper_Factory implements Provider<CodeChallengeHelper> {

    private static final class InstanceHolder {
        private static final CodeChallengeHelper_Factory INSTANCE = new CodeChallengeHelper_Factory();
    }

    @Override
    public CodeChallengeHelper get() {
        return newInstance();
    }

    public static CodeChallengeHelper_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static CodeChallengeHelper newInstance() {
        return new CodeChallengeHelper();
    }
}
