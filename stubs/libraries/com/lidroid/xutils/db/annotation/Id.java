// Stand-in for xUtils 2 (com.lidroid.xutils): marks the key field; an int or long key is autoincrement.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	/** column name; the field name when empty */
	String column() default "";
}
