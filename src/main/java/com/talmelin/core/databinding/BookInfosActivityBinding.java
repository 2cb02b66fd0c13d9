/*
 * Binds the book_infos_activity layout to a holder that exposes forty-six child views as public
 * final fields next to a ConstraintLayout root. inflate builds the tree without attaching it, adds
 * it to a parent if asked, and passes the root to bind. bind looks up each child by id in a fixed
 * order and calls the private constructor only when every lookup has found a view. The fields span
 * eleven ConstraintLayouts, nineteen TextViews, four ImageViews, five FrameLayouts, two
 * LinearLayouts, two GtButtons, and one each of CardView, WebView and RecyclerView, each typed as
 * in its lookup.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;

/**
 * The private constructor means instances come only from bind or inflate, and getRoot returns the
 * root already typed as ConstraintLayout.
 */
public final class BookInfosActivityBinding implements ViewBinding {
  /**
   * This is the very view handed to bind, kept as a reference and reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is set once by the constructor and is never null, because bind throws rather
   * than build the holder when any lookup returns null.
   */
  @NonNull
  public final ConstraintLayout about;

  @NonNull
  public final TextView aboutTitle;

  @NonNull
  public final ConstraintLayout actions;

  @NonNull
  public final ConstraintLayout activity;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final ConstraintLayout annotations;

  @NonNull
  public final TextView author;

  @NonNull
  public final ImageView bookmarkImageView;

  @NonNull
  public final TextView bookmarkTextView;

  @NonNull
  public final ConstraintLayout bookmarks;

  /**
   * The view under cardView must be an AndroidX CardView or a subclass of it, or the lookup fails
   * by cast.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final ConstraintLayout description;

  /**
   * Typed as WebView, so bind accepts the description_text view only if it is one. A view of
   * another class there fails by cast, not with the missing-view message.
   */
  @NonNull
  public final WebView descriptionText;

  @NonNull
  public final TextView descriptionTitle;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final ImageView highlightImageView;

  @NonNull
  public final TextView highlightTextView;

  @NonNull
  public final ConstraintLayout highlights;

  @NonNull
  public final FrameLayout inAppLoader;

  @NonNull
  public final TextView lastOpen;

  @NonNull
  public final TextView lastOpenValue;

  /**
   * Only referenced here; bind sets no adapter or layout manager on this RecyclerView.
   */
  @NonNull
  public final RecyclerView licenseList;

  @NonNull
  public final TextView licenseTitle;

  @NonNull
  public final ConstraintLayout licenses;

  /**
   * Found with the same generic findViewById call as the platform views, so the view under
   * main_action must be a GtButton or a subclass.
   */
  @NonNull
  public final GtButton mainAction;

  @NonNull
  public final ImageView noteImageView;

  @NonNull
  public final TextView noteTextView;

  @NonNull
  public final ConstraintLayout notes;

  @NonNull
  public final TextView pageRead;

  @NonNull
  public final TextView pagesReadValue;

  @NonNull
  public final TextView readingTime;

  @NonNull
  public final TextView readingTimeValue;

  @NonNull
  public final GtButton secondaryAction;

  /**
   * The four separators share the FrameLayout type and are each bound by their own id. If their
   * ids are swapped in the layout, the fields swap too, and no error is raised.
   */
  @NonNull
  public final FrameLayout sepAbout;

  @NonNull
  public final FrameLayout sepActivity;

  @NonNull
  public final FrameLayout sepDescription;

  @NonNull
  public final FrameLayout sepLicense;

  @NonNull
  public final TextView sizeBook;

  @NonNull
  public final TextView sizeDevice;

  @NonNull
  public final TextView sizeLabel;

  @NonNull
  public final LinearLayout statValues;

  @NonNull
  public final ConstraintLayout stats;

