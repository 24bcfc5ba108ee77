/*
 * Gson target for the reverse-geocoding reply, filled by field name into the nested Result and
 * AddressComponent objects. A missing key leaves its field null, so callers must check status and
 * each level before they read the province or city.
 */
package com.welterel.wulansdk.sdk.entity;

/**
 * 逆地理编码的应答: status 为 "OK" 时 result.addressComponent 给出省份和城市
 */
public class LocationInfo {
    private String status;
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private AddressComponent addressComponent;

        public AddressComponent getAddressComponent() {
            return addressComponent;
        }
    }

    public static class AddressComponent {
        private String province;
        private String city;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}
