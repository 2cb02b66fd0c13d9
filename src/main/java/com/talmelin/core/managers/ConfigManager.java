/*
 * Holds the app's three configurations, each read from an asset through the stored Context:
 * internal config, app config and default book config. init registers with the event bus, stores
 * the context and then loads the three in that order, returning false at the first one that comes
 * back null. A NewConfigEvent later replaces the app config with one parsed from the event's JSON
 * and announces the change.
 */
package com.talmelin.core.managers;

import android.content.Context;

import com.talmelin.core.config.internal.InternalConfig;
import com.talmelin.core.config.v3.book.ConfigBook;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.events.app.NewConfigEvent;

import org.greenrobot.eventbus.Subscribe;

public class ConfigManager
{
    /**
     * Created eagerly, so every caller of getInstance shares the same loaded configs and flag.
     */
    private final static ConfigManager instance = new ConfigManager();
    public static ConfigManager getInstance()
    {
        return instance;
    }

    private Context context;
    private InternalConfig internalConfig = null;
    private ConfigApp configApp = null;
    private ConfigBook defaultConfigBook = null;
    /**
     * Starts true and changes only through setConfigBookUsing; useConfigBook reads it back.
     */
    private boolean configBookUsing = true;

    public ConfigApp getConfigApp()
    {
        return configApp;
    }

    public ConfigBook getDefaultConfigBook() {
        return defaultConfigBook;
    }

    public InternalConfig getInternalConfig()
    {
        return internalConfig;
    }

    public boolean init(Context context)
    {
        // The isRegistered check keeps repeated init calls from registering this subscriber twice,
        // which greenrobot EventBus rejects.
        if(!EventsManager.getEventBus().isRegistered(this))
            EventsManager.getEventBus().register(this);

        // Must be set before the loads below, since each load reads its asset through this
        // context.
        this.context = context;
        if(ConfigManager.getInstance().loadInternalConfig() == null)
            return false;
        if(ConfigManager.getInstance().loadConfigApp() == null)
            return false;
        if(ConfigManager.getInstance().loadDefaultConfigBook() == null)
            return false;
        return true;
    }

    public ConfigApp loadConfigApp()
    {
        // The reader screen is forced on after parsing, whatever the asset says.
        configApp = ConfigApp.loadFromAsset(context, "config.json");

        configApp.screens.reader.enabled = true;

        return configApp;
    }

    public ConfigBook loadDefaultConfigBook() {
        defaultConfigBook = ConfigBook.loadFromAsset(context, "default_config_book.json");
        // If the app's own asset gives nothing, the copy under core/config is used instead.
        if(defaultConfigBook == null){
            defaultConfigBook = ConfigBook.loadFromAsset(context, "core/config/default_config_book.json");
        }
        return defaultConfigBook;
    }

    public InternalConfig loadInternalConfig()
    {
        this.internalConfig = InternalConfig.loadFromAssets(context);
        return internalConfig;
    }

    @Subscribe
    public void onEvent(NewConfigEvent event) {
        // Unlike loadConfigApp, the reader flag is not forced here, so the JSON's value stands.
        configApp = ConfigApp.fromJson(event.getConfig());
        EventsManager.getInstance().publishConfigChangeEvent();
    }

    public void setConfigBookUsing(boolean isConfigBookUsing) {
        this.configBookUsing = isConfigBookUsing;
    }

    public boolean useConfigBook() {
        return configBookUsing;
    }
}
