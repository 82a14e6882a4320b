/*
 * Holds one per-day activity record for a device, identified by a MAC address and a date string,
 * with step counts, distances, durations and calories for each movement type. DaoSession registers
 * this class under DailyDao, so its instances are the rows that DAO reads and writes. Every field
 * is a boxed type, so any value may be null.
 */
package com.selravan.sports.db;

/**
 * Ride has distance, time and calories but no step field, so there are three step counts and four
 * of each other measure.
 */
public class Daily {

    /**
     * Stays null on a no-argument instance until setId or the full constructor gives it a value.
     */
    private Long id;
    private String macAddress;
    /**
     * Kept as a plain String, and nothing here checks or parses its format.
     */
    private String date;
    /**
     * Integer rather than int, so a missing value is null instead of 0.
     */
    private Integer walkStep;
    private Integer runStep;
    private Integer climbStep;
    private Integer walkDistance;
    private Integer runDistance;
    private Integer climbDistance;
    /**
     * There is no rideStep alongside this, unlike walk, run and climb.
     */
    private Integer rideDistance;
    private Integer walkTime;
    private Integer runTime;
    private Integer climbTime;
    private Integer rideTime;
    /**
     * Calories are Float while steps, distances and times are Integer, so mixing them in
     * arithmetic widens to float.
     */
    private Float walkCalories;
    private Float runCalories;
    private Float climbCalories;
    private Float rideCalories;
    private String groupId;
    private String description;

    /**
     * Every field starts null; of the identity fields only id can be filled in later.
     */
    public Daily() {
    }

    /**
     * Arguments are positional and many share a type. Swapping, for example, climbStep and
     * walkDistance, or walkCalories and runCalories, still compiles and silently stores the wrong
     * values.
     */
    public Daily(Long id, String macAddress, String date, Integer walkStep, Integer runStep, Integer climbStep, Integer walkDistance, Integer runDistance, Integer climbDistance, Integer rideDistance, Integer walkTime, Integer runTime, Integer climbTime, Integer rideTime, Float walkCalories, Float runCalories, Float climbCalories, Float rideCalories, String groupId, String description) {
        // Each argument is stored as given, with no range or null check.
        this.id = id;
        this.macAddress = macAddress;
        this.date = date;
        this.walkStep = walkStep;
        this.runStep = runStep;
        this.climbStep = climbStep;
        this.walkDistance = walkDistance;
        this.runDistance = runDistance;
        this.climbDistance = climbDistance;
        this.rideDistance = rideDistance;
        this.walkTime = walkTime;
        this.runTime = runTime;
        this.climbTime = climbTime;
        this.rideTime = rideTime;
        this.walkCalories = walkCalories;
        this.runCalories = runCalories;
        this.climbCalories = climbCalories;
        this.rideCalories = rideCalories;
        this.groupId = groupId;
        this.description = description;
    }

    /**
     * Null for an instance whose key was never set.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * macAddress, date, groupId and description have no setters, so only the full constructor can set them.
     */
    public String getMacAddress() {
        return macAddress;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the boxed value, so `int total = d.getWalkStep() + d.getRunStep()` throws
     * NullPointerException when either field is null.
     */
    public Integer getWalkStep() {
        return walkStep;
    }

    public void setWalkStep(Integer walkStep) {
        this.walkStep = walkStep;
    }

    public Integer getRunStep() {
        return runStep;
    }

    public void setRunStep(Integer runStep) {
        this.runStep = runStep;
    }

    public Integer getClimbStep() {
        return climbStep;
    }

    public void setClimbStep(Integer climbStep) {
        this.climbStep = climbStep;
    }

    public Integer getWalkDistance() {
        return walkDistance;
    }

    public void setWalkDistance(Integer walkDistance) {
        this.walkDistance = walkDistance;
    }

    public Integer getRunDistance() {
        return runDistance;
    }

    public void setRunDistance(Integer runDistance) {
        this.runDistance = runDistance;
    }

    public Integer getClimbDistance() {
        return climbDistance;
    }

    public void setClimbDistance(Integer climbDistance) {
        this.climbDistance = climbDistance;
    }

    public Integer getRideDistance() {
        return rideDistance;
    }

    public void setRideDistance(Integer rideDistance) {
        this.rideDistance = rideDistance;
    }

    public Integer getWalkTime() {
        return walkTime;
    }

    public void setWalkTime(Integer walkTime) {
        this.walkTime = walkTime;
    }

    public Integer getRunTime() {
        return runTime;
    }

    public void setRunTime(Integer runTime) {
        this.runTime = runTime;
    }

    public Integer getClimbTime() {
        return climbTime;
    }

    public void setClimbTime(Integer climbTime) {
        this.climbTime = climbTime;
    }

    public Integer getRideTime() {
        return rideTime;
    }

    public void setRideTime(Integer rideTime) {
        this.rideTime = rideTime;
    }

    /**
     * May be null, and unboxing it into a float primitive then throws NullPointerException.
     */
    public Float getWalkCalories() {
        return walkCalories;
    }

    public void setWalkCalories(Float walkCalories) {
        this.walkCalories = walkCalories;
    }

    public Float getRunCalories() {
        return runCalories;
    }

    public void setRunCalories(Float runCalories) {
        this.runCalories = runCalories;
    }

    public Float getClimbCalories() {
        return climbCalories;
    }

    public void setClimbCalories(Float climbCalories) {
        this.climbCalories = climbCalories;
    }

    public Float getRideCalories() {
        return rideCalories;
    }

    /**
     * Replaces the stored value outright; nothing accumulates across calls.
     */
    public void setRideCalories(Float rideCalories) {
        this.rideCalories = rideCalories;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Free text with no setter, fixed at construction.
     */
    public String getDescription() {
        return description;
    }


}
