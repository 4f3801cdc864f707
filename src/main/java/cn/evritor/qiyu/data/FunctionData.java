/*
 * Parses, sorts, deduplicates and merges lists of Funciton items for paged loading. A new page is
 * parsed with json2List, placed above or below the current list by getAddType, and merged by
 * addMoreFunction, which drops items whose id is already present through deleteFunctionItem and
 * re-sorts with sortFunction. Sorting works on distance, date_s or entrants.total, each held as a
 * string. The class does not extend BaseData and its codes differ from BaseData's same-named ones,
 * so callers must pass these values.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.util.DataUtil;
import cn.evritor.qiyu.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FunctionData {
	/** 排序-按时间倒叙 */
	public static final int FUNCTION_TIME = 2;

	/** 排序-按距离倒 */
	public static final int FUNCTION_GEO = 1;
	/** 排序-按热门 */
	public static final int FUNCTION_HOT = 3;
	/** 排序方式-升序 */
	public static final int ORDER_ASC = 2;
	/** 排序方式-降序 */
	public static final int ORDER_DESC = 1;
	/** 排类-向顶部添加数据 */
	public static final int ADD_TYPE_TOP = 1;

	/** 排类-向两者之间部添加数据 */
	public static final int ADD_TYPE_BUTTOM = 2;

	/** 留言时间 */
	public static final int COMMENT_TIME = 2;

	/**
	 * Same getter lookup as BaseData's, except a missing method is ignored without logging and
	 * null is returned.
	 */
	public static Method getGetMethod(Class<?> entity_class, Field f) {

		String fn = f.getName();

		String mn = "get" + fn.substring(0, 1).toUpperCase() + fn.substring(1);

		Method m = null;
		try {
			m = entity_class.getDeclaredMethod(mn);
		} catch (NoSuchMethodException e) {

		}

		return m;

	}

	/**
	 * 解析功能列表
	 * 
	 * @param json
	 * @return List
	 */
	public static List<Funciton> json2List(String json) {
		Gson gson = null;
		Type type;
		List<Funciton> list = new ArrayList<Funciton>();
		// Empty input, and any exception while parsing, leave the empty list created above as the
		// result.
		if (StringUtil.isEmpty(json))
			return list;

		try {
			gson = new Gson();
			type = new TypeToken<List<Funciton>>() {
			}.getType();
			list = gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 排序楼层
	 * 
	 * @param list
	 * @param currOrderBy
	 * @param currOrder
	 */
	public static void sortFunction(List<Funciton> list, final int currOrderBy,
			final int currOrder) {
		if (list == null) {
			return;
		}

		// Dates are compared as strings; distances and entrant totals, strings of numbers, by their
		// value, so "9" sorts before "10". An unknown order or orderBy leaves every pair equal.
		Collections.sort(list, new Comparator<Funciton>() {
			@Override
			public int compare(Funciton lhs, Funciton rhs) {
				int result = 0;
				switch (currOrder) {
				case ORDER_DESC:// 降序
					switch (currOrderBy) {
					case FUNCTION_GEO:
						// A missing route counts as a null distance; a non-numeric distance makes
						// parseDouble throw, aborting the sort.
						String time1 = lhs.route == null ? null : lhs.route.distance;
						String time2 = rhs.route == null ? null : rhs.route.distance;
						if (time1 != null && time2 != null) {
							// Larger distance first. A pair with a null distance compares
							// equal.
							result = Double.compare(Double.parseDouble(time2), Double.parseDouble(time1));
						}

						break;
					case FUNCTION_TIME:// 时间倒叙
						time1 = lhs.date_s;
						time2 = rhs.date_s;
						if (time1 != null && time2 != null) {
							// String comparison gives newest first only if every date_s uses the
							// same fixed-width layout.
							result = time2.compareToIgnoreCase(time1);
						}
						break;
					case FUNCTION_HOT:// 热门倒叙
						
						// Items lacking entrants, or lacking a total, sort after those that have
						// one; two such items compare equal. Example: totals "12" and "9" give -1
						// for that pair, so 12 comes first.
						if ((lhs.entrants != null) && (rhs.entrants != null)) {
							if ((lhs.entrants.total == null)
									|| (rhs.entrants.total == null)) {
								if (lhs.entrants.total != null) {
									result = -1;
								} else if (rhs.entrants.total != null) {
									result = 1;
								}
								return result;
							} else {
								time1 = lhs.entrants.total;
								time2 = rhs.entrants.total;
								if (time1 != null && time2 != null) {
									// Larger entrant total first.
									result = Double.compare(Double.parseDouble(time2), Double.parseDouble(time1));
								}
							}

						} else {
							if (lhs.entrants != null) {
								result = -1;
							} else if (rhs.entrants != null) {
								result = 1;
							}
							return result;
						}
						break;
					default:
						break;
					}
					break;
				case ORDER_ASC:// 升序
					switch (currOrderBy) {
					case FUNCTION_GEO:
						// Ascending mirrors the descending cases: items with no route, or no
						// distance, come first, and two such items compare equal.
						if ((lhs.route != null) && (rhs.route != null)) {
							if ((lhs.route.distance == null)
									|| (rhs.route.distance == null)) {
								if (lhs.route.distance != null) {
									result = 1;
								} else if (rhs.route.distance != null) {
									result = -1;
								}
								return result;
							} else {
								String time1 = lhs.route.distance;
								String time2 = rhs.route.distance;
								if (time1 != null && time2 != null) {
									// Example: distances "2.5" and "10" give -1, so the nearer
									// item leads.
									result = Double.compare(Double.parseDouble(time1), Double.parseDouble(time2));
								}
							}
						} else {
							if (lhs.route != null) {
								result = 1;
							} else if (rhs.route != null) {
								result = -1;
							}
							return result;
						}
						break;
					case FUNCTION_TIME:// 时间 顺叙
						String time1 = lhs.date_s;
						String time2 = rhs.date_s;
						if (time1 != null && time2 != null) {
							result = time1.compareToIgnoreCase(time2);
						}
						break;

					case FUNCTION_HOT:
						  // As with distance, items missing entrants or a total lead in ascending
						  // order, ahead of smaller totals.
						  if ((lhs.entrants != null) && (rhs.entrants != null)) {
							if ((lhs.entrants.total == null)
									|| (rhs.entrants.total == null)) {
								if (lhs.entrants.total != null) {
									result = 1;
								} else if (rhs.entrants.total != null) {
									result = -1;
								}
								return result;
							} else {
								time1 = lhs.entrants.total;
								time2 = rhs.entrants.total;
								if (time1 != null && time2 != null) {
									result = Double.compare(Double.parseDouble(time1), Double.parseDouble(time2));
								}
							}

						} else {
							if (lhs.entrants != null) {
								result = 1;
							} else if (rhs.entrants != null) {
								result = -1;
							}
							return result;
						}
						break;
					default:
						break;
					}
					break;

				default:
					break;
				}
				return result;
			}
		});
	}

	/**
	 * 返回tagetlist中id不在from里的项
	 * 
	 * @param from
	 * @param tagetlist
	 * @return
	 */
	public static List<Funciton> deleteFunctionItem(List<Funciton> from,
			List<Funciton> tagetlist) {
		List<Funciton> newList = new ArrayList<Funciton>();
		if ((tagetlist == null) || (tagetlist.size() == 0)) {
			return newList;
		}
		// With nothing to match against, tagetlist itself is returned, not a copy, so changes to
		// the result reach the caller's list.
		if ((from == null) || (from.size() == 0)) {
			newList = tagetlist;
			return newList;
		}

		for (Funciton item : tagetlist) {
			newList.add(item);
			for (Funciton itemI : from) {
				// Each item is added then removed on the first id match; a from entry with a null
				// id makes equals throw.
				if (itemI.id.equals(item.id)) {
					newList.remove(item);
					break;
				}
			}
		}

		return newList;
	}

	/**
	 * 判断是向上加载还是向下加载
	 * 
	 * @param addList
	 * @param tagetlist
	 * @param orderBy
	 * @return
	 */
	public static int getAddType(List<Funciton> addList,
			List<Funciton> tagetlist, int orderBy) {
		// Every branch below overwrites this, so the initial value never reaches the caller.
		int addType = ADD_TYPE_TOP;
		// 先对待添加的list 进行排序
		if (orderBy == FUNCTION_TIME) {
			// Time batches are sorted descending and all others ascending before their first item
			// is compared with the current list's first item.
			DataUtil.sortFunction(addList, orderBy, ORDER_DESC);
		} else {
			DataUtil.sortFunction(addList, orderBy, ORDER_ASC);
		}
		if (orderBy == FUNCTION_GEO) {
			if ((addList != null) && (addList.size() > 0) && (tagetlist != null)
					&& (tagetlist.size() > 0)) {
				Funciton addFirst = addList.get(0);
				Funciton addLast = addList.get(addList.size() - 1);
				Funciton targetFirst = tagetlist.get(0);
				Funciton targetLast = tagetlist.get(tagetlist.size() - 1);
				if (addFirst.dist != null && targetFirst.dist != null) {
					// Geo uses the numeric dist.total, not the route.distance string used by
					// sortFunction: a batch whose first total is smaller goes on top, and a
					// missing dist puts it at the bottom.
					if (addFirst.dist.total < targetFirst.dist.total) {
						addType = ADD_TYPE_TOP;
					} else {
						addType = ADD_TYPE_BUTTOM;
					}
				} else {
					addType = ADD_TYPE_BUTTOM;
				}
			} else {
				addType = ADD_TYPE_BUTTOM;
			}
		} else if (orderBy == FUNCTION_TIME) {
			if ((addList != null) && (addList.size() > 0) && (tagetlist != null)
					&& (tagetlist.size() > 0)) {
				Funciton addFirst = addList.get(0);
				Funciton addLast = addList.get(addList.size() - 1);
				Funciton targetFirst = tagetlist.get(0);
				Funciton targetLast = tagetlist.get(tagetlist.size() - 1);
				// For time, newest first, the batch goes on top when its first date_s sorts after
				// the target's first date_s. Both values must be non-null here.
				if (addFirst.date_s.compareToIgnoreCase(targetFirst.date_s) > 0) {
					addType = ADD_TYPE_TOP;
				} else {
					addType = ADD_TYPE_BUTTOM;
				}
			} else {
				addType = ADD_TYPE_BUTTOM;
			}
		}else {
			if ((addList != null) && (addList.size() > 0) && (tagetlist != null)
					&& (tagetlist.size() > 0)) {
				Funciton addFirst = addList.get(0);
				Funciton addLast = addList.get(addList.size() - 1);
				Funciton targetFirst = tagetlist.get(0);
				Funciton targetLast = tagetlist.get(tagetlist.size() - 1);
				// Hot goes on top only when the batch's first entrants total is numerically
				// larger, e.g. "120" against "80"; any missing total means bottom, and a
				// non-numeric total throws.
				if (addFirst.entrants != null && addFirst.entrants.total != null
						&& targetFirst.entrants != null && targetFirst.entrants.total != null
						&& Double.parseDouble(addFirst.entrants.total) > Double.parseDouble(targetFirst.entrants.total)) {
					addType = ADD_TYPE_TOP;
				} else {
					addType = ADD_TYPE_BUTTOM;
				}
			} else {
				addType = ADD_TYPE_BUTTOM;
			}
		}
		return addType;
	}

	/**
	 * 合并两个list
	 * 
	 * @param addList
	 * @param tagetlist
	 * @return List<Funciton>
	 */
	public static List<Funciton> addMoreFunction(List<Funciton> addList,
			List<Funciton> tagetlist, int orderBy, int orderType) {

		// Only addList items whose id is not already in tagetlist are appended, in place, to the
		// caller's tagetlist; an empty or null tagetlist is replaced by addList itself.
		if ((addList != null) && (addList.size() != 0)) {
			if ((tagetlist != null) && (tagetlist.size() != 0)) {
				List<Funciton> _part = deleteFunctionItem(tagetlist, addList);
				tagetlist.addAll(_part);
			} else {
				tagetlist = addList;
			}
		}

		// Example: current ids 1 and 2 with a batch of 2 and 3 appends only 3 before re-sorting.
		// Only when tagetlist ends up null is a new empty list returned.
		if (tagetlist != null) {
			sortFunction(tagetlist, orderBy, orderType);
		} else {
			tagetlist = new ArrayList<Funciton>();
		}

		return tagetlist;

	}
}
