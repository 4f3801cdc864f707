// Stand-in for xUtils 2 (com.lidroid.xutils): an annotation-driven store of entities in SQLite.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tables are created when an entity class is first used. An int or long id is given by SQLite on
 * insert. Failures of any operation come as DbException. With transactions allowed, each
 * operation (a list save as a whole) runs in one transaction.
 */
public class DbUtils {
	private final SQLiteDatabase database;
	private final Set<String> createdTables = new HashSet<String>();
	private boolean allowTransaction = false;
	private boolean debug = false;

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private interface Work {
		Object run() throws Exception;
	}

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens (or creates) dbDir/dbName. When an existing database has another version, the listener
	 * is told; then the new version is recorded.
	 */
	public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
			DbUpgradeListener dbUpgradeListener) {
		File dir = new File(dbDir);
		dir.mkdirs();
		DbUtils db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0 && dbUpgradeListener != null) {
				dbUpgradeListener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** With debug on, each statement is logged. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	// ---------------------------------------------------------------- saves

	/** Inserts the entity; an int or long id is left to SQLite and not written back. */
	public void save(final Object entity) throws DbException {
		run(new Work() {
			@Override
			public Object run() throws Exception {
				insert(entity, false, false);
				return null;
			}
		});
	}

	/** Inserts the entity and writes the id SQLite gave back into its id field. */
	public boolean saveBindingId(final Object entity) throws DbException {
		return (Boolean) run(new Work() {
			@Override
			public Object run() throws Exception {
				return insert(entity, false, true) != -1;
			}
		});
	}

	/** saveBindingId for each entity of one class; a null list saves nothing. */
	public void saveBindingIdInAllCommon(List<?> entities) throws DbException {
		saveAll(entities, false);
	}

	/** saveBindingId for each entity, of any classes; a null list saves nothing. */
	public void saveBindingIdInAllDiff(List<?> entities) throws DbException {
		saveAll(entities, false);
	}

	/**
	 * Updates the row of the entity's id when there is one; else inserts the entity (with its id
	 * when set, i.e. not null and not 0) and writes the id back.
	 */
	public void saveOrUpdate(final Object entity) throws DbException {
		run(new Work() {
			@Override
			public Object run() throws Exception {
				saveOrUpdateOne(entity);
				return null;
			}
		});
	}

	/** saveOrUpdate for each entity of one class; a null list saves nothing. */
	public void saveOrUpdateAllCommon(List<?> entities) throws DbException {
		saveAll(entities, true);
	}

	/** saveOrUpdate for each entity, of any classes; a null list saves nothing. */
	public void saveOrUpdateAllDiff(List<?> entities) throws DbException {
		saveAll(entities, true);
	}

	private void saveAll(final List<?> entities, final boolean orUpdate) throws DbException {
		if (entities == null) {
			return;
		}
		run(new Work() {
			@Override
			public Object run() throws Exception {
				for (Object entity : entities) {
					if (orUpdate) {
						saveOrUpdateOne(entity);
					} else {
						insert(entity, false, true);
					}
				}
				return null;
			}
		});
	}

	private void saveOrUpdateOne(Object entity) throws Exception {
		Table table = tableOf(entity.getClass());
		Object id = table.id.getDbValue(entity);
		boolean hasId = id != null && !(table.id.isAutoIncrement() && ((Number) id).longValue() == 0);
		if (hasId && count(table, table.id.name + " = ?", Arrays.asList(id)) > 0) {
			update(entity, table.id.name + " = ?", Arrays.asList(id), new String[0]);
		} else {
			insert(entity, hasId, true);
		}
	}

	/** Returns the new row id. */
	private long insert(Object entity, boolean withId, boolean bindId) throws Exception {
		Table table = tableOf(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Table.Col col : table.columns) {
			if (col == table.id && col.isAutoIncrement() && !withId) {
				continue;
			}
			names.append(names.length() > 0 ? ", " : "").append('"').append(col.name).append('"');
			marks.append(marks.length() > 0 ? ", " : "").append('?');
			args.add(col.getDbValue(entity));
		}
		String sql = "INSERT INTO \"" + table.tableName + "\" (" + names + ") VALUES (" + marks + ")";
		SQLiteStatement statement = compile(sql, args);
		try {
			long rowId = statement.executeInsert();
			if (bindId && rowId != -1 && table.id.isAutoIncrement()) {
				Class<?> type = table.id.field.getType();
				if (type == int.class || type == Integer.class) {
					table.id.field.set(entity, (int) rowId);
				} else {
					table.id.field.set(entity, rowId);
				}
			}
			return rowId;
		} finally {
			statement.close();
		}
	}

	// ---------------------------------------------------------------- updates

	/** Writes the given columns (all but the id when none are given) to the entity's row. */
	public void update(final Object entity, final String... updateColumnNames) throws DbException {
		run(new Work() {
			@Override
			public Object run() throws Exception {
				Table table = tableOf(entity.getClass());
				update(entity, table.id.name + " = ?", Arrays.asList(table.id.getDbValue(entity)), updateColumnNames);
				return null;
			}
		});
	}

	/** Writes the given columns (all but the id when none are given) to the rows matching where. */
	public void update(final Object entity, final WhereBuilder whereBuilder, final String... updateColumnNames)
			throws DbException {
		run(new Work() {
			@Override
			public Object run() throws Exception {
				update(entity, whereSql(whereBuilder), whereArgs(whereBuilder), updateColumnNames);
				return null;
			}
		});
	}

	private void update(Object entity, String where, List<Object> whereArgs, String[] columnNames) throws Exception {
		Table table = tableOf(entity.getClass());
		List<Table.Col> cols = new ArrayList<Table.Col>();
		if (columnNames == null || columnNames.length == 0) {
			cols.addAll(table.columns);
			cols.remove(table.id);
		} else {
			for (String name : columnNames) {
				Table.Col col = table.column(name);
				if (col == null) {
					throw new IllegalArgumentException("no column " + name + " in " + table.tableName);
				}
				cols.add(col);
			}
		}
		StringBuilder sql = new StringBuilder("UPDATE \"").append(table.tableName).append("\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < cols.size(); i++) {
			sql.append(i > 0 ? ", " : "").append('"').append(cols.get(i).name).append("\" = ?");
			args.add(cols.get(i).getDbValue(entity));
		}
		if (where.length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		args.addAll(whereArgs);
		executeUpdateDelete(sql.toString(), args);
	}

	// ---------------------------------------------------------------- deletes

	/** Deletes the entity's row (by its id). */
	public void delete(final Object entity) throws DbException {
		run(new Work() {
			@Override
			public Object run() throws Exception {
				Table table = tableOf(entity.getClass());
				delete(table, table.id.name + " = ?", Arrays.asList(table.id.getDbValue(entity)));
				return null;
			}
		});
	}

	/** Deletes the rows matching where (all rows when it has no condition). */
	public void delete(final Class<?> entityType, final WhereBuilder whereBuilder) throws DbException {
		run(new Work() {
			@Override
			public Object run() throws Exception {
				delete(tableOf(entityType), whereSql(whereBuilder), whereArgs(whereBuilder));
				return null;
			}
		});
	}

	public void deleteAll(final Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	public void deleteById(final Class<?> entityType, final Object idValue) throws DbException {
		run(new Work() {
			@Override
			public Object run() throws Exception {
				Table table = tableOf(entityType);
				delete(table, table.id.name + " = ?", Arrays.asList(Table.toDbValue(idValue)));
				return null;
			}
		});
	}

	private void delete(Table table, String where, List<Object> args) throws Exception {
		executeUpdateDelete("DELETE FROM \"" + table.tableName + "\"" + (where.length() > 0 ? " WHERE " + where : ""), args);
	}

	// ---------------------------------------------------------------- finds

	/** The entities the selector finds, an empty list when none. */
	public <T> List<T> findAll(final Selector selector) throws DbException {
		@SuppressWarnings("unchecked")
		List<T> result = (List<T>) run(new Work() {
			@Override
			public Object run() throws Exception {
				return CursorUtils.find(DbUtils.this, selector, CursorUtils.FindCacheSequence.getSeq());
			}
		});
		return result;
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The first entity the selector finds (its limit set to 1), or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> found = findAll(selector.limit(1));
		return found.isEmpty() ? null : found.get(0);
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		return findFirst(Selector.from(entityType).where(Table.get(this, entityType).id.name, "=", idValue));
	}

	/** The count of rows matching the selector's conditions. */
	public long count(final Selector selector) throws DbException {
		return (Long) run(new Work() {
			@Override
			public Object run() throws Exception {
				WhereBuilder where = selector.getWhereBuilder();
				return count(tableOf(selector.getEntityType()), whereSql(where), whereArgs(where));
			}
		});
	}

	private long count(Table table, String where, List<Object> args) {
		Cursor cursor = query("SELECT COUNT(*) FROM \"" + table.tableName + "\"" + (where.length() > 0 ? " WHERE " + where : ""), args);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			IOUtils.closeQuietly(cursor);
		}
	}

	/** Runs the selector's query (creating the table when missing); the caller closes the cursor. */
	public Cursor execQuery(final Selector selector) throws DbException {
		return (Cursor) run(new Work() {
			@Override
			public Object run() throws Exception {
				tableOf(selector.getEntityType());
				return query(selector.toSql(), selector.getArgs());
			}
		});
	}

	// ---------------------------------------------------------------- plain SQL and tables

	/** Runs the SQL as given; the caller closes the cursor. */
	public Cursor execQuery(final String sql) throws DbException {
		return (Cursor) run(new Work() {
			@Override
			public Object run() throws Exception {
				return query(sql, new ArrayList<Object>());
			}
		});
	}

	/** Runs the SQL as given. */
	public void execNonQuery(final String sql) throws DbException {
		run(new Work() {
			@Override
			public Object run() throws Exception {
				log(sql);
				database.execSQL(sql);
				synchronized (createdTables) {
					createdTables.clear();
				}
				return null;
			}
		});
	}

	public boolean tableIsExist(final Class<?> entityType) throws DbException {
		return (Boolean) run(new Work() {
			@Override
			public Object run() throws Exception {
				Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
						Arrays.<Object>asList(Table.get(DbUtils.this, entityType).tableName));
				try {
					return cursor.moveToFirst() && cursor.getLong(0) > 0;
				} finally {
					IOUtils.closeQuietly(cursor);
				}
			}
		});
	}

	/** The entity class's table, created first when missing. */
	private Table tableOf(Class<?> entityType) {
		Table table = Table.get(this, entityType);
		synchronized (createdTables) {
			if (!createdTables.contains(table.tableName)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.tableName).append("\" (");
				for (int i = 0; i < table.columns.size(); i++) {
					Table.Col col = table.columns.get(i);
					sql.append(i > 0 ? ", " : "").append('"').append(col.name).append("\" ").append(col.sqlType());
					if (col == table.id) {
						sql.append(col.isAutoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
					}
				}
				sql.append(')');
				log(sql.toString());
				database.execSQL(sql.toString());
				createdTables.add(table.tableName);
			}
		}
		return table;
	}

	// ---------------------------------------------------------------- statements

	private Object run(Work work) throws DbException {
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			Object result = work.run();
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
			return result;
		} catch (DbException e) {
			throw e;
		} catch (Throwable e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	private static String whereSql(WhereBuilder where) {
		return where != null ? where.toSql() : "";
	}

	private static List<Object> whereArgs(WhereBuilder where) {
		return where != null ? where.getArgs() : new ArrayList<Object>();
	}

	private Cursor query(String sql, List<Object> args) {
		log(sql + " " + args);
		String[] values = new String[args.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(args.get(i));
		}
		return database.rawQuery(sql, values);
	}

	private void executeUpdateDelete(String sql, List<Object> args) {
		SQLiteStatement statement = compile(sql, args);
		try {
			statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	private SQLiteStatement compile(String sql, List<Object> args) {
		log(sql + " " + args);
		SQLiteStatement statement = database.compileStatement(sql);
		for (int i = 0; i < args.size(); i++) {
			Object value = args.get(i);
			if (value == null) {
				statement.bindNull(i + 1);
			} else if (value instanceof Float || value instanceof Double) {
				statement.bindDouble(i + 1, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				statement.bindLong(i + 1, ((Number) value).longValue());
			} else {
				statement.bindString(i + 1, value.toString());
			}
		}
		return statement;
	}

	private void log(String sql) {
		if (debug) {
			LogUtils.d(sql);
		}
	}
}
