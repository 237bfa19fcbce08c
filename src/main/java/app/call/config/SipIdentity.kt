/*
 * Groups the SIP URI with two SIP user names, one of them for screen sharing.
 */
package app.call.config

class SipIdentity(
    val sipUserName: String,
    val sipUserNameScreenShare: String,
    val sipUri: String,
) {

}
