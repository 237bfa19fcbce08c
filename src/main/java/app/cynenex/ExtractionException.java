/*
 * IOException subtype built from a message only, with no cause.
 */
package app.cynenex;

import java.io.IOException;

public final class ExtractionException extends IOException {
  public ExtractionException(String message) {
    super(message);
  }
}
