package app.emoji3

internal class ObserveEmojiFlagSetter(
    private val manager: EmojiManager,
) {
    suspend fun invoke(
        value: Boolean,
    ) {
        // The latest emitted flag replaces the stored value.
        manager.reactionsEnabled.value = value
    }
}
