/*
 * Installs a .zip book in three steps: unzip into the book's destination, optimize the book by id,
 * then add it to the index. It follows the same loop as the epub installer, but step 1 has no
 * failure check, so only an unzip error ends the run early through onError. The loop stops when
 * all steps are done or when stop has been called.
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

public class ZipBookInstaller extends BaseInstaller {

    /**
     * Leaves mCurrentProgress at 0, so reported progress moves only when a step ends.
     */
    private static void onUnzipProgress(String filename, int progress) {
    }

    public ZipBookInstaller() {

    }

    public ZipBookInstaller(String user,String id, String src) {
        // The three steps are cases 0 to 2 in start.
        super(3, id, user, src);
    }

    public ZipBookInstaller(Installation installation) {
        super(installation);
    }

    @Override
    public boolean isAssetsInstallable(Context context, String src) {
        return isInstallable(src);
    }

    @Override
    public boolean isInstallable(String src) {
        // The suffix check is case-sensitive, so a name ending in ".ZIP" is not accepted.
        return src.endsWith(".zip");
    }

    @Override
    public void start()
    {
        super.start();
        while (mCurrentStep < mStepsCount && !mStopped)
        {
            switch (mCurrentStep)
            {
                case 0:
                    // An assets zip is first copied into the books folder, as the epub installer does.
                    if (mContext != null) {
                        FileUtils.copyAssets(mContext, ContentManager.getInstance().getBooksPath(), ContentManager.getInstance().getAssetsBooksFolder(), new String[]{mSrc});
                        mSrc = ContentManager.getInstance().getBooksPath() + "/" + mSrc;
                    }
                    UnzipError unzipError = UnzipManager.unzipSync(mId, mSrc, mDst, true, ZipBookInstaller::onUnzipProgress);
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
                    // The result is not checked; this step always advances.
                    ContentManager.getInstance().optimizeBook(mId);
                    nextStep();
                    break;
                case 2:
                    // Last step; its nextStep reaches mStepsCount, which triggers onFinish and the
                    // end event.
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
