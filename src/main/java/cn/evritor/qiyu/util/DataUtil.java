/*
 * Orders, deduplicates and places pages of activities (Funciton) and comments before they join a
 * shown list. The sort methods reorder a list in place with Collections.sort, picking the key from
 * the order-by and order constants. The delete methods keep only incoming items whose id is not
 * already in the existing list. The add-type methods first sort the incoming page, then compare
 * its first item with the target list's first item to choose top or bottom. getGetMethod derives a
 * getter name from a field and looks it up by reflection.
 */
package cn.evritor.qiyu.util;

import cn.evritor.qiyu.entity.Comment;
import cn.evritor.qiyu.gson.entity.Funciton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 数据处理工具类
 */
public class DataUtil {
    private static final String TAG = "DataUtil";

    /**排序类型---地理位置、活动开始时间、热度*/
    public static final int  FUNCTION_GEO=1;
    public static final int  FUNCTION_TIME =2;
    public static final int  FUNCTION_HOT =3;

    /**
     * Shares the value 2 with FUNCTION_TIME and ORDER_ASC.
     */
    public static final int COMMENT_TIME =2;
    /**正序倒序*/
    public static final int ORDER_ASC =2;
    public static final int ORDER_DESC =1;
    /**添加时候判断是插入list顶部还是底部*/
    public static final int ADD_TYPE_TOP =1;
    public static final int ADD_TYPE_BUTTOM =2;
    /*
    *
    * 此方法只适合get方法命名符合 getXXX 规范
    *
    * */
    public static Method getGetMethod(Class<?> entity_class, Field f){
        String fn =null;
        String mn = null;
        Method md =null;
        fn= f.getName();
        // Upper-cases only the first letter: a field named total gives getTotal.
        mn = "get"+fn.substring(0,1).toUpperCase()+fn.substring(1);
        try {
            // getDeclaredMethod looks only at methods declared on entity_class itself, not
            // inherited ones, and only for a no-argument one; when none matches, the exception is
            // ignored and null is returned.
            md =entity_class.getDeclaredMethod(mn);
        } catch (NoSuchMethodException e) {
        }
        return md;
    }

    /**
     * 排序(正序/倒序)活动列表
     * @param list 待排序的列表
     * @param currOrderBy 当前排序方式(地理位置/时间/热度)
     * @param currOrder 当前排序
     */
    public static void sortFunction(List<Funciton> list, final int currOrderBy, final int currOrder) {
        // Sorts the caller's list in place, so it must be modifiable; the sort is stable, so pairs
        // that compare as 0 keep their current order.
        Collections.sort(list,new Comparator<Funciton>() {
            @Override
            public int compare(Funciton lhs, Funciton rhs) {
                // Stays 0 for missing keys and for any currOrder or currOrderBy value outside the
                // constants, so such items keep their relative order.
                int result=0;
                //倒序
                if (currOrder==ORDER_DESC){
                    // Descending puts rhs first in each compare: with lhs distance 5 and rhs 12,
                    // Double.compare(12, 5) is positive, so the 12 item sorts ahead.
                    switch (currOrderBy){
                        case FUNCTION_GEO:
                            String d1 = lhs.route != null ? lhs.route.distance : null;
                            String d2 = rhs.route != null ? rhs.route.distance : null;
                            // A null route or distance on either side yields 0; a distance that is
                            // not numeric text makes parseDouble throw NumberFormatException out
                            // of the sort.
                            if (d1 != null&&d2!=null)
                                result= Double.compare(Double.parseDouble(d2), Double.parseDouble(d1));
                            break;
                        case FUNCTION_TIME:
                            // Dates are compared as text ignoring case, so newest-first holds only
                            // when every date_s uses the same fixed-width layout.
                            String t1 = lhs.date_s;
                            String t2 = rhs.date_s;
                            if (t1 != null&&t2!=null)
                                result= t2.compareToIgnoreCase(t1);
                            break;
                        case FUNCTION_HOT:
                            // When both sides have entrants, larger totals come first.
                            if (lhs.entrants!=null&&rhs.entrants!=null){
                                if (lhs.entrants.total!=null&&lhs.entrants.total!=null){
                                    String h1 = lhs.entrants.total;
                                    String h2 = rhs.entrants.total;
                                    if (h1 != null&&h2!=null)
                                        result= Double.compare(Double.parseDouble(h2), Double.parseDouble(h1));
                                }
                                else{
                                    if (lhs.entrants.total!=null)
                                        result= -1;
                                    else if (lhs.entrants.total==null)
                                        result= 0;
                                }
                            }
                            else{
                                // Reached when at least one side lacks entrants: an item with
                                // entrants sorts ahead of one without, and two without compare
                                // equal.
                                if (lhs.entrants!=null)
                                    result= -1;
                                else if (rhs.entrants==null)
                                    result= 0;
                                else
                                    result= 1;
                            }
                            break;
                    }
                }
                //正序
                else if (currOrder==ORDER_ASC){
                    switch (currOrderBy){
                        case FUNCTION_GEO:
                            // Ascending puts items missing a route, or missing a distance, ahead
                            // of those that have one; two missing ones compare equal.
                            if (lhs.route!=null&&rhs.route!=null){
                                if (lhs.route.distance!=null&&rhs.route.distance!=null){
                                    String d1 = lhs.route.distance;
                                    String d2 = rhs.route.distance;
                                    if (d1 != null&&d2!=null)
                                        result= Double.compare(Double.parseDouble(d1), Double.parseDouble(d2));
                                }
                                else{
                                    if (lhs.route.distance==null)
                                        result= rhs.route.distance == null ? 0 : -1;
                                    else
                                        result= 1;
                                }
                            }
                            else{
                                // Example: lhs without a route and rhs with one gives -1, so lhs
                                // sorts first.
                                if (lhs.route==null)
                                    result= rhs.route != null ? -1 : 0;
                                else
                                    result= 1;
                            }
                            break;
                        case FUNCTION_TIME:
                            String t1 = lhs.date_s;
                            String t2 = rhs.date_s;
                            // Null dates on either side compare equal here, with no null-first
                            // rule.
                            if (t1 != null&&t2!=null)
                                result= t1.compareToIgnoreCase(t2);
                            break;
                        case FUNCTION_HOT:
                            // Same null handling as the ascending distance case: missing entrants
                            // or totals sort first, then smaller totals.
                            if (lhs.entrants!=null&&rhs.entrants!=null){
                                if (lhs.entrants.total!=null&&rhs.entrants.total!=null){
                                    String h1 = lhs.entrants.total;
                                    String h2 = rhs.entrants.total;
                                    if (h1 != null&&h2!=null){
                                        result=Double.compare(Double.parseDouble(h1), Double.parseDouble(h2));
                                    }
                                }
                                else{
                                    if (lhs.entrants.total==null)
                                        result = rhs.entrants.total != null ? -1 : 0;
                                    else
                                        result = 1;
                                }
                            }
                            else{
                                if (lhs.entrants==null)
                                    result = rhs.entrants != null ? -1 : 0;
                                else
                                    result = 1;
                            }
                            break;
                    }
                }
                return result;
            }
        });
    }

