package net.evvotec.anymeeting.janus.features.media.video.config

/**
 * Increases the slow link count by 1, capping it at 4.
 */
internal class SlowLinkCountStep : (Int?) -> Int {
    /**
     * A null count starts at 0, so null gives 1; counts of 4 or more give 4.
     */
    override fun invoke(count: Int?): Int =
        minOf((count ?: 0) + 1, 4)

    companion object {
        val instance = SlowLinkCountStep()
    }
}
