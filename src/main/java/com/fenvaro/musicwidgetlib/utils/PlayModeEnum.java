/*
 * Maps each widget play mode to a numeric code from 1 to 6 and to the drawable shown for it on the
 * widget. The modes are combinations of repeat and shuffle settings plus a party-shuffle mode.
 */
package com.fenvaro.musicwidgetlib.utils;

import kx.music.equalizer.player.R;

public enum PlayModeEnum {

    NoReapeatAndNoShuffle(1, R.drawable.widget_button01_2),
    NoReapeatAndShuffle(2, R.drawable.widget_button01_6),
    ReapeatAndNoShuffle(3, R.drawable.widget_button01_3),
    ReapeatOneAndNoShuffle(4, R.drawable.widget_button01_5),
    ReapeatAllAndShuffle(5, R.drawable.widget_button01_7),
    PPARTYSHUFFLE(6, R.drawable.widget_party_shuffle);

    private int code;
    private int res;

    PlayModeEnum(int code, int res) {
        this.code = code;
        this.res = res;
    }

    public int getCode() {
        return code;
    }

    public int getRes() {
        return res;
    }

}
