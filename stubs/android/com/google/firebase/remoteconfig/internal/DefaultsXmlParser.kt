// Stand-in for Firebase Remote Config (not served): reads a defaults XML resource of the form
// <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>.
package com.google.firebase.remoteconfig.internal

import android.content.Context
import org.xmlpull.v1.XmlPullParser

object DefaultsXmlParser {

    @JvmStatic
    fun getDefaultsFromXml(context: Context, resourceId: Int): Map<String, String> {
        val defaults = LinkedHashMap<String, String>()
        val parser = context.resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text
                    "value" -> value = parser.text
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") {
                        // A missing value is stored as empty; Firebase skips the entry.
                        if (key != null) defaults[key] = value ?: ""
                        key = null
                        value = null
                    }
                    tag = null
                }
            }
            // Parse errors propagate; Firebase logs them.
            event = parser.next()
        }
        return defaults
    }
}
