/*
 * Turns reassembled device bytes into typed messages. parseData decodes the bytes with the
 * platform default charset and reads back-to-back JSON values with JSONTokener. Each value is
 * dispatched by its "cmd" field to a parse method and then to the matching callback a subclass
 * implements. Fields read with get* are required and a missing one throws, while opt* fields fall
 * back to "" or 0. Any exception ends the loop and is only printed, so objects earlier in the
 * buffer stay handled and later ones are dropped.
 */
package com.selravan.sports.network.bluetooth;

import com.selravan.sports.network.request.BTSession;
import com.selravan.sports.network.response.BTData;
import com.selravan.sports.network.response.BTEPOReply;
import com.selravan.sports.network.response.BTGetEPO;
import com.selravan.sports.network.response.BTGetdataResult;
import com.selravan.sports.network.response.BTGetimage;
import com.selravan.sports.network.response.BTGetparamResult;
import com.selravan.sports.network.response.BTGettime;
import com.selravan.sports.network.response.BTSendLog;
import com.selravan.sports.network.response.BTSessionResult;
import com.selravan.sports.network.response.BTUpdateResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BtResponseParser implements BtMessageListener {

    /**
     * Available to subclasses: two-digit year, month, day, hour, minute and second with no
     * separators, in the device's default locale.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

    public final void parseData(BTData btData) {
        String json = new String(btData.bytes);
        try {
            JSONTokener tokener = new JSONTokener(json);
            // Example: a buffer holding {"cmd":"gettime",...}{"cmd":"getimage",...} yields two
            // dispatches in order; a value that is not an object fails the cast and ends the loop.
            while (tokener.more()) {
                JSONObject jsonObject = (JSONObject) tokener.nextValue();
                dispatch(jsonObject, btData.address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用对应回调
     */
    private void dispatch(JSONObject json, String address) throws JSONException{
        // A message with no cmd throws here; an unknown cmd matches no case and is ignored.
        String cmd = json.getString("cmd");
        switch (cmd) {
            case BTSession.CMD:
                onSession(parseSession(json), address);
                break;
            case BTSessionResult.CMD:
                onSessionResult(parseSessionResult(json), address);
                break;
            case "senddata":
                onGetData(parseGetdata(json), address);
                break;
            case "getimage":
                onGetImage(parseGetimage(json), address);
                break;
            case "sendparam":
                onGetParam(parseGetparam(json), address);
                break;
            case "gettime":
                onGetTime(parseGettime(json), address);
                break;
            case "updatereply":
                onUpdateResult(parseUpdateResult(json), address);
                break;
            case "getepo":
                onGetEpo(parseGetEpo(json), address);
                break;
            case "eporeply":
                // No fields are read for this command; the callback gets a freshly built object.
                onEpoReply(new BTEPOReply(), address);
                break;
            case "sendlog":
                onSendLog(parseSendLog(json), address);
                break;

        }
    }

    private BTSendLog parseSendLog(JSONObject json) throws JSONException {
        BTSendLog sendLog = new BTSendLog();
        sendLog.btname = json.optString("btname");
        // detail is required; btname is optional and becomes "" when absent.
        JSONArray array = json.getJSONArray("detail");
        int count = array.length();
        // With an empty array the detail field is left as the new object had it.
        if (count > 0) {
            sendLog.detail = new String[count];
            for (int i = 0; i < count; i++) {
                sendLog.detail[i] = array.getString(i);
            }
        }
        return sendLog;
    }

    private BTGetEPO parseGetEpo(JSONObject json) throws JSONException {
        BTGetEPO response = new BTGetEPO();
        // datetime is required for every message type parsed in this class; pr_ver is optional.
        response.datetime = json.getString("datetime");
        response.pr_ver = json.optString("pr_ver");
        return response;
    }

    private BTSessionResult parseSessionResult(JSONObject json) throws JSONException {
        BTSessionResult result = new BTSessionResult();
        result.datetime = json.getString("datetime");
        result.status = json.optInt("status");
        return result;
    }

    private BTSession parseSession(JSONObject json) throws JSONException {
        BTSession result = new BTSession();
        result.datetime = json.getString("datetime");
        result.status = json.optInt("status");
        return result;
    }

    private BTUpdateResult parseUpdateResult(JSONObject json) throws JSONException {
        BTUpdateResult updateResult = new BTUpdateResult();
        updateResult.datetime = json.getString("datetime");
        updateResult.pr_ver = json.optString("pr_ver");
        // code defaults to 0 when the key is missing, like every optInt read here.
        updateResult.code = json.optInt("code");
        return updateResult;
    }

    private BTGettime parseGettime(JSONObject json) throws JSONException {
        BTGettime result = new BTGettime();
        result.datetime = json.getString("datetime");
        result.pr_ver = json.optString("pr_ver");
        return result;
    }

    private BTGetparamResult parseGetparam(JSONObject json) throws JSONException {
        BTGetparamResult response = new BTGetparamResult();
        response.datetime = json.getString("datetime");
        response.pr_ver = json.optString("pr_ver");
        // config and init must both be present objects; every key inside them is optional, giving
        // "" or 0 when missing.
        JSONObject configJson = json.getJSONObject("config");
        BTGetparamResult.Config config = new BTGetparamResult.Config();
        config.cid =  configJson.optString("cid");
        config.td_sw_ver = configJson.optString("td_sw_ver");
        config.td_type =  configJson.optInt("td_type");
        config.wifi = configJson.optInt("wifi");
        config.pedometer = configJson.optInt("pedometer");
        config.pressure = configJson.optInt("pressure");
        config.humidity = configJson.optInt("humidity");
        config.weather = configJson.optInt("weather");
        config.bt = configJson.optInt("bt");
        config.behavior = configJson.optInt("behavior");
        config.lbs = configJson.optInt("lbs");
        config.market = configJson.optString("market");
        config.platform = configJson.optString("platform");
        config.lcd = configJson.optString("lcd");
        config.tp = configJson.optInt("tp");
        config.t_card = configJson.optInt("t_card");
        config.alarm = configJson.optInt("alarm");
        config.sc_pwronoff = configJson.optInt("sc_pwronoff");
        config.voice_notice = configJson.optInt("voice_notice");
        config.set_mode = configJson.optInt("set_mode");
        String btAddress = configJson.optString("bt_address");
        // Addresses are stored upper-cased, so "ab:cd:ef" becomes "AB:CD:EF"; a missing key gives
        // "".
        if (btAddress != null) {
            config.bt_address = btAddress.toUpperCase();
        }
        String leAddress = configJson.optString("bt_le_address");
        if (leAddress != null) {// 蓝牙地址
            config.bt_le_address = leAddress.toUpperCase();
        }
        response.config = config;

        JSONObject initJson = json.getJSONObject("init");
        BTGetparamResult.Init init = new BTGetparamResult.Init();
        init.work_mode = initJson.optInt("work_mode");
        init.height = initJson.optString("height");
        init.weight = initJson.optString("weight");
        init.call = initJson.optInt("call");
        init.sms = initJson.optInt("sms");
        init.epo_ver = initJson.optString("epo_ver");
        response.init = init;
        return response;
    }

    private BTGetimage parseGetimage(JSONObject json) throws JSONException{
        BTGetimage result = new BTGetimage();
        result.datetime = json.getString("datetime");
        result.pr_ver = json.optString("pr_ver");
        result.type = json.optInt("type");
        return result;
    }

    /**
     * Every field here is read with a get* call, so one missing key anywhere, in overview or in
     * any detail entry, discards the whole message.
     */
    private BTGetdataResult parseGetdata(JSONObject json) throws JSONException{
        BTGetdataResult response = new BTGetdataResult();
        response.datetime = json.getString("datetime");
        response.pr_ver = json.optString("pr_ver");
        response.id = json.getString("id");
        JSONObject overviewJson = json.getJSONObject("overview");
        response.overview = new BTGetdataResult.Overview();
        response.overview.step = new BTGetdataResult.Step();
        response.overview.distance = new BTGetdataResult.Distance();
        response.overview.time = new BTGetdataResult.Time();
        response.overview.calorie = new BTGetdataResult.Calorie();

        JSONObject stepJson = overviewJson.getJSONObject("step");
        response.overview.step.walk = stepJson.getInt("walk");
        response.overview.step.run = stepJson.getInt("run");
        response.overview.step.climb = stepJson.getInt("climb");

        JSONObject distanceJson = overviewJson.getJSONObject("distance");
        response.overview.distance.walk = distanceJson.getInt("walk");
        response.overview.distance.run = distanceJson.getInt("run");
        response.overview.distance.climb = distanceJson.getInt("climb");
        response.overview.distance.ride = distanceJson.getInt("ride");

        JSONObject timeJson = overviewJson.getJSONObject("time");
        response.overview.time.walk = timeJson.getInt("walk");
        response.overview.time.run = timeJson.getInt("run");
        response.overview.time.climb = timeJson.getInt("climb");
        response.overview.time.ride = timeJson.getInt("ride");

        // The JSON key here is "calories"; the values are read as doubles and narrowed to float.
        JSONObject calorieJson = overviewJson.getJSONObject("calories");
        response.overview.calorie.walk = (float) calorieJson.getDouble("walk");
        response.overview.calorie.run = (float) calorieJson.getDouble("run");
        response.overview.calorie.climb = (float) calorieJson.getDouble("climb");
        response.overview.calorie.ride = (float) calorieJson.getDouble("ride");

        response.detail = new ArrayList<>();
        JSONArray detailJson = json.getJSONArray("detail");
        int size = detailJson.length();
        for (int i = 0; i < size; i++) {
            BTGetdataResult.Detail detail = new BTGetdataResult.Detail();
            response.detail.add(detail);
            JSONObject jsonObject = detailJson.getJSONObject(i);
            // Detail values are kept as strings; getString also accepts numbers and returns their
            // text.
            detail.id = jsonObject.getString("id");
            detail.datetime = jsonObject.getString("datetime");
            detail.lon = jsonObject.getString("lon");
            detail.lat = jsonObject.getString("lat");
            detail.altitude = jsonObject.getString("altitude");
            detail.mode = jsonObject.getString("mode");
            detail.step = jsonObject.getString("step");
        }

        return response;
    }

}
