package net.evvotec.anymeeting.common.data.auth;

import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken;

/**
 * Supplies an ApplicationToken for a given string, either refreshed or force-refreshed.
 */
public interface ITokenProvider {
    ApplicationToken forceRefreshedApiToken(String str);

    ApplicationToken getRefreshedApiToken(String str);
}
