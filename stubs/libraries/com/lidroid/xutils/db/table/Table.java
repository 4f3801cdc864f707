// Stand-in for xUtils 2 (com.lidroid.xutils): how an entity class maps to its table.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table name from @Table (else the class name with '_' for '.'). Stored are the @Id field and
 * every other instance field of the class and its superclasses of a storable type (String, int,
 * long, float, double, boolean, Date) or with @Foreign, unless static, final, transient or
 * @Transient; the column is @Column's name, else the field name. @Finder fields are loaded, not
 * stored.
 */
public class Table {
	private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();
	private static final List<Class<?>> STORABLE = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
			long.class, Long.class, float.class, Float.class, double.class, Double.class, boolean.class, Boolean.class,
			Date.class);

	public final String tableName;
	public Col id;
	/** the stored columns, the id first */
	public final List<Col> columns = new ArrayList<Col>();
	public final List<Col> finders = new ArrayList<Col>();

	/** The mapping depends on the class alone; db is not used. */
	public static Table get(DbUtils db, Class<?> entityType) {
		Table table = TABLES.get(entityType);
		if (table == null) {
			table = new Table(entityType);
			TABLES.put(entityType, table);
		}
		return table;
	}

	private Table(Class<?> entityType) {
		com.lidroid.xutils.db.annotation.Table annotation = entityType
				.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
		tableName = annotation != null ? annotation.name() : entityType.getName().replace('.', '_');
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)
						|| field.isAnnotationPresent(Transient.class)) {
					continue;
				}
				field.setAccessible(true);
				Col col = new Col(field);
				if (field.isAnnotationPresent(Id.class)) {
					id = col;
					columns.add(0, col);
				} else if (col.finder != null) {
					finders.add(col);
				} else if (col.foreign != null || STORABLE.contains(field.getType())) {
					columns.add(col);
				}
			}
		}
	}

	/** The stored column of that name, or null. */
	public Col column(String name) {
		for (Col col : columns) {
			if (col.name.equals(name)) {
				return col;
			}
		}
		return null;
	}

	public static class Col {
		public final Field field;
		public final String name;
		/** @Foreign: the column of the referenced entity */
		public final String foreign;
		public final Finder finder;
		/** the entity type a @Foreign or @Finder field refers to */
		public final Class<?> target;

		Col(Field field) {
			this.field = field;
			Id id = field.getAnnotation(Id.class);
			Column column = field.getAnnotation(Column.class);
			Foreign foreignAnnotation = field.getAnnotation(Foreign.class);
			finder = field.getAnnotation(Finder.class);
			foreign = foreignAnnotation != null ? foreignAnnotation.foreign() : null;
			if (id != null && id.column().length() > 0) {
				name = id.column();
			} else if (column != null) {
				name = column.column();
			} else if (foreignAnnotation != null) {
				name = foreignAnnotation.column();
			} else {
				name = field.getName();
			}
			if (finder != null && List.class.isAssignableFrom(field.getType())) {
				target = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
			} else {
				target = field.getType();
			}
		}

		public boolean isList() {
			return List.class.isAssignableFrom(field.getType());
		}

		/** An int or long key is given by SQLite on insert. */
		public boolean isAutoIncrement() {
			Class<?> type = field.getType();
			return type == int.class || type == Integer.class || type == long.class || type == Long.class;
		}

		public String sqlType() {
			if (foreign != null) {
				return Table.get(null, target).column(foreign).sqlType();
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				return "TEXT";
			} else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
				return "REAL";
			}
			return "INTEGER";
		}

		/**
		 * The value as stored: a @Foreign field gives the referenced entity's column value,
		 * boolean 1 or 0, Date its milliseconds.
		 */
		public Object getDbValue(Object entity) throws IllegalAccessException {
			Object value = field.get(entity);
			if (value != null && foreign != null) {
				return Table.get(null, value.getClass()).column(foreign).getDbValue(value);
			}
			return toDbValue(value);
		}

		/** Sets the field from a cursor column; a NULL leaves a primitive field as it is. */
		public void setValue(Object entity, Cursor cursor, int index) throws IllegalAccessException {
			Class<?> type = field.getType();
			if (cursor.isNull(index)) {
				if (!type.isPrimitive()) {
					field.set(entity, null);
				}
			} else if (type == String.class) {
				field.set(entity, cursor.getString(index));
			} else if (type == int.class || type == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else if (type == float.class || type == Float.class) {
				field.set(entity, cursor.getFloat(index));
			} else if (type == double.class || type == Double.class) {
				field.set(entity, cursor.getDouble(index));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(entity, cursor.getInt(index) == 1);
			} else if (type == Date.class) {
				field.set(entity, new Date(cursor.getLong(index)));
			}
		}
	}

	/** boolean to 1 or 0, Date to its milliseconds; other values as they are. */
	public static Object toDbValue(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		} else if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		return value;
	}
}
