/*
 * Reply envelope whose data list holds CityInfo records.
 */
package com.dalvinix.core.model.common;

public class CityInfoList extends JSONData<CityInfo> {
}
