package app.res;

/**
 * The ids are kept in ascending numeric order, so insert new ones in place.
 */
public final class ResourceIds {

    // Styleable attribute ids: two framework attributes followed by app attributes.
    public static final int[] ATTRIBUTE_IDS = new int[] {
            16843071,
            16843072,
            2130968754,
            2130968755,
            2130968756,
            2130968758,
            2130968759,
            2130968760,
            2130968902,
            2130968903,
            2130968905,
            2130968906,
            2130968908,
    };
}
