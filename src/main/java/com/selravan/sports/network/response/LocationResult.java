/*
 * Plain holder of two double coordinates and five address text fields.
 */
package com.selravan.sports.network.response;

public class LocationResult {
    public double lat;
    public double lng;
    public String address;
    public String province;
    public String city;
    public String district;
}
