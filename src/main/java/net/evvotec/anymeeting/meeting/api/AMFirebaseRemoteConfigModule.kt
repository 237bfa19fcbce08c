/*
 * Reads two XML remote-config default resources and merges them into key-value pairs; where a key
 * appears in both, the unite resource's value wins because its map is added second.
 */
package net.evvotec.anymeeting.meeting.api

import android.content.Context
import androidx.annotation.Keep
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import net.serverdata.newmeeting.R

@Keep
class AMFirebaseRemoteConfigModule {

    fun provideUniteRemoteConfigDefaults(context: Context): Set<Pair<String, String>> {
        val resourceId = R.xml.remote_config_defaults
        val uniteResourceId = R.xml.remote_config_defaults_unite
        val defaults = DefaultsXmlParser.getDefaultsFromXml(context, resourceId)
        val uniteDefaults = DefaultsXmlParser.getDefaultsFromXml(context, uniteResourceId)
        return (defaults + uniteDefaults).entries.map {
            it.key to it.value
        }.toSet()
    }
}
