/*
 * Holds one theme: named colors, resource names for the desk bar items, highlight and search
 * colors, font file names and a selection color. Most values sit inside ConfigValue wrappers that
 * pair a label with an rgba, hex or plain string. getValueForKey reads any field by its exact name
 * through reflection, which lets a caller pick a theme value from a key string without a switch
 * over fields. It returns null when the name is unknown.
 */
package com.talmelin.core.config.v4.app;

import com.google.gson.JsonArray;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueColorList;
import com.talmelin.core.config.v3.base.ConfigValueString;

import java.lang.reflect.Field;

public class ConfigAppTheme {
    public String label = "default";

    public ConfigValueColor primaryColor = new ConfigValueColor("Primary Color", "rgba(16,129,127,1)");
    public ConfigValueColor primaryBackColor = new ConfigValueColor("Primary Back Color", "rgba(255,255,255,1)");
    public ConfigValueColor defaultColor = new ConfigValueColor("Default Color", "rgba(183,201,206,1)");
    public ConfigValueColor fontDarkGrey = new ConfigValueColor("Font dark grey", "rgba(52,73,94,1)");
    public ConfigValueColor fontWarmGrey = new ConfigValueColor("Font warm grey", "rgba(151,151,151,1)");

    public ConfigValueColor inverseColor = new ConfigValueColor("Inverse Color", "rgba(52,73,94,1)");
    public ConfigValueColor dangerColor = new ConfigValueColor("Danger Color", "rgba(208,0,0,1)");
    public ConfigValueColor disabledColor = new ConfigValueColor("Disabled Color", "rgba(151,151,151,1)");
    public ConfigValueColor secondaryColor = new ConfigValueColor("Seondary Color", "rgba(74,144,226,1)");
    public ConfigValueColor successColor = new ConfigValueColor("Success Color", "rgba(46,204,113,1)");
    public ConfigValueColor infoColor = new ConfigValueColor("Info Color", "rgba(52,152,219,1)");
    public ConfigValueColor warningColor = new ConfigValueColor("Warning Color", "rgba(241,196,156,1)");

    /**
     * Unlike the other colors, thirdColor and fourthColor have no default, so they stay null
     * unless set from JSON or by a merge.
     */
    public ConfigValueColor thirdColor;
    public ConfigValueColor fourthColor;

    public ConfigValueString gt_desk_item_library = new ConfigValueString("barItemLibrary", "bar_item_library");
    public ConfigValueString gt_desk_item_store = new ConfigValueString("barItemStore", "bar_item_store");
    public ConfigValueString gt_desk_item_profile = new ConfigValueString("barItemProfile", "bar_item_profile");
    public ConfigValueString gt_desk_item_notification = new ConfigValueString("barItemNotification", "bar_item_notification");
    public ConfigValueString gt_desk_item_stats = new ConfigValueString("barItemStats", "bar_item_stats");
    public ConfigValueString gt_desk_item_assignment = new ConfigValueString("barItemAssignment", "bar_item_assignment");

    /**
     * createHighlightColors runs during construction and supplies five hex colors in a fixed
     * order.
     */
    public ConfigValueColorList highlightColors = new ConfigValueColorList("highlightColors", createHighlightColors());
    public ConfigValueColor searchHighlightColor = new ConfigValueColor("Color for highlighting search", "#F2007D");
    public ConfigValueColor searchBackgroundColor = new ConfigValueColor("Background color for search content cell", "rgba(26,188,156,1)");
    public ConfigValueColor searchTextColor = new ConfigValueColor("Text color for search content cell", "rgba(255,255,255,1)");

    public ConfigValueString fontNormal = new ConfigValueString("", "Open Sans-Regular.ttf");
    public ConfigValueString fontSemiBold = new ConfigValueString("", "Open Sans-Semibold.ttf");
    public ConfigValueString fontBold = new ConfigValueString("", "Open Sans-Bold.ttf");

    /**
     * A primitive int rather than a ConfigValueColor wrapper, so it can never be null.
     */
    public int selectionColor = 0xff0288d1;

    private JsonArray createHighlightColors() {
        JsonArray array = new JsonArray();
        array.add("#ffeb6b");
        array.add("#c0ed72");
        array.add("#add8ff");
        array.add("#ffb0ca");
        array.add("#d9b2ff");
        return array;
    }

    /**
     * Searches from the runtime class up through its superclasses for a declared field with this
     * exact name; setAccessible lets it read private fields too. The result is cast to the
     * caller's T without a check, so a wrong T fails with ClassCastException at the call site, not
     * here. It returns null both when no class declares the name and when the field holds null.
     * For example, getValueForKey("primaryColor") returns the ConfigValueColor built with
     * rgba(16,129,127,1).
     */
    public <T> T getValueForKey(String key) {
        Field field;
        Class<?> clazz = this.getClass();
        while (clazz != null) {
            try {
                field = clazz.getDeclaredField(key);
                field.setAccessible(true);
                return (T) field.get(this);
            } catch (NoSuchFieldException nsfe) {
                // A missing field is not an error at this level: the loop moves on to the
                // superclass and ends once the class above Object is null.
                clazz = clazz.getSuperclass();
                continue;
            } catch (Exception e) {
                // Any other reflection failure, such as an access error, is wrapped as
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
