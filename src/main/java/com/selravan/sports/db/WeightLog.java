/*
 * Holds one weight entry for a user, with a creation timestamp and a description. WeightLogDao
 * writes it from the getters and rebuilds it through the constructor. Every field except id is
 * fixed once built.
 */
package com.selravan.sports.db;

public class WeightLog {

    private Long id;
    private String userId;
    private Float weight;
    /**
     * Stored in an INTEGER column through bindLong.
     */
    private Long creationDate;
    private String description;

    public WeightLog() {
    }

    /**
     * Parameter order matches WeightLogDao's column positions used in readEntity.
     */
    public WeightLog(Long id, String userId, Float weight, Long creationDate, String description) {
        this.id = id;
        this.userId = userId;
        this.weight = weight;
        this.creationDate = creationDate;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    /**
     * Called by updateKeyAfterInsert to record the generated row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public Float getWeight() {
        return weight;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public String getDescription() {
        return description;
    }

}
