// Stand-in for ObjectBox's @Entity (io.objectbox.annotation): its native core is served for
// x86-64 only. Marks a class whose objects are kept in a Box.
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
}
