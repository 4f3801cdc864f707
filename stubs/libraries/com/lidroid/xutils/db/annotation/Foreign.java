// Stand-in for xUtils 2 (com.lidroid.xutils): an entity field stored as the referenced entity's
// column value (e.g. its id) in a column of this table, and loaded back as that entity.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
	/** column of this table */
	String column();

	/** column of the referenced entity's table */
	String foreign();
}
