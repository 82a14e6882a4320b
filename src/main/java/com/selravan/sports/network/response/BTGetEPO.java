/*
 * Plain holder of a datetime text and a pr_ver text, without behavior.
 */
package com.selravan.sports.network.response;

public class BTGetEPO {
    public String datetime;
    public String pr_ver;
}
