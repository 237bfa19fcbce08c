/*
 * Defines three string constants naming token types and a refresh-token hint value.
 */
package net.evvotec.anymeeting.common.data.model.auth;

public final class ConstantsKt {
    public static final String TOKEN_TYPE_FIREBIRD = "scope.firebird";
    public static final String TOKEN_TYPE_HINT_REFRESH = "refresh_token";
    public static final String TOKEN_TYPE_STS = "scope.sts";
}
