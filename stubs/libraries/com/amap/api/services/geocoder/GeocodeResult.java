/*
 * Stand-in for AMap's GeocodeResult (com.amap.api.services.geocoder): the answer of a forward
 * geocode, which the app never asks for.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
