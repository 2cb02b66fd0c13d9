/*
 * Gson target for one remote-config entry: an id, a display mode, target user ids, and content
 * whose title, body and action labels are maps keyed by language, read through
 * RemoteConfigManager.getString.
 */
package com.talmelin.core.managers.remoteconfig;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteConfigParameter {

    public class Actions {
        public HashMap<String, String> hiddable;
        public HashMap<String, String> ok;
        public HashMap<String, String> refresh;
    }

    public class Content {
        public Actions actions;
        public HashMap<String, String> body;
        public HashMap<String, String> title;
    }

    public class Target {
        public ArrayList<String> userIds;
    }

    public Content content;
    public String displayMode;
    public String id;
    public Target target;

}
