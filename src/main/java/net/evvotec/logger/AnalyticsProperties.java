/*
 * Holds two String keys, EMAIL and IS_INTERNAL_USER, with a private constructor and a single
 * INSTANCE.
 */
package net.evvotec.logger;

public final class AnalyticsProperties {

    public static final AnalyticsProperties INSTANCE = new AnalyticsProperties();

    public static final String EMAIL = "Email";
    public static final String IS_INTERNAL_USER = "isIntermediaUser";

    private AnalyticsProperties() {}
}
