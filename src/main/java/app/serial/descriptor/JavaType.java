/*
 * Describes a serializable type: its serial name, kind, nullability, inline flag and annotations.
 * It also gives per-element names, descriptors, annotations and optional flags, each looked up by
 * index.
 */
package app.serial.descriptor;

import java.lang.annotation.Annotation;
import java.util.List;

public interface JavaType {
    String getSerialName();

    List<Annotation> getElementAnnotations(int index);

    JavaType getElementDescriptor(int index);

    int getElementIndex(String name);

    String getElementName(int index);

    int getElementsCount();

    SerialKind getKind();

    boolean isElementOptional(int index);

    boolean isNullable();

    List<Annotation> getAnnotations();

    boolean isInline();
}
