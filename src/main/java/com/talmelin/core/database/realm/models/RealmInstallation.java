/*
 * Defines the Realm row that records a running installation: which installer and user it belongs
 * to, its source and destination, its step count, the current step and a state string. These
 * values are updated as the installation advances.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Progress of a running installation; id is the primary key, set by createObject.
 */
public class RealmInstallation extends RealmObject {
    /**
     * There is no setter because Realm forbids changing a primary key once the object is managed;
     * creating a second row with an existing id makes Realm throw.
     */
    @PrimaryKey
    private String id;
    private int version;
    private String classInstaller;
    private String user;
    private String src;
    private String dst;
    /**
     * Progress is the pair currentStep and stepsCount, for example 2 and 5; both are plain ints
     * and read 0 on a new row.
     */
    private int stepsCount;
    private int currentStep;
    /**
     * Free text with no fixed set of values enforced here.
     */
    private String state;

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getClassInstaller() {
        return classInstaller;
    }

    public void setClassInstaller(String classInstaller) {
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
