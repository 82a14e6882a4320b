package com.selravan.sports.network.response;

/**
 * The watch's parameters (cmd "sendparam").
 */
public class BTGetparamResult {
    public String datetime;
    public String pr_ver;
    public Config config;
    public Init init;

    public static class Config {
        public String cid;
        public String td_sw_ver;
        public int td_type;
        public int wifi;
        public int pedometer;
        public int pressure;
        public int humidity;
        public int weather;
        public int bt;
        public int behavior;
        public int lbs;
        public String market;
        public String platform;
        public String lcd;
        public int tp;
        public int t_card;
        public int alarm;
        public int sc_pwronoff;
        public int voice_notice;
        public int set_mode;
        /**
         * Upper-cased by the parser; empty when the watch does not send it.
         */
        public String bt_address;
        public String bt_le_address;
    }

    public static class Init {
        public int work_mode;
        public String height;
        public String weight;
        public int call;
        public int sms;
        /**
         * Date of the watch's EPO data, yyMMdd.
         */
        public String epo_ver;
    }
}
