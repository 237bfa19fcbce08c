package app.model.session

data class UpdateInfo(
    @h4.b_2("updateAvailable") val updateAvailable: Boolean,
    @h4.b_2("type") private val type: String?
) {
    /**
     * Any type other than exactly "mandatory", including null, counts as optional.
     */
    fun isMandatory(): Boolean = type == "mandatory"
}
