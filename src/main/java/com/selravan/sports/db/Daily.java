package com.selravan.sports.db;

/**
 * Plain holder of one day's figures. Every field is a nullable wrapper, so an unset value stays
 * null rather than 0.
 */
public class Daily {

    private Long id;
    private String userId;
    private String date;
    private Integer step;
    private Integer distance;
    private Integer minHeartRate;
    private Integer maxHeartRate;
    private Integer avgHeartRate;
    private Integer sportMinutes;
    private Integer sleepMinutes;
    /**
     * Deep and light sleep are kept apart from sleepMinutes. Nothing here checks that they add up
     * to it.
     */
    private Integer deepSleepMinutes;
    private Integer lightSleepMinutes;
    private Integer goal;
    private Integer rank;
    private Float weight;
    private Float height;
    /**
     * bmi is a stored field of its own. Nothing in this class recomputes it when weight or height
     * changes.
     */
    private Float bmi;
    private Float calories;
    private String remark;
    private String note;

    public Daily() {
    }

    /**
     * Arguments are positional and many share a type. Swapping, for example, minHeartRate and
     * maxHeartRate, or weight and height, still compiles and silently stores the wrong values.
     */
    public Daily(Long id, String userId, String date, Integer step, Integer distance, Integer minHeartRate, Integer maxHeartRate, Integer avgHeartRate, Integer sportMinutes, Integer sleepMinutes, Integer deepSleepMinutes, Integer lightSleepMinutes, Integer goal, Integer rank, Float weight, Float height, Float bmi, Float calories, String remark, String note) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.step = step;
        this.distance = distance;
        this.minHeartRate = minHeartRate;
        this.maxHeartRate = maxHeartRate;
        this.avgHeartRate = avgHeartRate;
        this.sportMinutes = sportMinutes;
        this.sleepMinutes = sleepMinutes;
        this.deepSleepMinutes = deepSleepMinutes;
        this.lightSleepMinutes = lightSleepMinutes;
        this.goal = goal;
        this.rank = rank;
        this.weight = weight;
        this.height = height;
        this.bmi = bmi;
        this.calories = calories;
        this.remark = remark;
        this.note = note;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * userId, date, remark and note have no setters, so only the full constructor can set them.
     */
    public String getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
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

    public Integer getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(Integer minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public Integer getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(Integer maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public Integer getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(Integer avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public Integer getSportMinutes() {
        return sportMinutes;
    }

    public void setSportMinutes(Integer sportMinutes) {
        this.sportMinutes = sportMinutes;
    }

    public Integer getSleepMinutes() {
        return sleepMinutes;
    }

    public void setSleepMinutes(Integer sleepMinutes) {
        this.sleepMinutes = sleepMinutes;
    }

    public Integer getDeepSleepMinutes() {
        return deepSleepMinutes;
    }

    public void setDeepSleepMinutes(Integer deepSleepMinutes) {
        this.deepSleepMinutes = deepSleepMinutes;
    }

    public Integer getLightSleepMinutes() {
        return lightSleepMinutes;
    }

    public void setLightSleepMinutes(Integer lightSleepMinutes) {
        this.lightSleepMinutes = lightSleepMinutes;
    }

    public Integer getGoal() {
        return goal;
    }

    public void setGoal(Integer goal) {
        this.goal = goal;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getBmi() {
        return bmi;
    }

    public void setBmi(Float bmi) {
        this.bmi = bmi;
    }

    public Float getCalories() {
        return calories;
    }

    public void setCalories(Float calories) {
        this.calories = calories;
    }

    public String getRemark() {
        return remark;
    }

    public String getNote() {
        return note;
    }


}
