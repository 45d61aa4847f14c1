package com.google.android.material;

public abstract class R$dimen {
    public static final int design_bottom_sheet_peek_height_min = 2131165318;
    public static final int design_fab_size_mini = 2131165322;
    public static final int design_fab_size_normal = 2131165323;
    public static final int design_navigation_icon_size = 2131165328;
    public static final int design_navigation_separator_vertical_padding = 2131165333;
    public static final int design_snackbar_padding_vertical = 2131165341;
    public static final int design_snackbar_padding_vertical_2lines = 2131165342;
}
