package com.fenvaro.music.base.netease.lyric.script;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the lyric service's request encoder (its "weapi" form encryption, whose keys belong
 * to the service and are not here): the request JSON {"s": query} goes in encText as it is, and
 * encSecKey is empty. The lyric stand-in (netease.standin.LrcLyricServer) reads that form.
 */
public class WyyParams {

    public final String encText;
    public final String encSecKey;

    private WyyParams(String encText, String encSecKey) {
        this.encText = encText;
        this.encSecKey = encSecKey;
    }

    public static WyyParams create(String query) {
        try {
            return new WyyParams(new JSONObject().put("s", query).toString(), "");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
