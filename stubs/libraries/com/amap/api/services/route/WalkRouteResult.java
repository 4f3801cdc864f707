/*
 * Stand-in for AMap's WalkRouteResult (com.amap.api.services.route): a walking route answer, which
 * the app never asks for.
 */
package com.amap.api.services.route;

public class WalkRouteResult {
}
