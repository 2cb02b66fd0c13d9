/*
 * Runs a book installation as a fixed number of numbered steps on a thread of its own. Subclasses
 * loop in start over mCurrentStep and call nextStep after each step; nextStep advances the
 * counter, tells the listener to update or finish, and posts progress and end events. An installer
 * is either built fresh with a step count or restored from a stored Installation, whose installer
 * class name is loaded by reflection, so a restored run carries on at its saved step. stop only
 * sets a flag that the subclass loop and nextStep check.
 */
package com.talmelin.core.managers.Installation.Installers;

import android.content.Context;
import android.util.Log;

import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.Installation.Installation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class BaseInstaller implements Runnable{

    public interface InstallerListener {
        void onError (BaseInstaller baseInstaller);
        void onFinish (BaseInstaller baseInstaller);
        void onStartStep (BaseInstaller baseInstaller);
    }

    protected int mStepsCount;
    protected String mId;
    protected String mUser;
    protected String mSrc;
    protected String mDst;
    /**
     * Set by stop and read between steps; a step that is already running is not interrupted.
     */
    protected boolean mStopped;
    /**
     * Index of the step to run next; it equals mStepsCount once every step is done.
     */
    protected int mCurrentStep;
    /**
     * Percent done within the current step, 0 to 100; nextStep resets it to 0.
     */
    protected int mCurrentProgress;
    protected boolean mPostEvents;
    protected InstallerListener mListener;
    /**
     * Non-null only when getAssetsInstaller set it; subclasses then copy the source from the app
     * assets, and the end event reports whether it was set.
     */
    protected Context mContext;

    private static String TAG = BaseInstaller.class.getSimpleName();

    public static BaseInstaller fromInstallation(Installation installation) {
        try {
            // The stored class name must name a subclass with a public constructor taking an
            // Installation; otherwise the error is printed and null is returned.
            Class<?> classe = Class.forName(installation.getClassInstaller());
            Constructor<?> cons = classe.getConstructor(Installation.class);
            return(BaseInstaller)cons.newInstance(installation);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Leaves every field at its default; the manager's prototypes are built this way and are only
     * asked whether they accept a source.
     */
    public BaseInstaller() {

    }

    public BaseInstaller(int steps, String id, String user, String src)
    {
        mStopped = false;
        mStepsCount = steps;
        mCurrentStep = -1;
        mPostEvents = true;
        mId = id;
        mCurrentStep = 0;
        mCurrentProgress = 0;
        mUser = user;
        mSrc = src;
        // The destination folder is derived from the book id alone.
        mDst = ContentManager.getInstance().buildBookPath(mId);
    }

    /**
     * mStopped and mContext keep their defaults, so a restored installer starts out running and is
     * treated as a non-assets install; mCurrentProgress restarts at 0 for the saved step.
     */
    public BaseInstaller(Installation installation) {
        mId = installation.getId();
        mUser = installation.getUser();
        mSrc = installation.getSrc();
        mDst = installation.getDst();
        mStepsCount = installation.getStepsCount();
        mCurrentStep = installation.getCurrentStep();
        mCurrentProgress = 0;
        mPostEvents = true;
        setState(installation.getState());
    }

    public void enableEvents(boolean enable) {
        mPostEvents = enable;
    }

    public int getCurrentProgress() {
        return(mCurrentProgress);
    }

    public int getCurrentStep() {
        return(mCurrentStep);
    }

    public String getDst() {
        return mDst;
    }

    /**
     * Each step covers an equal share of 0 to 100. For example, with 3 steps at step 1 and 50
     * progress, the result is 50. When mCurrentStep reaches mStepsCount, the result is 100.
     */
    public int getGlobalProgress() {
        int result;
        if (mCurrentStep < mStepsCount) {
            float start = (float) mCurrentStep / mStepsCount;
            float end = (float) (mCurrentStep+1) / mStepsCount;
            // Truncates toward zero: with 3 steps at step 0 and 50 progress, 0.1667 times 100
            // gives 16.
            result = (int) ((start + ((end - start) * mCurrentProgress / 100)) * 100);
        } else
            result = 100;
        return (result);
    }

    public String getId()
    {
        return mId;
    }

    public String getSrc()
    {
        return mSrc;
    }

    public int getSteps()
    {
        return mStepsCount;
    }
    public String getUser() {
        return mUser;
    }

    public boolean nextStep()
    {
        // A stopped installer neither advances nor reports, so the subclass loop, seeing mStopped,
        // ends without an end event.
        if (mStopped)
            return(false);
        mCurrentStep++;
        mCurrentProgress = 0;

        Log.i(TAG, "Book " + mId + " " + mCurrentStep + "/" + mStepsCount);
        if (mListener != null) {
            // Reaching mStepsCount means the last step just finished; any lower count means
            // another step is starting.
            if (mCurrentStep == mStepsCount)
                mListener.onFinish(this);
            else
                mListener.onStartStep(this);
        }
        if (mPostEvents){
            EventsManager.getInstance().publishInstallationProgressEvent(mId, getGlobalProgress());
            if (mCurrentStep == mStepsCount) {
                try {
                    // The pause runs on the installer thread, between the final progress event and
                    // the end event.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The end event carries whether a Context was set on this installer.
                EventsManager.getInstance().publishInstallationEndEvent(mId, mContext != null);
            }
        }

        return(true);
    }

    @Override
    public void run() {
        start();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setCurrentStep(int currentStep) {
        mCurrentStep = currentStep;
    }

    public void setListener(InstallerListener listener)
    {
        mListener = listener;
    }

    public void start()
    {
        // A restored installer past step 0 does not announce a start again; subclasses call this
        // before their step loop.
        if (mCurrentStep == 0)
            if (mPostEvents)
                EventsManager.getInstance().publishInstallationStartEvent(mId);
    }

    public void stop()
    {
        mStopped = true;
    }

    /**
     * Hook for extra per-installer state; the Installation constructor hands the stored state to
     * setState.
     */
    public String getState() {
        return "";
    }

    public void setState(String state) {

    }

    /**
     * Defaults to false, so a subclass that does not override this is never picked for a source.
     */
    public boolean isInstallable(String src) {
        return false;
    }
    public boolean isAssetsInstallable(Context context, String src) { return false; }
}
