/*
 * Groups fixed int arrays, each listing its values in ascending order, plus int positions into the
 * WeekView array. Most arrays are final fields with no initializer, so the static block must
 * assign each of them exactly once. The few with inline initializers are set first, because static
 * initializers run in textual order. A reader picks a value by its position, so the WeekView_*
 * constants stay correct only while WeekView keeps its current order and length.
 */
package com.solrafen.snappii.calendar;

public abstract class R$styleable {
    /**
     * Left unassigned here; Java requires the static block below to assign it exactly once, or the
     * class does not compile.
     */
    public static final int[] ActionBar;
    /**
     * Initialized inline, so it is already set before the static block starts; its single value is
     * also the first value of CoordinatorLayout_Layout and LinearLayoutCompat_Layout.
     */
    public static final int[] ActionBarLayout = {16842931};
    public static final int[] ActionMenuItemView = {16843071};
    /**
     * Zero-length array: any position lookup into it throws ArrayIndexOutOfBoundsException, and a
     * loop over it runs no iterations.
     */
    public static final int[] ActionMenuView = {};
    public static final int[] ActionMode;
    public static final int[] ActivityChooserView;
    public static final int[] AlertDialog;
    public static final int[] AnimatedStateListDrawableCompat;
    public static final int[] AnimatedStateListDrawableItem;
    public static final int[] AnimatedStateListDrawableTransition;
    public static final int[] AppCompatImageView;
    public static final int[] AppCompatSeekBar;
    public static final int[] AppCompatTextHelper;
    public static final int[] AppCompatTextView;
    public static final int[] AppCompatTheme;
    public static final int[] ButtonBarLayout;
    public static final int[] ColorStateListItem;
    public static final int[] CompoundButton;
    public static final int[] CoordinatorLayout;
    public static final int[] CoordinatorLayout_Layout;
    public static final int[] DrawerArrowToggle;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    public static final int[] LinearLayoutCompat;
    public static final int[] LinearLayoutCompat_Layout;
    public static final int[] ListPopupWindow;
    public static final int[] MenuGroup;
    public static final int[] MenuItem;
    public static final int[] MenuView;
    public static final int[] PopupWindow;
    public static final int[] PopupWindowBackgroundState;
    public static final int[] RecycleListView;
    public static final int[] RecyclerView;
    public static final int[] SearchView;
    public static final int[] Spinner;
    public static final int[] StateListDrawable;
    public static final int[] StateListDrawableItem;
    public static final int[] SwitchCompat;
    public static final int[] TextAppearance;
    public static final int[] Toolbar;
    public static final int[] View;
    public static final int[] ViewBackgroundHelper;
    public static final int[] ViewStubCompat;
    /**
     * The WeekView_* positions below index this array; it must hold 36 values for indices 0
     * through 35 to be valid.
     */
    public static final int[] WeekView;
    /**
     * Positions 0 to 35 follow the order of the WeekView array, one per slot; WeekView_columnGap =
     * 0 selects the first value, 2130968764.
     */
    public static final int WeekView_columnGap = 0;
    public static final int WeekView_dayBackgroundColor = 1;
    public static final int WeekView_dayNameLength = 2;
    public static final int WeekView_eventCornerRadius = 3;
    public static final int WeekView_eventMarginVertical = 4;
    public static final int WeekView_eventPadding = 5;
    public static final int WeekView_eventTextColor = 6;
    public static final int WeekView_eventTextSize = 7;
    public static final int WeekView_firstDayOfWeek = 8;
    public static final int WeekView_futureBackgroundColor = 9;
    public static final int WeekView_futureWeekendBackgroundColor = 10;
    public static final int WeekView_headerColumnBackground = 11;
    public static final int WeekView_headerColumnPadding = 12;
    public static final int WeekView_headerColumnTextColor = 13;
    public static final int WeekView_headerRowBackgroundColor = 14;
    public static final int WeekView_headerRowPadding = 15;
    public static final int WeekView_horizontalFlingEnabled = 16;
    public static final int WeekView_hourHeight = 17;
    public static final int WeekView_hourSeparatorColor = 18;
    public static final int WeekView_hourSeparatorHeight = 19;
    public static final int WeekView_maxHourHeight = 20;
    public static final int WeekView_minHourHeight = 21;
    /**
     * Example: WeekView_noOfVisibleDays = 22 selects WeekView[22], the 23rd value, which is
     * 2130969052.
     */
    public static final int WeekView_noOfVisibleDays = 22;
    public static final int WeekView_nowLineColor = 23;
    public static final int WeekView_nowLineThickness = 24;
    public static final int WeekView_overlappingEventGap = 25;
    public static final int WeekView_pastBackgroundColor = 26;
    public static final int WeekView_pastWeekendBackgroundColor = 27;
    public static final int WeekView_showDistinctPastFutureColor = 28;
    public static final int WeekView_showDistinctWeekendColor = 29;
    public static final int WeekView_showNowLine = 30;
    public static final int WeekView_textSize = 31;
    public static final int WeekView_todayBackgroundColor = 32;
    public static final int WeekView_todayHeaderTextColor = 33;
    public static final int WeekView_verticalFlingEnabled = 34;
    /**
     * Highest position, equal to WeekView.length - 1. A value added to WeekView without a matching
     * constant has no name; if a value is removed, this index throws.
     */
    public static final int WeekView_xScrollingSpeed = 35;

