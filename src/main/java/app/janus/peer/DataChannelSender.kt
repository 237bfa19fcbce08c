/*
 * Sends an annotation message over the data channel as the UTF-8 bytes of its toString text.
 */
package app.janus.peer

import annotation2.AnnotationMessage
import rtc.media.DataChannelWrapper

internal class DataChannelSender(private val dataChannel: DataChannelWrapper) {
   suspend operator fun invoke(message: AnnotationMessage) {
      val bytes = message.toString().toByteArray(Charsets.UTF_8)
      dataChannel.send(bytes)
   }
}
