package com.google.android.material;

public abstract class R$integer {
    public static final int app_bar_elevation_anim_duration = 2131361795;
}
