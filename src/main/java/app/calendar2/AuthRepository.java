/*
 * Declares a user-info source offering a cached value and a suspending fetch by user id.
 */
package app.calendar2;

import kotlin.coroutines.Continuation;

import user.info.UserInfo;

public interface AuthRepository {
    UserInfo getCachedUserInfo();

    Object getUserInfo(String userId, Continuation<? super UserInfo> continuation);
}
