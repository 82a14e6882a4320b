/*
 * Plain holder of datetime and pr_ver texts plus an int code.
 */
package com.selravan.sports.network.response;

public class BTUpdateResult {
    public String datetime;
    public String pr_ver;
    public int code;
}
