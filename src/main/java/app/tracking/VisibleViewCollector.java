/*
 * Lists the root views of all windows attached in this process that are currently shown, ordered
 * by elevation. It reaches them by reflection, through the singleton from
 * android.view.WindowManagerGlobal.getInstance and its private mViews field, and turns every
 * reflection failure into UnsupportedOperationException.
 */
package app.tracking;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class VisibleViewCollector {
    public static List<View> getVisibleViews() {
        try {
            Method method = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance");
            Object object = method.invoke(null);
            // getDeclaredField searches only the runtime class of the singleton, and setAccessible
            // lifts the private access check.
            Field declaredField = object.getClass().getDeclaredField("mViews");
            declaredField.setAccessible(true);
            ArrayList rootViews = (ArrayList) declaredField.get(object);
            if (rootViews == null) {
                throw new UnsupportedOperationException("Retrieved null roots for screenshot capture.");
            }
            ArrayList arrayList = new ArrayList();
            Iterator it = rootViews.iterator();
            while (it.hasNext()) {
                View view = (View) it.next();
                // isShown is true only when the view and all its ancestors are visible and it is
                // attached to a window.
                if (view.isShown()) {
                    arrayList.add(view);
                }
            }
            View[] viewArr = (View[]) arrayList.toArray(new View[0]);
            // Sorts by ascending Z, so the lowest window comes first; the object sort is stable,
            // so roots with equal Z keep their order from mViews.
            Arrays.sort(viewArr, new Comparator() {
                @Override // java.util.Comparator
                public final int compare(Object lhs, Object rhs) {
                    View left = (View) lhs;
                    View right = (View) rhs;
                    return Float.compare(left.getZ(), right.getZ());
                }
            });
            // The returned list is fixed-size and backed by the sorted array.
            return Arrays.asList(viewArr);
        } catch (ClassNotFoundException | NoSuchFieldException | NoSuchMethodException e) {
            throw new UnsupportedOperationException("Failed to retrieve view roots from window manager", e);
        } catch (IllegalAccessException e2) {
            throw new UnsupportedOperationException("Failed to retrieve view roots from window manager", e2);
        } catch (InvocationTargetException e3) {
            throw new UnsupportedOperationException("Failed to retrieve view roots from window manager", e3);
        } catch (SecurityException e4) {
            throw new UnsupportedOperationException("Failed to retrieve view roots from window manager", e4);
        }
    }
}
