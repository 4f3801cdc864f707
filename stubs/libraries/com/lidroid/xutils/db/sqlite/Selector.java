// Stand-in for xUtils 2 (com.lidroid.xutils): a query on an entity's table.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * "SELECT * FROM table [WHERE ...] [ORDER BY ...] [LIMIT n [OFFSET m]]"; toString() gives it with
 * the values written in, toSql() with '?' for getArgs(). OFFSET is used only with a limit.
 */
public class Selector {
	private final Class<?> entityType;
	private final String tableName;
	private WhereBuilder whereBuilder;
	private final List<String> orderBys = new ArrayList<String>();
	private int limit = 0;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
		this.tableName = Table.get(null, entityType).tableName;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	/** Adds the conditions to those set by where (or sets them when there are none yet). */
	public Selector and(WhereBuilder where) {
		if (whereBuilder == null) {
			whereBuilder = where;
		} else {
			whereBuilder.appendGroup("AND", where);
		}
		return this;
	}

	/** Each call adds a sort key after the earlier ones. */
	public Selector orderBy(String columnName, boolean desc) {
		orderBys.add(columnName + (desc ? " DESC" : " ASC"));
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	/** Entities are always read with all their columns, so this changes nothing. */
	public Selector select(String... columnExpressions) {
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	public String toSql() {
		return build(false);
	}

	public List<Object> getArgs() {
		return whereBuilder != null ? whereBuilder.getArgs() : new ArrayList<Object>();
	}

	@Override
	public String toString() {
		return build(true);
	}

	private String build(boolean withValues) {
		StringBuilder result = new StringBuilder("SELECT * FROM ").append(tableName);
		if (whereBuilder != null && !whereBuilder.isEmpty()) {
			result.append(" WHERE ").append(withValues ? whereBuilder.toString() : whereBuilder.toSql());
		}
		if (orderBys.size() > 0) {
			result.append(" ORDER BY ");
			for (int i = 0; i < orderBys.size(); i++) {
				result.append(i > 0 ? ", " : "").append(orderBys.get(i));
			}
		}
		if (limit > 0) {
			result.append(" LIMIT ").append(limit);
			if (offset > 0) {
				result.append(" OFFSET ").append(offset);
			}
		}
		return result.toString();
	}
}
