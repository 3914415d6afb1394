// Stand-in for the AMap location SDK's AMapLocation: a system location fix plus the place names
// the fix's extras carry (keys "city", "cityCode", "address", "district", "street").
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private final String city;
    private final String cityCode;
    private final String address;
    private final String district;
    private final String street;

    public AMapLocation(Location location) {
        super(location);
        Bundle extras = location.getExtras();
        this.city = extras == null ? null : extras.getString("city");
        this.cityCode = extras == null ? null : extras.getString("cityCode");
        this.address = extras == null ? null : extras.getString("address");
        this.district = extras == null ? null : extras.getString("district");
        this.street = extras == null ? null : extras.getString("street");
    }

    /** Every fix handed on from the system is a good one. */
    public AMapLocException getAMapException() {
        return new AMapLocException(0, "success");
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
