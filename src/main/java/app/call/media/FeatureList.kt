/*
 * Serializable set of per-feature states; each feature is DISABLED unless the input says
 * otherwise.
 */
package app.call.media

import kotlinx.serialization.Serializable

@Serializable
class FeatureList(
    val recording: FeatureState? = FeatureState.DISABLED,
    val notes: FeatureState? = FeatureState.DISABLED,
    val denoise: FeatureState? = FeatureState.DISABLED,
)
