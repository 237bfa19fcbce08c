/*
 * Per-peer annotation event count; inbound picks RX label, else TX.
 */
package analytics

data class StatsAnnotation(val inbound:Boolean, val eventsCount:Long, override val peerId:String):MediaStat{
    val annotationLabel get()=if (inbound) "Annotation RX" else "Annotation TX"
}
