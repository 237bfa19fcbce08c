/*
 * Talking state with optional start and end times; the no-argument constructor means silent with
 * no times.
 */
package attendee

data class TalkingInfo(
    val isTalking: Boolean,
    val talkingStartTime: Long?,
    val talkingEndTime: Long?
) {

    constructor(): this(
        isTalking = false,
        talkingStartTime = null,
        talkingEndTime = null
    )

}
