/*
 * Decodes a chat message translation entry from JSON into one of several
 * ChatMessageTranslationParams kinds. The kind is chosen by a string key, and its fields come from
 * a nested params object. Decoding is one-way: an unknown, incomplete or malformed entry yields
 * null instead of an error, and encoding throws.
 */
package net.evvotec.anymeeting.janus.data.model.chat

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import params.ChatMessageTranslationParams
import params.PrivateChatDisabled
import params.PrivateChatEnabled
import params.UserLockedMeeting
import params.UserMutedAllUsers
import params.UserMutedUser
import params.UserUnlockedMeeting

/**
 * Typed as nullable, so an entry that cannot be recognized decodes to null.
 */
object ChatMessageTranslationParamsSerializer : KSerializer<ChatMessageTranslationParams?> {
    /**
     * Declares a required key string and an optional params object, but deserialize reads the JSON
     * tree directly and does not use these element indices.
     */
    override val descriptor = buildClassSerialDescriptor("ChatMessageTranslationParams") {
        element<String>("key")
        element<JsonObject>("params", isOptional = true)
    }

    /**
     * Always throws, so this serializer can only be used for reading.
     */
    override fun serialize(encoder: Encoder, value: ChatMessageTranslationParams?) {
        throw UnsupportedOperationException("Serialization is not supported")
    }

    override fun deserialize(decoder: Decoder): ChatMessageTranslationParams? {
        // Only JSON input is handled; any other decoder gets null before anything is read.
        if (decoder !is JsonDecoder) return null
        return try {
            val jsonObject = decoder.decodeJsonElement().jsonObject
            // A missing key returns null; a key that is not a JSON primitive throws, and the catch
            // below turns that into null too.
            val key = jsonObject["key"]?.jsonPrimitive?.content ?: return null
            // params may be absent; every branch then returns null, because each one needs at
            // least one name from it.
            val params = jsonObject["params"]?.jsonObject

            // Each known key maps to one params type: the lock and unlock keys read
            // hostDisplayName, while the private-chat keys read hostName, and unknown keys give
            // null.
            when (key) {
                "user-muted-user" -> {
                    // Both names are required; if either is missing, the whole entry decodes to
                    // null.
                    val requesterAttendeeName = params?.get("requesterAttendeeName")?.jsonPrimitive?.content
                    val updatedAttendeeName = params?.get("updatedAttendeeName")?.jsonPrimitive?.content
                    if (requesterAttendeeName == null || updatedAttendeeName == null) return null
                    // Example: requester "A" with updatedAttendeeName "everyone" gives
                    // UserMutedAllUsers("A") instead of a per-user mute.
                    if (updatedAttendeeName == "everyone") {
                        UserMutedAllUsers(requesterAttendeeName)
                    } else {
                        UserMutedUser(requesterAttendeeName, updatedAttendeeName)
                    }
                }
                "enable-private-chat" -> PrivateChatEnabled(
                    params?.get("hostName")?.jsonPrimitive?.content ?: return null
                )
                "user-unlock-meeting" -> UserUnlockedMeeting(
                    params?.get("hostDisplayName")?.jsonPrimitive?.content ?: return null
                )
                "user-lock-meeting" -> UserLockedMeeting(
                    params?.get("hostDisplayName")?.jsonPrimitive?.content ?: return null
                )
                "disable-private-chat" -> PrivateChatDisabled(
                    params?.get("hostName")?.jsonPrimitive?.content ?: return null
                )
                else -> null
            }
        } catch (e: Exception) {
            // Shape errors, such as a root or params value that is not an object, end up here and
            // become null.
            null
        }
    }
}
