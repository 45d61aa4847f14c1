package com.google.android.material;

public abstract class R$attr {
    public static final int bottomSheetDialogTheme = 2130968659;
    public static final int colorPrimary = 2130968759;
    public static final int colorSecondary = 2130968762;
    public static final int floatingActionButtonStyle = 2130968856;
    public static final int materialButtonStyle = 2130969033;
    public static final int navigationViewStyle = 2130969050;
    public static final int state_collapsed = 2130969134;
    public static final int state_collapsible = 2130969135;
    public static final int state_liftable = 2130969137;
    public static final int state_lifted = 2130969138;
}
