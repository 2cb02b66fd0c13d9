/*
 * Holds fallback values for book, reader, table-of-contents, shelf-and-store, special-features,
 * learning, register, splash-screen and forgot-password settings as public static fields, grouped
 * by name prefix. Most are colour strings written as # followed by hex digits; the rest are
 * labels, plain names, numbers, flags and four-entry colour arrays. The class does no work of its
 * own: other code reads these fields directly, so each default is kept in one place.
 */
package com.talmelin.core.config.v3.book;

/**
 * None of the fields is final, so an assignment anywhere in the program changes that default for
 * every later reader. The arrays are shared objects too, so writing one element changes it
 * everywhere.
 */
public class ConfJsonDefaultConst {
    public static String READER_MENU_SELECTION_COLOR = "#000000";
    public static String READER_MENU_TEXT_COLOR = "#FFFFFF";

    /**
     * The four level colours are separate values from the READER_MENU_BACKGROUND_COLOR array
     * below; that array also has four entries, but with different shades.
     */
    public static String READER_MENU_BACKGROUND_COLOR_LEVEL_0 = "#212121";
    public static String READER_MENU_BACKGROUND_COLOR_LEVEL_1 = "#333333";
    public static String READER_MENU_BACKGROUND_COLOR_LEVEL_2 = "#413f40";
    public static String READER_MENU_BACKGROUND_COLOR_LEVEL_3 = "#5b585a";

    public static String READER_MENU_UNDERLINE_COLOR = "#FFFFFF";

    public static String[] READER_MENU_BACKGROUND_COLOR = {"#444444", "#666666", "#888888", "#AAAAAA"};
    public static String READER_DEFAULT_BACKGROUND = "#c391a1";
    public static int READER_DEFAULT_ZOOM_LEVEL = 2;

    public static int TOC_DEFAULT_NB_ITEM_TABLET = 4;
    public static int TOC_DEFAULT_NB_ITEM_MOBILE = 2;
    public static int TOC_DEFAULT_INDEX = -1;
    public static String TOC_DEFAULT_TITLE = "Default title";
    /**
     * The plain and SECONDARY thumbnail arrays hold the same four colours in the same order but
     * are distinct arrays, so changing an element in one leaves the other as it was. The PRIMARY
     * array repeats the TOC_DEFAULT_BACKGROUND colour four times.
     */
    public static String[] TOC_DEFAULT_THUMBNAIL_BACKGROUNDS = {"#2969ef", "#4383ff", "#9fc1ff", "#8d9cd5"};
    public static String[] TOC_DEFAULT_THUMBNAIL_BACKGROUNDS_PRIMARY = {"#7d9cd5", "#7d9cd5", "#7d9cd5", "#7d9cd5"};
    public static String[] TOC_DEFAULT_THUMBNAIL_BACKGROUNDS_SECONDARY = {"#2969ef", "#4383ff", "#9fc1ff", "#8d9cd5"};
    public static String TOC_DEFAULT_BACKGROUND = "#7d9cd5";
    /**
     * Unlike the primitive flags around it, this is a boxed Boolean, so it can be set to null, and
     * unboxing that null into a boolean throws NullPointerException.
     */
    public static Boolean TOC_DEFAULT_EXPANDABLE = true;
    public static boolean TOC_V1_DEFAULT_ALLOW_GO_TO = true;
    public static boolean TOC_V1_DEFAULT_ALLOW_SWITCH = true;
    public static String TOC_DEFAULT_TEXT_COLOR = "#FFFFFF";

    /**
     * Written with eight hex digits, unlike the six-digit colours nearby, so a parser for this
     * value must accept the longer form.
     */
    public static String TOC_DEFAULT_BACKGROUND_TEXT_COLOR = "#88000000";
    public static int TOC_V1_DEFAULT_BACKGROUND_THUMBNAIL_TYPE = 0;
    public static boolean TOC_DEFAULT_BACKGROUND_THUMBNAIL = false;

    /**
     * The V1 and V2 shelf-and-store groups repeat several values as independent fields, so
     * changing one version's default does not touch the other. Only the V2 group merges the two
     * home buttons into a single "Home" text.
     */
    public static String SHELF_AND_STORE_V1_SHELF_BACKGROUND_DEFAULT = "background_shelf";
    public static String SHELF_AND_STORE_V1_STORE_BACKGROUND_DEFAULT = "background_store";
    public static String SHELF_AND_STORE_V1_GO_TO_STORE_BUTTON_TEXT_DEFAULT = "Store";
    public static String SHELF_AND_STORE_V1_GO_TO_SHELF_BUTTON_TEXT_DEFAULT = "Shelf";
    public static String SHELF_AND_STORE_V1_GO_TO_STORE_HOME_BUTTON_TEXT_DEFAULT = "Store home";
    public static String SHELF_AND_STORE_V1_GO_TO_SHELF_HOME_BUTTON_TEXT_DEFAULT = "Shelf home";
    public static String SHELF_AND_STORE_V1_SEARCH_BAR_TEXT_DEFAULT = "Search";
    public static String SHELF_AND_STORE_V1_SHELF_ITEM_VARIANT_DEFAULT = "image";
    public static String SHELF_AND_STORE_V1_STORE_ITEM_VARIANT_DEFAULT = "image";

