/*
 * Builds a send-image packet: a JSON header with the command, timestamp, type, format and len,
 * followed directly by the raw bytes of an image file. getJson builds the header and serialize
 * reads the file and joins the two. The timestamp is fixed when the object is created.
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

public class BTSendimage {
    private int type;
    private int format;
    /**
     * The caller's value is written into the header as given; serialize does not compare it with
     * the file's size.
     */
    private int len;
    private File image;
    private String datetime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault())
            .format(new Date());

    public BTSendimage(int type, int format, int len, File image) {
        this.type = type;
        this.format = format;
        this.len = len;
        this.image = image;
    }

    public byte[] serialize() {
        // A null or missing file, a header that failed to build, or a read error all end at return
        // null.
        if (image != null && image.exists()) {
            String json = getJson();
            if (json != null) {
                // The whole file is read into memory, and try-with-resources closes the source
                // even when the read fails.
                try (BufferedSource source = Okio.buffer(Okio.source(image))) {
                    byte[] fileBytes = source.readByteArray();
                    // The header's length in bytes, not characters, decides where the image
                    // starts.
                    byte[] header = json.getBytes();
                    // Layout: the JSON header bytes come first, then the image bytes, with no
                    // separator between them.
                    byte[] packet = new byte[fileBytes.length + header.length];
                    // For a 60-byte header and a 1000-byte file the packet is 1060 bytes, with the
                    // image starting at offset 60.
                    System.arraycopy(header, 0, packet, 0, header.length);
                    System.arraycopy(fileBytes, 0, packet, header.length, fileBytes.length);
                    return packet;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private String getJson() {
        String json = null;
        try {
            json = (new JSONStringer().object()
                    .key("cmd")
                    .value("sendimage")
                    .key("datetime")
                    .value(datetime)
                    .key("type")
                    .value(type)
                    .key("format")
                    .value(format)
                    .key("len")
                    .value(len)
                    .endObject().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
