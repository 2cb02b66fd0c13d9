/*
 * Holds the views of one licence row, each looked up once by id when the holder is built, so the
 * adapter can fill them on every bind without searching the row layout again.
 */
package com.talmelin.core.ui.bookdetails;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;

/**
 * Row of the licences list (book_details_license_item).
 */
public class BookLicenseViewHolder extends RecyclerView.ViewHolder {
    public final TextView type, id, startDate, startHour, endDate, endMsg, otherLicenses;
    public final ImageView copy;
    public final FrameLayout sep;
    public final Space space;

    /**
     * findViewById returns null for an id the inflated row lacks, and since the fields are final
     * such a field stays null for the whole life of the holder.
     */
    public BookLicenseViewHolder(View itemView) {
        super(itemView);
        type = itemView.findViewById(R.id.license_type);
        id = itemView.findViewById(R.id.license_id);
        startDate = itemView.findViewById(R.id.license_start_date);
        startHour = itemView.findViewById(R.id.license_start_hour);
        endDate = itemView.findViewById(R.id.license_end_date);
        endMsg = itemView.findViewById(R.id.license_end_msg);
        otherLicenses = itemView.findViewById(R.id.other_licenses);
        copy = itemView.findViewById(R.id.license_copy);
        sep = itemView.findViewById(R.id.sep_license);
        space = itemView.findViewById(R.id.space);
    }
}
