package app.model.session

data class UpdateInfo(
    @com.google.gson.annotations.SerializedName("updateAvailable") val updateAvailable: Boolean,
    @com.google.gson.annotations.SerializedName("type") private val type: String?
) {
    /**
     * Any type other than exactly "mandatory", including null, counts as optional.
     */
    fun isMandatory(): Boolean = type == "mandatory"
}
