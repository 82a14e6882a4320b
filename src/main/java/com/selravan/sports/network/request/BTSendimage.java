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
    private int len;
    private File image;
    private String datetime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault())
            .format(new Date());

    /**
     * len is written to the header exactly as given; it is not derived from the image file.
     */
    public BTSendimage(int type, int format, int len, File image) {
        this.type = type;
        this.format = format;
        this.len = len;
        this.image = image;
    }

    /**
     * Returns null when image is null or missing, when the JSON fails, or when an IOException is
     * thrown.
     */
    public byte[] serialize() {
        if (image != null && image.exists()) {
            String json = getJson();
            if (json != null) {
                try (BufferedSource source = Okio.buffer(Okio.source(image))) {
                    byte[] b1 = source.readByteArray();
                    byte[] b2 = json.getBytes();
                    // Layout: the JSON header bytes come first, then b1, with no separator between
                    // them.
                    byte[] b = new byte[b1.length + b2.length];
                    System.arraycopy(b2, 0, b, 0, b2.length);
                    System.arraycopy(b1, 0, b, b2.length, b1.length);
                    return b;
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
