/*
 * Event wrapping a ConfigAppSSO. getId reads the config's id field, so it throws a
 * NullPointerException if the event was built with null.
 */
package com.talmelin.core.events.login;

import com.talmelin.core.config.v4.app.ConfigAppSSO;

public class SSOInitEvent {

    private final ConfigAppSSO config;

    public SSOInitEvent(ConfigAppSSO config) {
        this.config = config;
    }

    public String getId() {
        return this.config.id;
    }

    public ConfigAppSSO getConfig(){
        return this.config;
    }

}
