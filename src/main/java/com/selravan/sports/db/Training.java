/*
 * Holds one training session: device, begin and end time strings, step count, distance, calories,
 * mode, group and description. TrainingDao writes it by reading the getters, rebuilds it through
 * the ten-argument constructor, and stores the generated key with setId after an insert. endTime,
 * step, distance and calories have setters, and TrainingDao reports entities as updateable, so
 * those values can be changed and written back.
 */
package com.selravan.sports.db;

public class Training {

    /**
     * Null before insert; bindValues then leaves _id unbound so the AUTOINCREMENT column assigns
     * it, and updateKeyAfterInsert copies the row id here.
     */
    private Long id;
    private String macAddress;
    private String beginTime;
    private String endTime;
    private Integer step;
    private Integer distance;
    private Float calories;
    private String mode;
    private String groupId;
    private String description;

    /**
     * Leaves beginTime, mode, groupId and the other setter-less fields null for good.
     */
    public Training() {
    }

    /**
     * Parameter order matches TrainingDao's column positions, and readEntity relies on that order.
     */
    public Training(Long id, String macAddress, String beginTime, String endTime, Integer step, Integer distance, Float calories, String mode, String groupId, String description) {
        this.id = id;
        this.macAddress = macAddress;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.step = step;
        this.distance = distance;
        this.calories = calories;
        this.mode = mode;
        this.groupId = groupId;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * The end time is stored as a String, like beginTime.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Float getCalories() {
        return calories;
    }

    /**
     * Stored in a REAL column through bindDouble and read back with getFloat.
     */
    public void setCalories(Float calories) {
        this.calories = calories;
    }

    public String getMode() {
        return mode;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getDescription() {
        return description;
    }

}
