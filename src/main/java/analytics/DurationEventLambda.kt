/*
 * Callback that stores the owner's elapsed seconds since startTime as "duration".
 */
package analytics

internal class DurationEventLambda(owner:JanusEventHandler):(MutableMap<String,Any?>)->Unit{
    private val owner=owner
    override fun invoke(data:MutableMap<String,Any?>){
        data["duration"]=owner.elapsedSeconds(owner.startTime)
    }

}
