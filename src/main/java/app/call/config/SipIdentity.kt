package app.call.config

/**
 * Holds two SIP user names, one for the screen share, plus the SIP URI.
 */
class SipIdentity(
    private val sipUserName: String,
    private val sipUserNameScreenShare: String,
    private val sipUri: String,
) {

    fun getSipUri() = sipUri

    fun getSipUserName() = sipUserName

    fun getSipUserNameScreenShare() = sipUserNameScreenShare

}
