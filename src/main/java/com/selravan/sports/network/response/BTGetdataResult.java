package com.selravan.sports.network.response;

import java.util.List;

/**
 * A batch of recorded data (cmd "senddata"). An empty id means daily data, any other id names a
 * training.
 */
public class BTGetdataResult {
    public String datetime;
    public String pr_ver;
    public String id;
    public Overview overview;
    public List<Detail> detail;

    public static class Overview {
        public Step step;
        public Distance distance;
        public Time time;
        public Calorie calorie;
    }

    public static class Step {
        public int walk;
        public int run;
        public int climb;
    }

    /**
     * Metres.
     */
    public static class Distance {
        public int walk;
        public int run;
        public int climb;
        public int ride;
    }

    public static class Time {
        public int walk;
        public int run;
        public int climb;
        public int ride;
    }

    public static class Calorie {
        public float walk;
        public float run;
        public float climb;
        public float ride;
    }

    /**
     * One recorded point; datetime is yyMMddHHmmss, mode "1" walk, "2" run, "3" ride, "7"/"8"
     * climb.
     */
    public static class Detail {
        public String id;
        public String datetime;
        public String lon;
        public String lat;
        public String altitude;
        public String mode;
        public String step;
    }
}
