// Stand-in for xUtils 2 (com.lidroid.xutils): a field (an entity or a List of them) not stored, but
// loaded with the rows of the other table whose targetColumn equals this entity's valueColumn.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Finder {
	/** column of this entity */
	String valueColumn();

	/** column of the other table */
	String targetColumn();
}
