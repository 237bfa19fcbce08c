/*
 * Runtime annotation on a type that names a ReaderWriter class. with() defaults to the
 * ReaderWriter interface itself.
 */
package json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface WithAdapter {
    Class<? extends ReaderWriter> with() default ReaderWriter.class;
}
