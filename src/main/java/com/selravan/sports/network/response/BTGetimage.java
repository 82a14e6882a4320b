/*
 * Plain holder of datetime and pr_ver texts plus an int type.
 */
package com.selravan.sports.network.response;

public class BTGetimage {
    public String datetime;
    public String pr_ver;
    public int type;
}
