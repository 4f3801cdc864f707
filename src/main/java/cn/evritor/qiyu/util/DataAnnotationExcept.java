/*
 * Marker annotation for fields; without @Retention it is invisible at runtime.
 */
package cn.evritor.qiyu.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface DataAnnotationExcept {
}