    public static String SHELF_AND_STORE_V2_COLLECTION_TAB_VARIANT_V2_DEFAULT = "text";
    public static String SHELF_AND_STORE_V2_HOME_TAB_VARIANT_V2_DEFAULT = "image";
    public static String SHELF_AND_STORE_V2_BACKGROUND_DEFAULT = "background";
    public static String SHELF_AND_STORE_V2_SHELF_BACKGROUND_DEFAULT = "background_shelf";
    public static String SHELF_AND_STORE_V2_STORE_BACKGROUND_DEFAULT = "background_store";
    public static String SHELF_AND_STORE_V2_GO_TO_STORE_BUTTON_TEXT_DEFAULT = "Store";
    public static String SHELF_AND_STORE_V2_GO_TO_SHELF_BUTTON_TEXT_DEFAULT = "Shelf";
    public static String SHELF_AND_STORE_V2_GO_TO_STORE_AND_SHELF_HOME_BUTTON_TEXT_DEFAULT = "Home";
    public static String SHELF_AND_STORE_V2_SEARCH_BAR_TEXT_DEFAULT = "Search";
    public static String SHELF_AND_STORE_V2_SHELF_ITEM_VARIANT_DEFAULT = "image";
    public static String SHELF_AND_STORE_V2_STORE_ITEM_VARIANT_DEFAULT = "image";
    public static String SHELF_AND_STORE_V2_COLLECTION_TAB_VARIANT_V1_DEFAULT = "text";
    public static String SHELF_AND_STORE_V2_HOME_TAB_VARIANT_V1_DEFAULT = "image";


    /**
     * SPECIAL_FEATURES_V1 and MY_LEARNING_V1 hold the same five colours as separate fields. The V2
     * special-features background is a plain name rather than a colour.
     */
    public static String SPECIAL_FEATURES_V1_BACKGROUND_DEFAULT = "#3c3c46";
    public static String SPECIAL_FEATURES_V2_BACKGROUND_DEFAULT = "background";
    public static String SPECIAL_FEATURES_V1_TEXT_COLOR_DEFAULT = "#FFFFFF";
    public static String SPECIAL_FEATURES_V1_ITEM_COLOR_DEFAULT = "#111111";
    public static String SPECIAL_FEATURES_V1_ITEM_TEXT_COLOR_DEFAULT = "#FFFFFF";
    public static String SPECIAL_FEATURES_V1_ICON_COLOR_DEFAULT = "#fb8602";

    public static String MY_LEARNING_V1_BACKGROUND_DEFAULT = "#3c3c46";
    public static String MY_LEARNING_V1_TEXT_COLOR_DEFAULT = "#FFFFFF";
    public static String MY_LEARNING_V1_ITEM_COLOR_DEFAULT = "#111111";
    public static String MY_LEARNING_V1_ITEM_TEXT_COLOR_DEFAULT = "#FFFFFF";
    public static String MY_LEARNING_V1_ICON_COLOR_DEFAULT = "#fb8602";


    /**
     * Flags such as LOGO_VISIBLE and DISPLAY_TERMS are the strings "true" or "false" rather than
     * booleans, so readers must compare or parse the text.
     */
    public static String REGISTER_DEFAULT_LOGO = "logo";
    public static String REGISTER_DEFAULT_TITLE = "Register view";
    public static String REGISTER_DEFAULT_LOGO_VISIBLE = "true";
    public static String REGISTER_DEFAULT_EMAIL_TEXT = "email";
    public static String REGISTER_DEFAULT_USERNAME_TEXT = "username";
    public static String REGISTER_DEFAULT_PASSWORD_TEXT = "password";
    public static String REGISTER_DEFAULT_REPASSWORD_TEXT = "re password";
    public static String REGISTER_DEFAULT_POSITIVE_BUTTON_TEXT = "Ok";
    public static String REGISTER_DEFAULT_NEGATIVE_BUTTON_TEXT = "Cancel";
    public static String REGISTER_DEFAULT_BACKGROUND = "background";
    public static String REGISTER_DEFAULT_ANIMATION = "";
    public static String REGISTER_DEFAULT_DISPLAY_TERMS = "false";
    public static String REGISTER_DEFAULT_URL_TERMS = "";
    public static String REGISTER_DEFAULT_ACTION = "";

    public static String SPLASHSCREEN_DEFAULT_BACKGROUND = "#173247";
    public static String SPLASHSCREEN_DEFAULT_BACKGROUND_BOX = "#1d1d1e";
    public static String SPLASHSCREEN_DEFAULT_BACKGROUND_INTERMEDIATE = "#222222";
    public static String SPLASHSCREEN_DEFAULT_LOGO_VISIBLE = "true";
    public static String SPLASHSCREEN_DEFAULT_TITLE = "Login view";

    public static String FORGOTPASSWORD_DEFAULT_BACKGROUND = "#173247";
    public static String FORGOTPASSWORD_DEFAULT_BACKGROUND_INTERMEDIATE = "#222222";
    public static String FORGOTPASSWORD_DEFAULT_LOGO_VISIBLE = "true";
    public static String FORGOTPASSWORD_DEFAULT_TITLE = "Forgot password view";
}
