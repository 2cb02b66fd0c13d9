/*
 * Holds the reader's feature toggles. Most are ConfigValueBoolean defaults, all on except textcopy
 * and debugWebView, followed by four plain flags read directly by Gson.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;

public class ConfigAppReaderFeatures {

    public ConfigValueBoolean accessibility = new ConfigValueBoolean("", true);
    public ConfigValueBoolean toc = new ConfigValueBoolean("", true);
    public ConfigValueBoolean bookmark = new ConfigValueBoolean("", true);
    public ConfigValueBoolean highlight = new ConfigValueBoolean("", true);
    public ConfigValueBoolean note = new ConfigValueBoolean("", true);
    public ConfigValueBoolean search = new ConfigValueBoolean("", true);
    public ConfigValueBoolean tts = new ConfigValueBoolean("", true);
    public ConfigValueBoolean textcopy = new ConfigValueBoolean("", false);
    public ConfigValueBoolean debugWebView = new ConfigValueBoolean("", false);

    /**
     * These are plain fields rather than ConfigValueBoolean, so they bypass
     * ConfigValueDeserializer.
     */
    public boolean forceDefaultConfigBook = false;
    public boolean recordResponseForExercise = false;
    public boolean disableConfigBookV3 = false;
    /**
     * displayLinks is boxed, so an explicit JSON null leaves it null, and unboxing it would then
     * throw.
     */
    public Boolean displayLinks = false;

}