    static {
        // Built in a local variable and then stored; the result is the same as assigning the field
        // directly, because the final field is still written only once.
        int[] actionBarAttrs = {2130968640, 2130968641, 2130968642, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968789, 2130968796, 2130968797, 2130968817, 2130968889, 2130968894, 2130968899, 2130968900, 2130968906, 2130968918, 2130968931, 2130969030, 2130969049, 2130969075, 2130969081, 2130969082, 2130969147, 2130969150, 2130969221, 2130969232};
        ActionBar = actionBarAttrs;
        // Shares several values with ActionBar, such as 2130968640 and 2130968641, but each array
        // is a separate object, so writing to one never changes another.
        ActionMode = new int[]{2130968640, 2130968641, 2130968744, 2130968889, 2130969150, 2130969232};
        ActivityChooserView = new int[]{2130968830, 2130968919};
        AlertDialog = new int[]{16842994, 2130968680, 2130968681, 2130969018, 2130969019, 2130969046, 2130969118, 2130969120};
        // Holds the same six values as StateListDrawable in a separate array object, so the two
        // compare unequal with == and equal with Arrays.equals.
        AnimatedStateListDrawableCompat = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        AnimatedStateListDrawableItem = new int[]{16842960, 16843161};
        AnimatedStateListDrawableTransition = new int[]{16843161, 16843849, 16843850, 16843851};
        AppCompatImageView = new int[]{16843033, 2130969131, 2130969219, 2130969220};
        AppCompatSeekBar = new int[]{16843074, 2130969216, 2130969217, 2130969218};
        AppCompatTextHelper = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        AppCompatTextView = new int[]{16842804, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639, 2130968802, 2130968803, 2130968804, 2130968805, 2130968807, 2130968808, 2130968809, 2130968810, 2130968818, 2130968854, 2130968858, 2130968868, 2130968940, 2130969010, 2130969182, 2130969208};
        // The longest array here; inserting or removing a value shifts every later position, so
        // any index kept for it elsewhere must move with it.
        AppCompatTheme = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968611, 2130968621, 2130968622, 2130968623, 2130968624, 2130968633, 2130968655, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968683, 2130968684, 2130968710, 2130968715, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968759, 2130968760, 2130968763, 2130968782, 2130968793, 2130968794, 2130968795, 2130968798, 2130968800, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968899, 2130968917, 2130969014, 2130969015, 2130969016, 2130969017, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969064, 2130969065, 2130969066, 2130969074, 2130969076, 2130969086, 2130969088, 2130969089, 2130969090, 2130969101, 2130969102, 2130969103, 2130969104, 2130969128, 2130969129, 2130969154, 2130969193, 2130969194, 2130969195, 2130969196, 2130969198, 2130969199, 2130969200, 2130969201, 2130969204, 2130969205, 2130969237, 2130969238, 2130969239, 2130969240, 2130969262, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280};
        ButtonBarLayout = new int[]{2130968625};
        ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968626, 2130968938};
        CompoundButton = new int[]{16843015, 2130968678, 2130968685, 2130968686};
        CoordinatorLayout = new int[]{2130968937, 2130969141};
        // Its first value matches ActionBarLayout and LinearLayoutCompat_Layout; the rest ascend
        // from there like every other array.
        CoordinatorLayout_Layout = new int[]{16842931, 2130968947, 2130968948, 2130968949, 2130968993, 2130969002, 2130969003};
        DrawerArrowToggle = new int[]{2130968631, 2130968632, 2130968645, 2130968749, 2130968806, 2130968879, 2130969127, 2130969212};
        FontFamily = new int[]{2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865};
        // Shares 2130968868 with AppCompatTextView and TextAppearance; each array keeps its own
        // position for it.
        FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968857, 2130968867, 2130968868, 2130968869, 2130969247};
        GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        GradientColorItem = new int[]{16843173, 16844052};
        LinearLayoutCompat = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968797, 2130968799, 2130969039, 2130969113};
        LinearLayoutCompat_Layout = new int[]{16842931, 16842996, 16842997, 16843137};
        ListPopupWindow = new int[]{16843436, 16843437};
        MenuGroup = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        MenuItem = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968610, 2130968629, 2130968769, 2130968912, 2130968913, 2130969055, 2130969109, 2130969241};
        MenuView = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969077, 2130969145};
        PopupWindow = new int[]{16843126, 16843465, 2130969056};
        PopupWindowBackgroundState = new int[]{2130969133};
        RecycleListView = new int[]{2130969058, 2130969061};
        RecyclerView = new int[]{16842948, 16842987, 16842993, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968946, 2130969092, 2130969126, 2130969132};
        SearchView = new int[]{16842970, 16843039, 16843296, 16843364, 2130968737, 2130968765, 2130968792, 2130968881, 2130968914, 2130968945, 2130969083, 2130969084, 2130969099, 2130969100, 2130969146, 2130969151, 2130969263};
        Spinner = new int[]{16842930, 16843126, 16843131, 16843362, 2130969075};
        StateListDrawable = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // Single value, which is also the second value of AnimatedStateListDrawableItem and the
        // first of AnimatedStateListDrawableTransition.
        StateListDrawableItem = new int[]{16843161};
        SwitchCompat = new int[]{16843044, 16843045, 16843074, 2130969117, 2130969130, 2130969152, 2130969153, 2130969155, 2130969213, 2130969214, 2130969215, 2130969244, 2130969245, 2130969246};
        TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968858, 2130968868, 2130969182, 2130969208};
        Toolbar = new int[]{16842927, 16843072, 2130968679, 2130968745, 2130968746, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130969030, 2130969031, 2130969036, 2130969040, 2130969047, 2130969048, 2130969075, 2130969147, 2130969148, 2130969149, 2130969221, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969230, 2130969231};
        View = new int[]{16842752, 16842970, 2130969059, 2130969060, 2130969211};
        ViewBackgroundHelper = new int[]{16842964, 2130968643, 2130968644};
        ViewStubCompat = new int[]{16842960, 16842994, 16842995};
        // Assigned last in the static block; its 36 ascending values line up with the WeekView_*
        // positions 0 to 35 declared above.
        WeekView = new int[]{2130968764, 2130968790, 2130968791, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968855, 2130968877, 2130968878, 2130968883, 2130968884, 2130968885, 2130968887, 2130968888, 2130968901, 2130968902, 2130968903, 2130968904, 2130969037, 2130969043, 2130969052, 2130969053, 2130969054, 2130969057, 2130969072, 2130969073, 2130969111, 2130969112, 2130969115, 2130969209, 2130969233, 2130969234, 2130969259, 2130969281};
    }
}
