/*
 * Settings for the user profile screen: an avatar image name plus the templates holder.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppUserProfile extends ConfigAppViewBase {
    public String avatarImg = "avatar_default";
    public ConfigAppUserProfileViews templates = new ConfigAppUserProfileViews();
}
