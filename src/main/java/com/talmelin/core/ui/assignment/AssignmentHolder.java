/*
 * Adapts one assignment row for a RecyclerView and keeps it in step with download and installation
 * progress. The constructor finds the AssignmentItemView with id content inside the row, and bind
 * hands it the assignment. Each download or installation event (start, progress, end, cancel) is
 * delivered on the main thread and its id is passed to that view, which ignores ids of other
 * books. The handlers run only while the holder is registered with the EventBus.
 */
package com.talmelin.core.ui.assignment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.events.download.DownloadCancelEvent;
import com.talmelin.core.events.download.DownloadEndEvent;
import com.talmelin.core.events.download.DownloadProgressEvent;
import com.talmelin.core.events.download.DownloadStartEvent;
import com.talmelin.core.events.installation.InstallationCancelEvent;
import com.talmelin.core.events.installation.InstallationEndEvent;
import com.talmelin.core.events.installation.InstallationProgressEvent;
import com.talmelin.core.events.installation.InstallationStartEvent;
import com.talmelin.core.models.book.v2.Assignment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignmentHolder extends RecyclerView.ViewHolder {

    /**
     * Hides the inherited itemView field, so inside this class itemView means the content child,
     * not the row root; it stays null when the row has no view with id content.
     */
    private AssignmentItemView itemView;
    private Assignment assignment;

    public AssignmentHolder(View convertView) {
        super(convertView);
        itemView = convertView.findViewById(R.id.content);
    }

    private void refreshInstallation(String id) {
        if (itemView != null) itemView.updateDownloadInstallation(id);
    }

    /**
     * Does nothing, not even storing the assignment, when no content view was found.
     */
    public void bind(Assignment assignment) {
        if (itemView != null) {
            this.assignment = assignment;
            itemView.setData(this.assignment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadStartEvent event) {refreshInstallation(event.getId());}
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallation(InstallationStartEvent event) {refreshInstallation(event.getId());}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadProgressEvent event) {refreshInstallation(event.getId());}
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallation(InstallationProgressEvent event) {refreshInstallation(event.getId());}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEndEvent event) {refreshInstallation(event.getId());}
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallation(InstallationEndEvent event) {refreshInstallation(event.getId());}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadCancelEvent event) {refreshInstallation(event.getId());}
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallation(InstallationCancelEvent event) {refreshInstallation(event.getId());}
}
