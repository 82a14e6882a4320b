package com.selravan.sports.network.response;

import java.util.List;

/**
 * The weather API's answer; retCode "200" means success.
 */
public class WeatherResult {
    public String retCode;
    public List<Item> result;

    public static class Item {
        public String airCondition;
    }
}
