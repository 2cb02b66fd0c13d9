package com.talmelin.core.analytics;

/**
 * Base of the analytics engines: holds the name the manager keys the engine by, and its active
 * flag; an engine starts active.
 */
public abstract class AnalyticsEngine implements IAnalyticsEngine {

    private String name;
    /**
     * Starts true, so an engine counts as active until setActive(false) is called.
     */
    private boolean active = true;

    /**
     * The name is stored as given; null and duplicates are not checked here.
     */
    public AnalyticsEngine(String name) {
        this.name = name;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
