/*
 * A chained node carrying names, items, an IntRange and a value; next() returns the following
 * node.
 */
package text.util;

import java.util.List;

import ranges.IntRange;

public interface TokenNode {
    List<String> getNames();

    ItemCollection getItems();

    IntRange getRange();

    String getValue();

    TokenNode next();
}
