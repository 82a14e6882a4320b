/*
 * Turns a drawable resource id or a file path into a Uri, using Fresco's own UriUtil helpers.
 */
package com.selravan.sports.util;

import android.net.Uri;

import com.facebook.common.util.UriUtil;

import java.io.File;

/**
 * Uris in the forms Fresco loads.
 */
public class ImageUris {

    public static Uri resUri(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    public static Uri fileUri(String path) {
        return UriUtil.getUriForFile(new File(path));
    }
}
