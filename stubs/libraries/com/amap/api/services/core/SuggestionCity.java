/*
 * Stand-in for AMap's SuggestionCity (com.amap.api.services.core): a city the POI search suggests
 * when it finds nothing. This stand-in never suggests one.
 */
package com.amap.api.services.core;

public class SuggestionCity {
}
