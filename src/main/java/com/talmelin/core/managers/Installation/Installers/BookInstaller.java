/*
 * Installs an unpacked book in three steps run by a loop over the current step: put the files at
 * the destination, have ContentManager optimize the book, then queue it with IndexationManager for
 * indexing. The step counter, stop flag, context, paths and listener come from BaseInstaller, and
 * each finished step calls nextStep. A failed copy deletes the destination and reports to the
 * listener instead of advancing.
 */
package com.talmelin.core.managers.Installation.Installers;

import android.content.Context;
import android.util.Log;

import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.Indexation.IndexationManager;
import com.talmelin.core.managers.Installation.Installation;
import com.talmelin.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Installs a book that is already unpacked: an assets folder books/&lt;src&gt; (copied) or a folder
 * on disk (moved). The three steps are copy, optimize and index.
 */
public class BookInstaller extends BaseInstaller {
    private static final String TAG = BookInstaller.class.getSimpleName();

    public BookInstaller() {
    }

    public BookInstaller(String user, String id, String src) {
        // Three steps, matching the cases 0 to 2 in start.
        super(3, id, user, src);
    }

    public BookInstaller(Installation installation) {
        super(installation);
    }

    @Override
    public boolean isAssetsInstallable(Context context, String src) {
        try {
            // The folder counts only when listing it yields at least one entry; an empty listing,
            // null or an IOException gives false.
            String[] files = context.getAssets().list(ContentManager.getInstance().getAssetsBooksFolder() + "/" + src);
            return files != null && files.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isInstallable(String src) {
        // Only an existing directory qualifies; a plain file or a missing path does not.
        return new File(src).isDirectory();
    }

    @Override
    public void start() {
        super.start();
        // mStopped is checked only between steps, so a stop requested during the copy takes effect
        // after it.
        while (mCurrentStep < mStepsCount && !mStopped) {
            switch (mCurrentStep) {
                case 0:
                    try {
                        // A context means the source lies in assets and is copied; without one the
                        // source is a folder on disk, moved into place.
                        if (mContext != null)
                            FileUtils.copyAssetsFolder(mContext, ContentManager.getInstance().getAssetsBooksFolder() + "/" + mSrc, mDst);
                        else
                            FileUtils.directoryMove(new File(mSrc), new File(mDst), false);
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to install " + mSrc + ": " + e.getMessage());
                        // a partial copy would count as an installed book
                        FileUtils.deleteRecursive(new File(mDst));
                        if (mListener != null)
                            mListener.onError(this);
                        // nextStep is not called, so this code leaves the copy step unfinished.
                        return;
                    }
                    nextStep();
                    break;
                case 1:
                    ContentManager.getInstance().optimizeBook(mId);
                    nextStep();
                    break;
                case 2:
                    IndexationManager.getInstance().add(mId);
                    nextStep();
                    break;
            }
        }
    }
}
