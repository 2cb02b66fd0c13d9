/*
 * Installs an .epub book in three steps: unzip the file into the book's destination, optimize the
 * unpacked content, then add the book to the index. start loops over the steps from mCurrentStep
 * until all are done or stop is called, advancing through nextStep, so a restored installer
 * resumes at its saved step. A failure in either of the first two steps reports onError and ends
 * the loop at once.
 */
package com.talmelin.core.managers.Installation.Installers;

import android.content.Context;

import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.Indexation.IndexationManager;
import com.talmelin.core.managers.Installation.Installation;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.UnzipError;
import com.talmelin.core.utils.UnzipManager;

import java.io.File;

public class EpubBookInstaller extends BaseInstaller{
    /**
     * Does nothing with unzip progress, so mCurrentProgress stays 0 and reported progress jumps
     * per step: 33, 66 and 100 for three steps.
     */
    private static void onUnzipProgress(String filename, int progress) {
    }

    public EpubBookInstaller() {
    }

    public EpubBookInstaller(String user,String id, String src) {
        // Three steps, matching cases 0 to 2 in start.
        super(3, id, user, src);
    }

    public EpubBookInstaller(Installation installation) {
        super(installation);
    }

    @Override
    public String getState() {
        return null;
    }

    @Override
    public void setState(String state) {

    }

    @Override
    public boolean isAssetsInstallable(Context context, String src) {
        // Assets sources are accepted by the same suffix test as file paths; the context is not
        // consulted.
        return isInstallable(src);
    }

    @Override
    public boolean isInstallable(String src) {
        // The suffix check is case-sensitive, so a name ending in ".EPUB" is not accepted.
        return src.endsWith(".epub");
    }

    @Override
    public void start() {
        super.start();
        com.talmelin.core.models.book.v1.BookStructure bookPath;
        while (mCurrentStep < mStepsCount && !mStopped)
        {
            switch (mCurrentStep)
            {
                case 0:
                    // With a Context, the source names a file in the assets books folder; it is
                    // copied into the books folder and mSrc is pointed at the copy, so the unzip
                    // and any delete use that path.
                    if (mContext != null){
                        FileUtils.copyAssets(mContext, ContentManager.getInstance().getBooksPath(), ContentManager.getInstance().getAssetsBooksFolder(), new String[]{mSrc});
                        mSrc = ContentManager.getInstance().getBooksPath() + "/" + mSrc;
                    }
                    UnzipError unzipError = UnzipManager.unzipSync(mId, mSrc, mDst, true, EpubBookInstaller::onUnzipProgress);
                    if (unzipError != UnzipError.NO_ERROR){
                        new File(mSrc).delete();
                        if (mListener != null)
                            mListener.onError(this);
                        // the source file is gone, retrying cannot succeed
                        return;
                    }

                    else{
                        nextStep();
                    }
                    break;
                case 1:
                    // Works on the unpacked folder, so it relies on step 0 having run, either in
                    // this run or before a restore.
                    bookPath = ContentManager.getInstance().optimizeEpub(mDst);
                    // If optimizeEpub returns null, the error is reported and the install ends.
                    if (bookPath != null) {
                        nextStep();
                    }
                    else {
                        if (mListener != null)
                            mListener.onError(this);
                        return;
                    }
                    break;
                case 2:
                    // Indexing is the last step; its nextStep reaches mStepsCount and triggers
                    // onFinish and the end event.
                    IndexationManager.getInstance().add(mId);
                    nextStep();
                    break;
            }
        }
    }

    @Override
    public void stop()
    {
        super.stop();
    }
}
