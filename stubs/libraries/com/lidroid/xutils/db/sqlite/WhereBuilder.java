// Stand-in for xUtils 2 (com.lidroid.xutils): the conditions of a WHERE clause.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined in the order given, without brackets ("a = ? AND b = ? OR c = ?"). The
 * operator may come padded (" = "); a null value gives "IS NULL" for "=" and "IS NOT NULL" for
 * "!=". Values are bound as arguments; toString() shows the clause with the values written in.
 */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final StringBuilder text = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append("AND", columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append("OR", columnName, op, value);
	}

	private WhereBuilder append(String conjunction, String columnName, String op, Object value) {
		String prefix = sql.length() == 0 ? "" : " " + conjunction + " ";
		op = op.trim();
		if (value == null) {
			if ("=".equals(op)) {
				op = "IS";
			} else if ("!=".equals(op) || "<>".equals(op)) {
				op = "IS NOT";
			}
			String condition = prefix + columnName + " " + op + " NULL";
			sql.append(condition);
			text.append(condition);
		} else {
			value = Table.toDbValue(value);
			sql.append(prefix).append(columnName).append(' ').append(op).append(" ?");
			text.append(prefix).append(columnName).append(' ').append(op).append(' ').append(literal(value));
			args.add(value);
		}
		return this;
	}

	/** Joins another builder's conditions as "(these) AND (those)". */
	void appendGroup(String conjunction, WhereBuilder other) {
		if (sql.length() > 0) {
			sql.insert(0, '(').append(") ").append(conjunction).append(" (").append(other.sql).append(')');
			text.insert(0, '(').append(") ").append(conjunction).append(" (").append(other.text).append(')');
		} else {
			sql.append(other.sql);
			text.append(other.text);
		}
		args.addAll(other.args);
	}

	private static String literal(Object value) {
		if (value instanceof Number) {
			return value.toString();
		}
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/** No condition yet. */
	public boolean isEmpty() {
		return sql.length() == 0;
	}

	/** The clause with '?' for each value. */
	public String toSql() {
		return sql.toString();
	}

	/** The values in the order of the clause's '?'. */
	public List<Object> getArgs() {
		return args;
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
