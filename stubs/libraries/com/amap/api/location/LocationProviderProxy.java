/*
 * Stand-in for AMap's LocationProviderProxy (com.amap.api.location): the name of AMap's network
 * location provider.
 */
package com.amap.api.location;

public class LocationProviderProxy {

	public static final String AMapNetwork = "lbs";
}
