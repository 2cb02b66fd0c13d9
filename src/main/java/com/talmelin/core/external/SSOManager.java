/*
 * Starts the SSO module named by the config: the config id, lowercased, becomes part of a class
 * name, that class's static getInstance is run by reflection, and then an SSOInitEvent carrying
 * the same config is posted.
 */
package com.talmelin.core.external;

import com.talmelin.core.config.v4.app.ConfigAppSSO;
import com.talmelin.core.events.login.SSOInitEvent;
import com.talmelin.core.managers.EventsManager;

import java.lang.reflect.Method;

public class SSOManager {
    public static void init(ConfigAppSSO ssoConfig) {
        try {
            Class<?> c = Class.forName(String.format("com.talmelin.%s.SSOManager", ssoConfig.id.toLowerCase()));
            Method method = c.getMethod("getInstance");
            method.invoke(null);
            EventsManager.getEventBus().post(new SSOInitEvent(ssoConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
