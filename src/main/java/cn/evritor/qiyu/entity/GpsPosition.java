package cn.evritor.qiyu.entity;

/**
 * Track point of the older entity.Route, which only service/Binder refers to; the app stores
 * aidl.GpsPosition.
 */
public class GpsPosition {
}
