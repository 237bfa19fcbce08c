/*
 * Gson-mapped holder for the color strings in a JSON "colors" array.
 */
package app.api;

public final class ColorPalette {
    @com.google.gson.annotations.SerializedName("colors")
    private String[] colors;

    public final String[] getColors() {
        return this.colors;
    }
}
