/*
 * Top bar configuration holding an ordered menu of items. The field initializer fills the menu
 * with eight items, from user profile through logout, each with showAsAction set to never.
 * Subclasses such as ConfigAppShelfTopBar replace this menu in their constructors with their own
 * list, which ends with these same eight items.
 */
package com.talmelin.core.config.v4.app;

import java.util.ArrayList;

public class ConfigAppTopBar {
    /**
     * Built for each instance on a fresh list, so instances never share a list. Because the call
     * is virtual, a subclass that overrides getDefaultTopBar changes what this initializer builds.
     */
    protected ArrayList<ConfigAppTopBarMenuItem> menu = getDefaultTopBar();

    public ConfigAppTopBar() {

    }

    /**
     * Returns a new list on each call, so callers can change it without affecting other menus.
     * Each item gets an id, an @-prefixed title key and showAsAction never; no icon is set.
     */
    public ArrayList<ConfigAppTopBarMenuItem> getDefaultTopBar() {
        ArrayList<ConfigAppTopBarMenuItem> menu = new ArrayList<>();

        ConfigAppTopBarMenuItem itemAccountInfos = new ConfigAppTopBarMenuItem();
        itemAccountInfos.id = "action_user_profile";
        itemAccountInfos.title = "@GT_MENU_ITEM_USER_PROFILE";
        itemAccountInfos.showAsAction = "never";
        menu.add(itemAccountInfos);

        ConfigAppTopBarMenuItem itemUpdateScreeen = new ConfigAppTopBarMenuItem();
        itemUpdateScreeen.id = "action_updates";
        itemUpdateScreeen.title = "@GT_MENU_ITEM_CONTENT_UPDATES";
        itemUpdateScreeen.showAsAction = "never";
        menu.add(itemUpdateScreeen);

        ConfigAppTopBarMenuItem itemLanguage = new ConfigAppTopBarMenuItem();
        itemLanguage.id = "action_language";
        itemLanguage.title = "@GT_MENU_ITEM_LANGUAGE";
        itemLanguage.showAsAction = "never";
        menu.add(itemLanguage);

        ConfigAppTopBarMenuItem itemTermsAndCond = new ConfigAppTopBarMenuItem();
        itemTermsAndCond.id = "action_terms_and_conditions";
        itemTermsAndCond.title = "@GT_TERMS_AND_CONDITIONS";
        itemTermsAndCond.showAsAction = "never";
        menu.add(itemTermsAndCond);

        ConfigAppTopBarMenuItem itemSupport = new ConfigAppTopBarMenuItem();
        itemSupport.id = "action_support";
        itemSupport.title = "@GT_MENU_ITEM_SUPPORT";
        itemSupport.showAsAction = "never";
        menu.add(itemSupport);

        ConfigAppTopBarMenuItem itemPrivacyPolicy = new ConfigAppTopBarMenuItem();
        itemPrivacyPolicy.id = "action_privacy_policy";
        itemPrivacyPolicy.title = "@GT_READER_PRIVACY_POLICY";
        itemPrivacyPolicy.showAsAction = "never";
        menu.add(itemPrivacyPolicy);

        ConfigAppTopBarMenuItem itemRestorePurchase = new ConfigAppTopBarMenuItem();
        itemRestorePurchase.id = "action_restore_purchase";
        itemRestorePurchase.title = "@GT_MENU_ITEM_RESTORE_PURCHASE";
        itemRestorePurchase.showAsAction = "never";
        menu.add(itemRestorePurchase);

        ConfigAppTopBarMenuItem itemLogout = new ConfigAppTopBarMenuItem();
        itemLogout.id = "action_logout";
        itemLogout.title = "@GT_MENU_ITEM_LOGOUT";
        itemLogout.showAsAction = "never";
        menu.add(itemLogout);

        return menu;
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller change this top bar's
     * menu.
     */
    public ArrayList<ConfigAppTopBarMenuItem> getMenu() {
        return menu;
    }
}
