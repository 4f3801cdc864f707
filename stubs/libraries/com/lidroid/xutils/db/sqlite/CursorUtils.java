// Stand-in for xUtils 2 (com.lidroid.xutils): turns query rows into entities.
package com.lidroid.xutils.db.sqlite;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row's @Foreign fields are loaded as the referenced entity, its @Finder fields as the first
 * (or, for a List, all) rows of the other table matching its valueColumn. Within one find
 * sequence each row (class and id) becomes one object, so entities that refer to each other end.
 */
public class CursorUtils {
	private static final ThreadLocal<Long> cacheSequence = new ThreadLocal<Long>();
	private static final ThreadLocal<Map<String, Object>> cache = new ThreadLocal<Map<String, Object>>();

	public static class FindCacheSequence {
		private static long seq = 0;

		/** A new sequence number, for one find and what it loads with it. */
		public static synchronized long getSeq() {
			return ++seq;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getEntity(DbUtils db, Cursor cursor, Class<T> entityType, long findCacheSequence)
			throws DbException {
		if (cache.get() == null || cacheSequence.get() != findCacheSequence) {
			cacheSequence.set(findCacheSequence);
			cache.set(new HashMap<String, Object>());
		}
		Table table = Table.get(db, entityType);
		String key = null;
		int idIndex = cursor.getColumnIndex(table.id.name);
		if (idIndex >= 0) {
			key = entityType.getName() + ":" + cursor.getString(idIndex);
			Object cached = cache.get().get(key);
			if (cached != null) {
				return (T) cached;
			}
		}
		try {
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			if (key != null) {
				cache.get().put(key, entity);
			}
			Map<Table.Col, String> foreignValues = new HashMap<Table.Col, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				Table.Col col = table.column(cursor.getColumnName(i));
				if (col == null) {
					continue;
				}
				if (col.foreign != null) {
					if (!cursor.isNull(i)) {
						foreignValues.put(col, cursor.getString(i));
					}
				} else {
					col.setValue(entity, cursor, i);
				}
			}
			for (Map.Entry<Table.Col, String> entry : foreignValues.entrySet()) {
				Table.Col col = entry.getKey();
				List<Object> found = find(db, Selector.from(col.target).where(col.foreign, "=", entry.getValue()).limit(1),
						findCacheSequence);
				col.field.set(entity, found.isEmpty() ? null : found.get(0));
			}
			for (Table.Col col : table.finders) {
				Object value = table.column(col.finder.valueColumn()).getDbValue(entity);
				Selector selector = Selector.from(col.target).where(col.finder.targetColumn(), "=", value);
				if (col.isList()) {
					col.field.set(entity, find(db, selector, findCacheSequence));
				} else {
					List<Object> found = find(db, selector.limit(1), findCacheSequence);
					col.field.set(entity, found.isEmpty() ? null : found.get(0));
				}
			}
			return entity;
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** All entities the selector finds. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> find(DbUtils db, Selector selector, long findCacheSequence) throws DbException {
		List<T> result = new ArrayList<T>();
		Cursor cursor = db.execQuery(selector);
		try {
			while (cursor.moveToNext()) {
				result.add((T) getEntity(db, cursor, selector.getEntityType(), findCacheSequence));
			}
		} finally {
			IOUtils.closeQuietly(cursor);
		}
		return result;
	}
}
