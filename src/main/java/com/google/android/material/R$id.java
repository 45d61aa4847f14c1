package com.google.android.material;

public abstract class R$id {
    public static final int coordinator = 2131296455;

    public static final int design_bottom_sheet = 2131296497;
    public static final int design_menu_item_action_area_stub = 2131296499;
    public static final int design_menu_item_text = 2131296500;
    public static final int mtrl_child_content_container = 2131296694;
    public static final int mtrl_internal_children_alpha_tag = 2131296695;

    public static final int snackbar_action = 2131296920;
    public static final int snackbar_text = 2131296921;

    public static final int touch_outside = 2131297046;
}
