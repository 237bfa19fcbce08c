/*
 * Supplies an object on demand; DelegatingSupplier implements it by forwarding.
 */
package app.cynenex;

public interface ObjectSupplier {
    Object get();
}
