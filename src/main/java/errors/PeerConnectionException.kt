/*
 * Peer connection error whose message names the type and always ends with "cause=null".
 */
package errors

class PeerConnectionException(
    val errorType: Int,
    details: String? = null
) : Exception("Peer connection error ${RoomErrorNames.nameOf(errorType)}: $details, cause=null", null)
