/*
 * Mutable record of an installation's fields, filled through setters and read back through
 * getters; getClassInstaller is the only accessor that alters a value on the way out.
 */
package com.talmelin.core.managers.Installation;

/**
 * Stored state of an installation, read back at login so BaseInstaller.fromInstallation can resume
 * it.
 */
public class Installation {

    private String id;
    private int version;
    private String classInstaller;
    private String user;
    private String src;
    private String dst;
    /**
     * How far the installation got; BookInstaller, for one, keeps running steps while its current
     * step is below its step count.
     */
    private int stepsCount;
    private int currentStep;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The store keeps Class.toString() ("class com.example.FooInstaller"); the "class " prefix is
     * dropped here so the value is a name Class.forName accepts.
     */
    public String getClassInstaller() {
        // Removing the six-character prefix turns "class a.B" into "a.B"; null and values without
        // the prefix come back as stored.
        return classInstaller != null && classInstaller.startsWith("class ") ? classInstaller.substring(6) : classInstaller;
    }

    public void setClassInstaller(String classInstaller) {
        // Stored exactly as given; the prefix is dropped only on read, so either form may be set.
        this.classInstaller = classInstaller;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public int getStepsCount() {
        return stepsCount;
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = stepsCount;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
