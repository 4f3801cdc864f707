/*
 * Declares an empty public class with no fields or methods.
 */
package cn.evritor.qiyu.util;

public class RidingDataUtil {
}
