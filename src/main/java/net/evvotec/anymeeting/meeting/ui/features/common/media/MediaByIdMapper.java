/*
 * Turns a list of MediaOption values into a new ArrayList ordered by the id list supplied at
 * construction. The result can be shorter than the input or contain repeats.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import function.Function;

import option.MediaOption;

// For each id, in order, picks the first visible option with that id.
public final class MediaByIdMapper<I, O> implements Function {
    final List ids;

    public MediaByIdMapper(List list) {
        this.ids = list;
    }

    @Override
    public final Object apply(Object object) {
        List list = (List)object;
        List idList = this.ids;
        Collection result = new ArrayList();
        Iterator iterator = idList.iterator();
        while (iterator.hasNext()) {
            // Ids are read through Number, so Integer or Long elements both work, and intValue
            // truncates larger values.
            int id = ((Number)iterator.next()).intValue();
            Object found = null;
            // The option list is rescanned for every id, so the cost grows with ids times options.
            Iterator iterator2 = list.iterator();
            while (iterator2.hasNext()) {
                Object candidate = iterator2.next();
                MediaOption option = (MediaOption)candidate;
                if (option.getId() == id && option.isVisible()) {
                    found = candidate;
                    break;
                }
            }
            // Example: ids [3, 1, 3] over options [id 1 visible, id 3 hidden, id 3 visible] give
            // [third option, first option, third option again]. An id with no visible match adds
            // nothing.
            if ((MediaOption)found == null) continue;
            result.add(found);
        }
        return result;
    }
}
