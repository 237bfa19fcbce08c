/*
 * Seven named colors, each holding a pair of hex strings whose second shade is darker than the
 * first.
 */
package app.ui.helpers

enum class ColorPalette(var values: Array<String>) {
    PINK(arrayOf("#FF8986", "#FF6362")),
    ORANGE_DARK(arrayOf("#F36F00", "#CF4501")),
    YELLOW(arrayOf("#FFC400", "#F2A200")),
    GREEN(arrayOf("#83C708", "#4D9F00")),
    TEAL(arrayOf("#00C5C5", "#009393")),
    PURPLE(arrayOf("#8F8FE2", "#6F5FC4")),
    BLUE(arrayOf("#84D4FF", "#00A4FF"))
}
