package cn.evritor.qiyu.entity;

/**
 * Marked point of the older entity.Route, which only service/Binder refers to; the app stores
 * aidl.Coordinates.
 */
public class Coordinates {
}
