/*
 * One callback per command a device message can carry, as named in its "cmd" field;
 * BtResponseParser does the dispatch and leaves these handlers to subclasses. Each receives the
 * object built from that message along with the Bluetooth address it came from. The eporeply
 * callback gets an empty BTEPOReply because no fields are read for it.
 */
package com.selravan.sports.network.bluetooth;

import com.selravan.sports.network.request.BTSession;
import com.selravan.sports.network.response.BTEPOReply;
import com.selravan.sports.network.response.BTGetEPO;
import com.selravan.sports.network.response.BTGetdataResult;
import com.selravan.sports.network.response.BTGetimage;
import com.selravan.sports.network.response.BTGetparamResult;
import com.selravan.sports.network.response.BTGettime;
import com.selravan.sports.network.response.BTSendLog;
import com.selravan.sports.network.response.BTSessionResult;
import com.selravan.sports.network.response.BTUpdateResult;

public interface BtMessageListener {

    /**
     * cmd: session
     */
    void onSession(BTSession result, String address);

    /**
     * cmd: sessionreply
     */
    void onSessionResult(BTSessionResult result, String address);

    /**
     * cmd: senddata
     */
    void onGetData(BTGetdataResult result, String address);

    /**
     * cmd: getimage
     */
    void onGetImage(BTGetimage result, String address);

    /**
     * cmd: sendparam
     */
    void onGetParam(BTGetparamResult result, String address);

    /**
     * cmd: gettime
     */
    void onGetTime(BTGettime result, String address);

    /**
     * cmd: updatereply
     */
    void onUpdateResult(BTUpdateResult result, String address);

    /**
     * cmd: getepo
     */
    void onGetEpo(BTGetEPO result, String address);

    /**
     * cmd: eporeply
     */
    void onEpoReply(BTEPOReply result, String address);

    /**
     * cmd: sendlog
     */
    void onSendLog(BTSendLog log, String address);

}
