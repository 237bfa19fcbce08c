/*
 * Package-private interface for anything that supplies one int value.
 */
package text.util;

interface ValueHolder {
    int getValue();
}