    /**
     * 从活动列表删除重复
     * @param tagetlist  源活动列表
     * @param from 原有的活动列表
     * @return 有效（新）的活动列表
     */
    public static List<Funciton> deleteFunctionItem(List<Funciton> from, List<Funciton> tagetlist){
        // Result holds the incoming items whose id matches none in from, in tagetlist order.
        List<Funciton> newList=new ArrayList<Funciton>();
        if (tagetlist==null||tagetlist.size()==0)
            return newList;
        // With nothing existing, the same tagetlist object is returned, not a new list.
        if (from==null||from.size()==0)
            return tagetlist;
        // Each item is added, then removed again on the first id match in from; every id in from
        // must be non-null since equals is called on it. Example: from ids a, b and tagetlist ids
        // b, c give a list holding only c.
        for (Funciton item : tagetlist) {
            newList.add(item);
            for (Funciton itemI : from) {
                if (itemI.id.equals(item.id)){
                    newList.remove(item);
                    break;
                }

            }
        }
        return newList;
    }
    /**
     * 获取添加在列表的顶部还是底部
     * @param addList 待添加的列表
     * @param tagetlist 目标列表
     * @return 添加类型(添加的顶部或者底部)
     */
    public static int getAddType(List<Funciton> addList,List<Funciton> tagetlist,int orderBy){
        int result=ADD_TYPE_BUTTOM;
        // addList is sorted in place: date descending for FUNCTION_TIME, ascending otherwise, so
        // its first item has the latest date or the smallest distance or total.
        if (addList!=null) {
            if (orderBy==FUNCTION_TIME)
                sortFunction(addList,orderBy,ORDER_DESC);
            else
                sortFunction(addList,orderBy,ORDER_ASC);
        }
        // This branch reads dist.total on the first items, while the sort above used
        // route.distance; a smaller new total gives top, and a null dist on either item gives
        // bottom.
        if (orderBy==FUNCTION_GEO){
            // An empty or null list on either side always yields bottom.
            if (addList!=null&&addList.size()>0&&tagetlist!=null&&tagetlist.size()>0){
                Funciton ai=addList.get(0);
                Funciton ae = addList.get(addList.size()-1);
                Funciton ti = tagetlist.get(0);
                Funciton te = tagetlist.get(tagetlist.size() - 1);
                if (ai.dist==null||ti.dist==null){
                    result=ADD_TYPE_BUTTOM;
                }
                else{
                    result= ai.dist.total < ti.dist.total? ADD_TYPE_TOP:ADD_TYPE_BUTTOM;
                }
            }
            else{
                result=ADD_TYPE_BUTTOM;
            }
        }
        else if (orderBy==FUNCTION_TIME){
            if (addList!=null&&addList.size()>0&&tagetlist!=null&&tagetlist.size()>0){
                Funciton ai=addList.get(0);
                Funciton ae = addList.get(addList.size()-1);
                Funciton ti = tagetlist.get(0);
                Funciton te = tagetlist.get(tagetlist.size() - 1);

                // The result is top only when the first new date_s sorts after the target's first
                // date_s as text, as the list is newest first.
                result= ai.date_s.compareToIgnoreCase(ti.date_s)<=0? ADD_TYPE_BUTTOM:ADD_TYPE_TOP;
            }
            else{
                result=ADD_TYPE_BUTTOM;
            }
        }
        else{
            // Any orderBy other than FUNCTION_GEO or FUNCTION_TIME, not only FUNCTION_HOT, takes
            // this branch.
            if (addList!=null&&addList.size()>0&&tagetlist!=null&&tagetlist.size()>0){
                Funciton ai=addList.get(0);
                Funciton ae = addList.get(addList.size()-1);
                Funciton ti = tagetlist.get(0);
                Funciton te = tagetlist.get(tagetlist.size() - 1);

                // The result is top only when the first new entrants.total is larger than the
                // target's first total.
                if (ai.entrants==null||ai.entrants.total==null||ti.entrants==null||ti.entrants.total==null)
                    result=ADD_TYPE_BUTTOM;
                else
                    result= Double.parseDouble(ai.entrants.total)<=Double.parseDouble(ti.entrants.total)? ADD_TYPE_BUTTOM:ADD_TYPE_TOP;
            }
            else{
                result=ADD_TYPE_BUTTOM;
            }
        }
        return result;
    }

