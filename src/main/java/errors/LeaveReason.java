/*
 * Lists two leave reasons: a single user, or an inactive host.
 */
package errors;

public enum LeaveReason {
    SINGLE_USER,
    HOST_INACTIVE
}
