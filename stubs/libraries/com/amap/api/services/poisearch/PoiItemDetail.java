/*
 * Stand-in for AMap's PoiItemDetail (com.amap.api.services.poisearch): details of one place, which
 * the app never asks for.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
