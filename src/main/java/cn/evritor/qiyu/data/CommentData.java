/*
 * Sorts comment lists by their commented_at strings, filters out comments whose ids are already
 * present, and decides whether a new batch belongs above or below the current list.
 * getAddTypeComment reuses sortComment to put the batch newest first before comparing its ends
 * with the current list.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.entity.Comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommentData extends BaseData{


	/**
	 * 排序楼层
	 * @param list
	 * @param currOrder
	 */
	public static void sortComment(List<Comment> list,final int currOrder){
		// Times compare as case-insensitive strings; a pair where either time is null, or any
		// order other than ORDER_DESC or ORDER_ASC, compares equal, and because Collections.sort
		// is stable such pairs keep their places.
		Collections.sort(list,new Comparator<Comment>() {
					@Override
					public int compare(Comment lhs, Comment rhs) {
						int result = 0;
						switch (currOrder) {
						case ORDER_DESC://时间倒叙
							String time1 = lhs.commented_at;
							String time2 = rhs.commented_at;
							if (time1 != null && time2 != null) {
								result = time2.compareToIgnoreCase(time1);
							}
							break;
						case ORDER_ASC://时间顺叙
							time1 = lhs.commented_at;
							time2 = rhs.commented_at;
							if (time1 != null && time2 != null) {
								result = time1.compareToIgnoreCase(time2);
							}
							break;
						default:
							break;
						}
						return result;
					}
				});
	}
	


	/*
	 * 返回tagetlist中id不在from里的项
	 */

	public static List<Comment> deleteCommentItem(List<Comment> from,
			List<Comment> tagetlist) {
		List<Comment> newList = new ArrayList<Comment>();
		if ((tagetlist == null) || (tagetlist.size() == 0)) {
			return newList;
		}
		if ((from == null) || (from.size() == 0)) {
			newList = tagetlist;
			return newList;
		}

		for (Comment item : tagetlist) {
			
			// Each item is added, then removed again if any from entry has the same id, so only
			// unmatched items remain.
			newList.add(item);
			for (Comment itemI : from) {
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
	 * @param addList
	 * @param tagetlist
	 * @return
	 */
	public static int getAddTypeComment(List<Comment> addList,
			List<Comment> tagetlist) {
		int addType = ADD_TYPE_BUTTOM;
		// 先对待添加的list 进行排序
		if (addList != null) {
			// Sorts the caller's addList in place, newest first, so its last entry is its oldest.
			// Example: a batch whose oldest is 12:30 against a current first of 12:00 compares
			// greater, giving ADD_TYPE_TOP.
			sortComment(addList, ORDER_DESC);
		}
		if ((addList != null) && (addList.size() > 0) && (tagetlist != null)
				&& (tagetlist.size() > 0)) {
			
			Comment addFirst = addList.get(0);
			Comment addLast = addList.get(addList.size() - 1);
			Comment targetFirst = tagetlist.get(0);
			Comment targetLast = tagetlist.get(tagetlist.size() - 1);
			
			if (addLast.commented_at.compareToIgnoreCase( targetFirst.commented_at)> 0) {
						addType = ADD_TYPE_TOP;
			}
		} 
		return addType;
	}

	
}
