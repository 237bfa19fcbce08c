/*
 * Parses byte arrays into protobuf messages of one type, using the parser that p returns for a
 * prototype; a caught x is rethrown wrapped with the message "Invalid protobuf".
 */
package heap.android.tracking;

import com.heapanalytics.__shaded__.com.google.protobuf.GeneratedMessageLite;
import com.heapanalytics.__shaded__.com.google.protobuf.n0_2;
import com.heapanalytics.__shaded__.com.google.protobuf.v0_2;

import events.HeapException;

public final class ProtoParser <T extends n0_2> {
  private v0_2<T> parser;

  public ProtoParser(T prototype) {
    // The prototype must be a GeneratedMessageLite, or this cast throws.
    parser = ((GeneratedMessageLite) prototype).p();
  }

  public T parseMessage(byte[] body) throws HeapException {
    try {
      return parser.a(body);
    } catch (com.heapanalytics.__shaded__.com.google.protobuf.x ex) {
      throw new HeapException("Invalid protobuf", ex);
    }
  }
}
