/*
 * Supplier whose target is set once after construction; get throws IllegalStateException until
 * then.
 */
package app.cynenex;

public final class DelegatingSupplier implements ObjectSupplier {
  private ObjectSupplier delegate;

  @Override
  public final Object get() {
    if (delegate == null) {
      throw new IllegalStateException();
    }
    return delegate.get();
  }

  /**
   * A second assignment throws, and a supplier that is not a DelegatingSupplier fails the cast.
   */
  public static void setDelegate(ObjectSupplier supplier, ObjectSupplier delegate) {
    DelegatingSupplier self = (DelegatingSupplier) supplier;
    if (self.delegate != null) {
      throw new IllegalStateException();
    }
    self.delegate = delegate;
  }
}
