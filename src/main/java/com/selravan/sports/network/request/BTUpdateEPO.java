/*
 * Builds the updateepo packet: a JSON header holding the phone location and, when an EPO file is
 * usable, its version and byte length, followed directly by that file's bytes. getJson decides
 * whether the file is usable and sets hasEpo as a side effect, so serialize calls it before
 * testing hasEpo. If reading the file fails, serialize drops the file and falls back to a
 * header-only packet.
 */
package com.selravan.sports.network.request;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public class BTUpdateEPO {
    private String datetime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());
    private String phone_loc;
    private String epo_ver;
    private File epo;
    /**
     * Set to true only by getJson and never set back to false.
     */
    private boolean hasEpo;
    public BTUpdateEPO(String phone_loc, String epo_ver, File epo) {
        this.phone_loc = phone_loc;
        this.epo_ver = epo_ver;
        this.epo = epo;
    }

    /**
     * Returns the JSON alone when there is no EPO; otherwise the JSON is followed directly by the
     * file's bytes.
     */
    public byte[] serialize() {
        String json = getJson();
        if (json == null)
            return null;
        // No usable file means the packet is just the header, which then carries len 0.
        if (!hasEpo)
            return json.getBytes();
        // The whole file is read into memory; try-with-resources closes the source even when the
        // read fails.
        try (BufferedSource source = Okio.buffer(Okio.source(epo))) {
            byte[] fileBytes = source.readByteArray();
            byte[] header = json.getBytes();
            byte[] packet = new byte[fileBytes.length + header.length];
            System.arraycopy(header, 0, packet, 0, header.length);
            System.arraycopy(fileBytes, 0, packet, header.length, fileBytes.length);
            return packet;
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing epo makes the next getJson take the no-file branch and write len 0, so the
            // header no longer announces bytes that are not sent.
            epo = null;
            json = getJson();
            if (json == null)
                return null;
            else
                return json.getBytes();
        }
    }

    private String getJson() {
        String json = null;
        try {
            JSONStringer stringer = new JSONStringer().object()
                    .key("cmd")
                    .value("updateepo")
                    .key("datetime")
                    .value(datetime)
                    .key("phone_loc")
                    .value(phone_loc);
            // All three must hold: a file was given, a version was given and the file exists;
            // otherwise only len 0 is written and epo_ver is left out.
            if (epo != null && epo_ver != null && epo.exists()) {
                hasEpo = true;
                stringer.key("epo_ver")
                        .value(epo_ver)
                        .key("len")
                        .value(epo.length());
            } else {
                stringer.key("len")
                        .value(0);
            }
            json = stringer.endObject()
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
