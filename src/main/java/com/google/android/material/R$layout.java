package com.google.android.material;

public abstract class R$layout {
    public static final int design_bottom_sheet_dialog = 2131492939;
    public static final int design_navigation_item = 2131492945;
    public static final int design_navigation_item_header = 2131492946;
    public static final int design_navigation_item_separator = 2131492947;
    public static final int design_navigation_item_subheader = 2131492948;
    public static final int design_navigation_menu = 2131492949;
    public static final int design_navigation_menu_item = 2131492950;
}
