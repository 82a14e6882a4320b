/*
 * Describes a known Bluetooth device with a classic address, a BLE address, a name, a time and a
 * description. Two public fields, connect and btParam, have no accessors and are read and written
 * directly. getAddress picks which of the two addresses to use.
 */
package com.selravan.sports.db;

import com.selravan.sports.network.response.BTGetparamResult;

import java.util.Date;

public class MyDevice {

    /**
     * Defaults to false until some caller sets it.
     */
    public boolean connect;
    /**
     * Defaults to null and is left out of toString.
     */
    public BTGetparamResult btParam;
    private Long id;
    private String btAddress;
    private String btLeAddress;
    private String name;
    /**
     * setTime stores the given Date reference itself, so later changes to that Date object show up
     * here.
     */
    private Date time;
    private String description;

    public MyDevice() {
    }

    public MyDevice(Long id, String btAddress, String btLeAddress, String name, Date time, String description) {
        this.id = id;
        this.btAddress = btAddress;
        this.btLeAddress = btLeAddress;
        this.name = name;
        this.time = time;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBtAddress() {
        return btAddress;
    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    public String getBtLeAddress() {
        return btLeAddress;
    }

    public void setBtLeAddress(String btLeAddress) {
        this.btLeAddress = btLeAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    /** Prefers the BLE address over the classic Bluetooth address. */
    public String getAddress() {
        // Only null is checked, so an empty-string BLE address still wins; with both null the
        // result is null.
        return btLeAddress != null ? btLeAddress : btAddress;
    }

    @Override
    public String toString() {
        // time and btParam are left out of this text.
        return "MyDevice{" +
                "connect=" + connect +
                ", id=" + id +
                ", bt_address='" + btAddress + '\'' +
                ", bt_le_address='" + btLeAddress + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
