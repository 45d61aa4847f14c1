package com.google.android.material;

public abstract class R$drawable {
    public static final int navigation_empty_icon = 2131231006;
}
