/*
 * Builds an update command JSON from settings set through setters before serialize is called.
 * String settings are left out while null, and the work mode is left out while it is -1. The three
 * notice values are always written and are 0 if never set. The timestamp is fixed when the object
 * is created.
 */
package com.selravan.sports.network.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public class BTUpdate {
    private String stweather;
    private String stalarm;
    private String stscpwronoff;
    private String datetime = new SimpleDateFormat("yyMMddHHmmss",
            Locale.getDefault()).format(new Date());
    private String height;
    private String weight;
    /**
     * -1 marks the work mode as unset, so -1 itself can never be sent as a mode.
     */
    private int stworkmode = -1;
    private int stepnotice;
    private int calorienotice;
    private int distancenotice;

    public void setStepnotice(int stepnotice) {
        this.stepnotice = stepnotice;
    }

    public void setCalorienotice(int calorienotice) {
        this.calorienotice = calorienotice;
    }

    public void setDistancenotice(int distancenotice) {
        this.distancenotice = distancenotice;
    }

    public void setStweather(String stweather) {
        this.stweather = stweather;
    }

    public void setStalarm(String stalarm) {
        this.stalarm = stalarm;
    }

    public void setStscpwronoff(String stscpwronoff) {
        this.stscpwronoff = stscpwronoff;
    }

    public void setStworkmode(int stworkmode) {
        this.stworkmode = stworkmode;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * One JSONStringer writes the keys in a fixed order: cmd, datetime, whichever optional
     * settings are set, then the three notices.
     */
    public String serialize() {
        JSONStringer js = new JSONStringer();
        try {
            js.object()
                    .key("cmd")
                    .value("update")
                    .key("datetime")
                    .value(datetime);
            if (stworkmode != -1) {
                js.key("stworkmode")
                        .value(stworkmode);
            }
            if (stweather != null) {
                js.key("stweather")
                        .value(stweather);
            }
            if (stalarm != null) {
                js.key("stalarm")
                        .value(stalarm);
            }
            if (stscpwronoff != null) {
                js.key("stscpwronoff")
                        .value(stscpwronoff);
            }
            if (height != null) {
                js.key("height")
                        .value(height);
            }
            if (weight != null) {
                js.key("weight")
                        .value(weight);
            }
            // Written even when never set, so the device receives 0 for each notice the caller did
            // not set.
            js.key("stepnotice")
                    .value(stepnotice);

            js.key("calorienotice")
                    .value(calorienotice);

            js.key("distancenotice")
                    .value(distancenotice);

            js.endObject();
        } catch (JSONException e) {
            // The exception is only printed; toString below still runs on the same stringer.
            e.printStackTrace();
        }
        return js.toString();
    }
}
