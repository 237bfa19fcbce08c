/*
 * Hands the given video codec type unchanged to the supplied setter's setDebugCodec call.
 */
package net.evvotec.anymeeting.janus.features.settings

import media.DebugCodecSetter
import net.evvotec.anymeeting.janus.data.model.meeting.VideoCodecType

suspend fun observeDebugSettings(
    type: VideoCodecType,
    list: DebugCodecSetter
) {
    list.setDebugCodec(type)
}