  @NonNull
  public final LinearLayout statsHeaders;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Takes the root plus all forty-six children in field order and only stores them. Argument order
   * must match the call in bind, and because many parameters share a type, a swapped pair would
   * still compile.
   */
  private BookInfosActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout about, @NonNull TextView aboutTitle,
      @NonNull ConstraintLayout actions, @NonNull ConstraintLayout activity,
      @NonNull TextView activityTitle, @NonNull ConstraintLayout annotations,
      @NonNull TextView author, @NonNull ImageView bookmarkImageView,
      @NonNull TextView bookmarkTextView, @NonNull ConstraintLayout bookmarks,
      @NonNull CardView cardView, @NonNull ImageView cover, @NonNull ConstraintLayout description,
      @NonNull WebView descriptionText, @NonNull TextView descriptionTitle,
      @NonNull ConstraintLayout header, @NonNull ImageView highlightImageView,
      @NonNull TextView highlightTextView, @NonNull ConstraintLayout highlights,
      @NonNull FrameLayout inAppLoader, @NonNull TextView lastOpen,
      @NonNull TextView lastOpenValue, @NonNull RecyclerView licenseList,
      @NonNull TextView licenseTitle, @NonNull ConstraintLayout licenses,
      @NonNull GtButton mainAction, @NonNull ImageView noteImageView,
      @NonNull TextView noteTextView, @NonNull ConstraintLayout notes, @NonNull TextView pageRead,
      @NonNull TextView pagesReadValue, @NonNull TextView readingTime,
      @NonNull TextView readingTimeValue, @NonNull GtButton secondaryAction,
      @NonNull FrameLayout sepAbout, @NonNull FrameLayout sepActivity,
      @NonNull FrameLayout sepDescription, @NonNull FrameLayout sepLicense,
      @NonNull TextView sizeBook, @NonNull TextView sizeDevice, @NonNull TextView sizeLabel,
      @NonNull LinearLayout statValues, @NonNull ConstraintLayout stats,
      @NonNull LinearLayout statsHeaders, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.about = about;
    this.aboutTitle = aboutTitle;
    this.actions = actions;
    this.activity = activity;
    this.activityTitle = activityTitle;
    this.annotations = annotations;
    this.author = author;
    this.bookmarkImageView = bookmarkImageView;
    this.bookmarkTextView = bookmarkTextView;
    this.bookmarks = bookmarks;
    this.cardView = cardView;
    this.cover = cover;
    this.description = description;
    this.descriptionText = descriptionText;
    this.descriptionTitle = descriptionTitle;
    this.header = header;
    this.highlightImageView = highlightImageView;
    this.highlightTextView = highlightTextView;
    this.highlights = highlights;
    this.inAppLoader = inAppLoader;
    this.lastOpen = lastOpen;
    this.lastOpenValue = lastOpenValue;
    this.licenseList = licenseList;
    this.licenseTitle = licenseTitle;
    this.licenses = licenses;
    this.mainAction = mainAction;
    this.noteImageView = noteImageView;
    this.noteTextView = noteTextView;
    this.notes = notes;
    this.pageRead = pageRead;
    this.pagesReadValue = pagesReadValue;
    this.readingTime = readingTime;
    this.readingTimeValue = readingTimeValue;
    this.secondaryAction = secondaryAction;
    this.sepAbout = sepAbout;
    this.sepActivity = sepActivity;
    this.sepDescription = sepDescription;
    this.sepLicense = sepLicense;
    this.sizeBook = sizeBook;
    this.sizeDevice = sizeDevice;
    this.sizeLabel = sizeLabel;
    this.statValues = statValues;
    this.stats = stats;
    this.statsHeaders = statsHeaders;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookInfosActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes cannot become layout params, so whoever adds
    // the root later must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookInfosActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself. With true it would
    // return parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.book_infos_activity, parent, false);
    // Adding after inflation gives the same tree as inflating attached. A true flag with a null
    // parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookInfosActivityBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one ends in an exception naming its id.
    int id;
    // Lookups follow the alphabetical order of the field names, not their position in the layout.
    // When several views are missing, the message names the earliest one in this list, for example
    // about before title.
    missingId: {
      // findViewById searches rootView and all its descendants, so a container such as about and
      // the views inside it are each found directly by id, without walking through the container.
      id = R.id.about;
      ConstraintLayout about = rootView.findViewById(id);
      if (about == null) {
        break missingId;
      }

      // Nothing checks that about_title lies inside about: any view with that id anywhere in the
      // tree is accepted. If an id occurs twice, only the first match found is bound.
      id = R.id.about_title;
      TextView aboutTitle = rootView.findViewById(id);
      if (aboutTitle == null) {
        break missingId;
      }

      id = R.id.actions;
      ConstraintLayout actions = rootView.findViewById(id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.activity;
      ConstraintLayout activity = rootView.findViewById(id);
      if (activity == null) {
        break missingId;
      }

      id = R.id.activity_title;
      TextView activityTitle = rootView.findViewById(id);
      if (activityTitle == null) {
        break missingId;
      }

      id = R.id.annotations;
      ConstraintLayout annotations = rootView.findViewById(id);
      if (annotations == null) {
        break missingId;
      }

      id = R.id.author;
      TextView author = rootView.findViewById(id);
      if (author == null) {
        break missingId;
      }

      id = R.id.bookmark_image_view;
      ImageView bookmarkImageView = rootView.findViewById(id);
      if (bookmarkImageView == null) {
        break missingId;
      }

      id = R.id.bookmark_text_view;
      TextView bookmarkTextView = rootView.findViewById(id);
      if (bookmarkTextView == null) {
        break missingId;
      }

      id = R.id.bookmarks;
      ConstraintLayout bookmarks = rootView.findViewById(id);
      if (bookmarks == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = rootView.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.description;
      ConstraintLayout description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_text;
      WebView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.description_title;
      TextView descriptionTitle = rootView.findViewById(id);
      if (descriptionTitle == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.highlight_image_view;
      ImageView highlightImageView = rootView.findViewById(id);
      if (highlightImageView == null) {
        break missingId;
      }

      id = R.id.highlight_text_view;
      TextView highlightTextView = rootView.findViewById(id);
      if (highlightTextView == null) {
        break missingId;
      }

      id = R.id.highlights;
      ConstraintLayout highlights = rootView.findViewById(id);
      if (highlights == null) {
        break missingId;
      }

      id = R.id.inAppLoader;
      FrameLayout inAppLoader = rootView.findViewById(id);
      if (inAppLoader == null) {
        break missingId;
      }

      id = R.id.last_open;
      TextView lastOpen = rootView.findViewById(id);
      if (lastOpen == null) {
        break missingId;
      }

      id = R.id.last_open_value;
      TextView lastOpenValue = rootView.findViewById(id);
      if (lastOpenValue == null) {
        break missingId;
      }

      id = R.id.license_list;
      RecyclerView licenseList = rootView.findViewById(id);
      if (licenseList == null) {
        break missingId;
      }

      id = R.id.license_title;
      TextView licenseTitle = rootView.findViewById(id);
      if (licenseTitle == null) {
        break missingId;
      }

      id = R.id.licenses;
      ConstraintLayout licenses = rootView.findViewById(id);
      if (licenses == null) {
        break missingId;
      }

      id = R.id.main_action;
      GtButton mainAction = rootView.findViewById(id);
      if (mainAction == null) {
        break missingId;
      }

      id = R.id.note_image_view;
      ImageView noteImageView = rootView.findViewById(id);
      if (noteImageView == null) {
        break missingId;
      }

      id = R.id.note_text_view;
      TextView noteTextView = rootView.findViewById(id);
      if (noteTextView == null) {
        break missingId;
      }

      id = R.id.notes;
      ConstraintLayout notes = rootView.findViewById(id);
      if (notes == null) {
        break missingId;
      }

      // page_read and pages_read_value are separate ids with different stems. Both must exist, and
      // renaming either in the layout makes bind throw for it.
      id = R.id.page_read;
      TextView pageRead = rootView.findViewById(id);
      if (pageRead == null) {
        break missingId;
      }

      id = R.id.pages_read_value;
      TextView pagesReadValue = rootView.findViewById(id);
      if (pagesReadValue == null) {
        break missingId;
      }

      id = R.id.reading_time;
      TextView readingTime = rootView.findViewById(id);
      if (readingTime == null) {
        break missingId;
      }

      id = R.id.reading_time_value;
      TextView readingTimeValue = rootView.findViewById(id);
      if (readingTimeValue == null) {
        break missingId;
      }

      id = R.id.secondary_action;
      GtButton secondaryAction = rootView.findViewById(id);
      if (secondaryAction == null) {
        break missingId;
      }

      id = R.id.sep_about;
      FrameLayout sepAbout = rootView.findViewById(id);
      if (sepAbout == null) {
        break missingId;
      }

      id = R.id.sep_activity;
      FrameLayout sepActivity = rootView.findViewById(id);
      if (sepActivity == null) {
        break missingId;
      }

      id = R.id.sep_description;
      FrameLayout sepDescription = rootView.findViewById(id);
      if (sepDescription == null) {
        break missingId;
      }

      id = R.id.sep_license;
      FrameLayout sepLicense = rootView.findViewById(id);
      if (sepLicense == null) {
        break missingId;
      }

      id = R.id.size_book;
      TextView sizeBook = rootView.findViewById(id);
      if (sizeBook == null) {
        break missingId;
      }

      id = R.id.size_device;
      TextView sizeDevice = rootView.findViewById(id);
      if (sizeDevice == null) {
        break missingId;
      }

      id = R.id.size_label;
      TextView sizeLabel = rootView.findViewById(id);
      if (sizeLabel == null) {
        break missingId;
      }

      // statValues and statsHeaders are LinearLayouts while stats is a ConstraintLayout. Their
      // classes are checked only by the cast at each assignment, not by the null check.
      id = R.id.stat_values;
      LinearLayout statValues = rootView.findViewById(id);
      if (statValues == null) {
        break missingId;
      }

      id = R.id.stats;
      ConstraintLayout stats = rootView.findViewById(id);
      if (stats == null) {
        break missingId;
      }

      id = R.id.stats_headers;
      LinearLayout statsHeaders = rootView.findViewById(id);
      if (statsHeaders == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all forty-six lookups succeeded. The root cast throws
      // ClassCastException if the layout's top view is not a ConstraintLayout, which no null check
      // here catches.
      return new BookInfosActivityBinding((ConstraintLayout) rootView, about, aboutTitle, actions,
          activity, activityTitle, annotations, author, bookmarkImageView, bookmarkTextView,
          bookmarks, cardView, cover, description, descriptionText, descriptionTitle, header,
          highlightImageView, highlightTextView, highlights, inAppLoader, lastOpen, lastOpenValue,
          licenseList, licenseTitle, licenses, mainAction, noteImageView, noteTextView, notes,
          pageRead, pagesReadValue, readingTime, readingTimeValue, secondaryAction, sepAbout,
          sepActivity, sepDescription, sepLicense, sizeBook, sizeDevice, sizeLabel, statValues,
          stats, statsHeaders, subtitle, title);
    }
    // After a break, id still holds the failed lookup's id, and getResourceName turns it into a
    // package:id/entry name. For example, the name ends in id/sep_license when that view is the
    // first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException whose message carries the resource name
    // built above, so callers that guard bind must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
