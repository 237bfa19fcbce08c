package app.api;

public final class ColorPalette {
    /**
     * Filled from the "colors" field. It stays null if the field is never set.
     */
    @h4.b_2("colors")
    private String[] colors;

    public final String[] getColors() {
        return this.colors;
    }
}
