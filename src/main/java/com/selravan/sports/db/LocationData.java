/*
 * Holds one timestamped position sample for a device and group: latitude, longitude, altitude,
 * mode, step count, heart rate and a description. Only id can change after construction; every
 * other value is fixed by the full constructor. toString gives a one-line text form.
 */
package com.selravan.sports.db;

public class LocationData {

    /**
     * Null until assigned through setId or the constructor.
     */
    private Long id;
    private String groupId;
    private String macAddress;
    private String datetime;
    /**
     * Boxed Double, so a sample without a position fix can carry null here and in lng.
     */
    private Double lat;
    private Double lng;
    private String mode;
    private Integer step;
    private Integer heartRate;
    private Float altitude;
    private String description;

    public LocationData() {
    }

    /**
     * Arguments are stored as given; no range check is made on lat, lng or altitude.
     */
    public LocationData(Long id, String groupId, String macAddress, String datetime, Double lat, Double lng, String mode, Integer step, Integer heartRate, Float altitude, String description) {
        this.id = id;
        this.groupId = groupId;
        this.macAddress = macAddress;
        this.datetime = datetime;
        this.lat = lat;
        this.lng = lng;
        this.mode = mode;
        this.step = step;
        this.heartRate = heartRate;
        this.altitude = altitude;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    /**
     * The only setter, so the key can be filled in after the object exists.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDatetime() {
        return datetime;
    }

    /**
     * May return null; unboxing to double then throws NullPointerException.
     */
    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getMode() {
        return mode;
    }

    public Integer getStep() {
        return step;
    }

    public Integer getHeartRate() {
        return heartRate;
    }

    public Float getAltitude() {
        return altitude;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null values print as the word null, and string fields keep their quotes, so a null mode
     * appears as mode='null'.
     */
    @Override
    public String toString() {
        // macAddress is not printed, and heartRate appears under the label hRate.
        return "LocationData{" +
                "id=" + id +
                ", groupId='" + groupId + '\'' +
                ", datetime='" + datetime + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", mode='" + mode + '\'' +
                ", step=" + step +
                ", hRate=" + heartRate +
                ", altitude=" + altitude +
                ", description='" + description + '\'' +
                '}';
    }
}