    /**
     * 排序评论列表
     * @param list 待排序的列表
     * @param currOrder 当前排序（正序/倒序）
     */
    public static void sortComment(List<Comment> list, final int currOrder) {
        // Missing commented_at values or an unknown currOrder compare as 0, leaving those comments
        // in their current relative order.
        Collections.sort(list,new Comparator<Comment>() {
            @Override
            public int compare(Comment lhs, Comment rhs) {
                int result=0;
                //倒序
                if (currOrder==ORDER_DESC){
                    String t1 = lhs.commented_at;
                    String t2 = rhs.commented_at;
                    if (t1 != null&&t2!=null)
                        result= t2.compareToIgnoreCase(t1);
                }
                //正序
                else if (currOrder==ORDER_ASC){
                    String t1 = lhs.commented_at;
                    String t2 = rhs.commented_at;
                    if (t1 != null&&t2!=null)
                        result= t1.compareToIgnoreCase(t2);
                }
                return result;
            }
        });
    }

    /**
     * 删除重复的评论列表
     * @param tagetlist  源评论列表
     * @param from 原有的评论列表
     * @return 有效（新）的评论列表
     */
    public static List<Comment> deleteCommentItem(List<Comment> from, List<Comment> tagetlist){
        // Same rule as deleteFunctionItem, matched by Comment id.
        List<Comment> newList=new ArrayList<Comment>();
        if (tagetlist==null||tagetlist.size()==0)
            return newList;
        // An empty existing list returns tagetlist itself rather than a copy.
        if (from==null||from.size()==0)
            return tagetlist;
        for (Comment item : tagetlist) {
            newList.add(item);
            for (Comment itemI : from) {
                if (itemI.id.equals(item.id)){
                    newList.remove(item);
                    break;
                }

            }
        }
        return newList;
    }

    /**
     * 获取添加在列表的顶部还是底部
     * @param addList 待添加的列表
     * @param tagetlist 目标列表
     * @return 添加类型(添加的顶部或者底部)
     */
    public static int getAddTypeComment(List<Comment> addList,List<Comment> tagetlist){
        int result=ADD_TYPE_BUTTOM;
        // Sorts addList in place, largest commented_at first. The result is bottom unless that
        // first item sorts after the target's first item.
        sortComment(addList, ORDER_DESC);
        if (addList!=null&&addList.size()>0&&tagetlist!=null&&tagetlist.size()>0){
            Comment ai=addList.get(0);
            Comment ae = addList.get(addList.size()-1);
            Comment ti = tagetlist.get(0);
            Comment te = tagetlist.get(tagetlist.size() - 1);

            // Both first items need non-null commented_at; equal values give bottom.
            result= ai.commented_at.compareToIgnoreCase(ti.commented_at)<=0? ADD_TYPE_BUTTOM:ADD_TYPE_TOP;
        }
        else{
            result=ADD_TYPE_BUTTOM;
        }
        return result;
    }
}
