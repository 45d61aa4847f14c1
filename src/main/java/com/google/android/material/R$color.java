package com.google.android.material;

public abstract class R$color {
    public static final int design_fab_stroke_end_inner_color = 2131099736;
    public static final int design_fab_stroke_end_outer_color = 2131099737;
    public static final int design_fab_stroke_top_inner_color = 2131099738;
    public static final int design_fab_stroke_top_outer_color = 2131099739;
}
