package accounts;

import app.auth.Result;
import app.coroutines.Continuation;
import app.types.Unit;

/**
 * Login and session operations. Object-returning methods with a Continuation are suspending calls
 * that may return a suspension marker instead of the result.
 */
public interface AuthService {
    Object loginWithCredentials(
            String email,
            String password,
            Continuation<? super app.auth.Token> continuation
    );

    Object login(String email, Continuation<? super app.auth.Token> continuation);

    Object isSessionValid(String email, Continuation<? super Result<Boolean>> continuation);

    Object refreshSession(String email, Continuation continuation);

    Object getUserInfo(String email, Continuation<? super app.auth.UserInfo> continuation);

    /**
     * Takes no continuation, unlike the other remote operations.
     */
    Object signOut(String email);

    Object saveToken(app.auth.Token token, Continuation<? super Unit> continuation);

    void clearSession();

    String getCurrentEmail();

    void logout();

    String getCurrentName();

    app.auth.UserInfo getCachedUserInfo();
}
