package com.google.android.material;

public abstract class R$animator {
    public static final int design_fab_hide_motion_spec = 2130837505;
    public static final int design_fab_show_motion_spec = 2130837506;

    public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837518;
    public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837519;
}
