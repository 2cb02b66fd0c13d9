/*
 * Binds the activity_reader layout to typed view references. inflate builds the view tree from
 * that layout and hands its root to bind. bind looks up every required child by its resource id
 * and passes them all to a private constructor, which stores them in final public fields. Each
 * field is filled once and never reassigned. bind stops at the first id it cannot find and throws
 * with that id's resource name, so an instance exists only when every listed view was found. The
 * root must be a DrawerLayout, and it is exposed both by getRoot and as sidebarDrawerLayout.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.reader.horizontalpager.HorizontalContentPager;
import com.talmelin.core.ui.reader.verticalpager.VerticalContentPager;
import com.talmelin.core.ui.widgets.GtUI.GtButton;

/**
 * Holds one reference per required view of the reader layout. The constructor is private, so
 * instances come only from bind, and all the views they hold belong to the single tree passed to
 * it.
 */
public final class ActivityReaderBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and reached through getRoot; bind fills it by casting the
   * passed view to DrawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final LinearLayout bottomBarInfos;

  @NonNull
  public final FrameLayout bottomHelpers;

  @NonNull
  public final GtButton cancel;

  /**
   * color1 through color5 are five separate ImageView fields, each bound from its own id, color_1
   * through color_5.
   */
  @NonNull
  public final ImageView color1;

  @NonNull
  public final ImageView color2;

  @NonNull
  public final ImageView color3;

  @NonNull
  public final ImageView color4;

  @NonNull
  public final ImageView color5;

  @NonNull
  public final LinearLayout colorPicker;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout customBar;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final LinearLayout doublePageNumbers;

  @NonNull
  public final ImageView evaluationIcon;

  @NonNull
  public final LinearLayout evaluationLayout;

  @NonNull
  public final TextView evaluationTime;

  @NonNull
  public final TextView evaluationTitle;

  @NonNull
  public final HorizontalContentPager horizontalpager;

  @NonNull
  public final ImageView itemHome;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView leftPageNumber;

  @NonNull
  public final ImageView location;

  @NonNull
  public final LinearLayout navHelperBottomDown;

  @NonNull
  public final ImageView navHelperBottomIcon;

  @NonNull
  public final LinearLayout navHelperBottomLeft;

  @NonNull
  public final ImageView navHelperBottomLeftIcon;

  @NonNull
  public final RelativeLayout navHelperBottomLeftRight;

  @NonNull
  public final LinearLayout navHelperBottomRight;

  @NonNull
  public final ImageView navHelperBottomRightIcon;

  @NonNull
  public final TextView navHelperTextBottom;

  @NonNull
  public final TextView navHelperTextLeft;

  @NonNull
  public final TextView navHelperTextRight;

  @NonNull
  public final TextView navHelperTextTop;

  @NonNull
  public final LinearLayout navHelperTop;

  @NonNull
  public final ImageView navHelperTopIcon;

  @NonNull
  public final EditText noteText;

  @NonNull
  public final ConstraintLayout noteView;

  @NonNull
  public final LinearLayout noteViewBottombar;

  @NonNull
  public final LinearLayout noteViewTopbar;

  @NonNull
  public final TextView pageNumber;

  @NonNull
  public final ImageView playPause;

  @NonNull
  public final LinearLayout readerContent;

  /**
   * Typed by full name as the AppCompat Toolbar, so the view under reader_toolbar must be that
   * class or a subclass; a platform android.widget.Toolbar would fail the cast in bind.
   */
  @NonNull
  public final androidx.appcompat.widget.Toolbar readerToolbar;

  @NonNull
  public final RelativeLayout resultsFrame;

  @NonNull
  public final TextView rightPageNumber;

  @NonNull
  public final GtButton save;

  @NonNull
  public final TextView searchIndicator;

  @NonNull
  public final RecyclerView searchResults;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout separatorBottom;

  @NonNull
  public final LinearLayout separatorTop;

  @NonNull
  public final ImageView showSettings;

  /**
   * Not looked up by id: bind fills this with the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final DrawerLayout sidebarDrawerLayout;

  @NonNull
  public final FrameLayout strut;

  @NonNull
  public final TextView textSeekBar;

  @NonNull
  public final LinearLayout topbarLayout;

  /**
   * Declared as plain View, so whatever widget class carries topbar_shadow_view is accepted
   * without a cast failure.
   */
  @NonNull
  public final View topbarShadowView;

  @NonNull
  public final TextView ttsMessage;

  @NonNull
  public final ConstraintLayout ttsPlayer;

  @NonNull
  public final LinearLayout ttsSeparator;

  @NonNull
  public final VerticalContentPager verticalpager;

  private ActivityReaderBinding(@NonNull DrawerLayout rootView,
      @NonNull LinearLayout bottomBarInfos, @NonNull FrameLayout bottomHelpers,
      @NonNull GtButton cancel, @NonNull ImageView color1, @NonNull ImageView color2,
      @NonNull ImageView color3, @NonNull ImageView color4, @NonNull ImageView color5,
      @NonNull LinearLayout colorPicker, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LinearLayout customBar, @NonNull ImageView delete,
      @NonNull LinearLayout doublePageNumbers, @NonNull ImageView evaluationIcon,
      @NonNull LinearLayout evaluationLayout, @NonNull TextView evaluationTime,
      @NonNull TextView evaluationTitle, @NonNull HorizontalContentPager horizontalpager,
      @NonNull ImageView itemHome, @NonNull TextView itemTitle, @NonNull TextView leftPageNumber,
      @NonNull ImageView location, @NonNull LinearLayout navHelperBottomDown,
      @NonNull ImageView navHelperBottomIcon, @NonNull LinearLayout navHelperBottomLeft,
      @NonNull ImageView navHelperBottomLeftIcon,
      @NonNull RelativeLayout navHelperBottomLeftRight,
      @NonNull LinearLayout navHelperBottomRight,
      @NonNull ImageView navHelperBottomRightIcon, @NonNull TextView navHelperTextBottom,
      @NonNull TextView navHelperTextLeft, @NonNull TextView navHelperTextRight,
      @NonNull TextView navHelperTextTop, @NonNull LinearLayout navHelperTop,
      @NonNull ImageView navHelperTopIcon, @NonNull EditText noteText,
      @NonNull ConstraintLayout noteView, @NonNull LinearLayout noteViewBottombar,
      @NonNull LinearLayout noteViewTopbar, @NonNull TextView pageNumber,
      @NonNull ImageView playPause, @NonNull LinearLayout readerContent,
      @NonNull androidx.appcompat.widget.Toolbar readerToolbar,
      @NonNull RelativeLayout resultsFrame, @NonNull TextView rightPageNumber,
      @NonNull GtButton save, @NonNull TextView searchIndicator,
      @NonNull RecyclerView searchResults, @NonNull SeekBar seekBar,
      @NonNull LinearLayout separatorBottom, @NonNull LinearLayout separatorTop,
      @NonNull ImageView showSettings, @NonNull DrawerLayout sidebarDrawerLayout,
      @NonNull FrameLayout strut, @NonNull TextView textSeekBar,
      @NonNull LinearLayout topbarLayout, @NonNull View topbarShadowView,
      @NonNull TextView ttsMessage, @NonNull ConstraintLayout ttsPlayer,
      @NonNull LinearLayout ttsSeparator, @NonNull VerticalContentPager verticalpager) {
    this.rootView = rootView;
    this.bottomBarInfos = bottomBarInfos;
    this.bottomHelpers = bottomHelpers;
    this.cancel = cancel;
    this.color1 = color1;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.color5 = color5;
    this.colorPicker = colorPicker;
    this.coordinatorLayout = coordinatorLayout;
    this.customBar = customBar;
    this.delete = delete;
    this.doublePageNumbers = doublePageNumbers;
    this.evaluationIcon = evaluationIcon;
    this.evaluationLayout = evaluationLayout;
    this.evaluationTime = evaluationTime;
    this.evaluationTitle = evaluationTitle;
    this.horizontalpager = horizontalpager;
    this.itemHome = itemHome;
    this.itemTitle = itemTitle;
    this.leftPageNumber = leftPageNumber;
    this.location = location;
    this.navHelperBottomDown = navHelperBottomDown;
    this.navHelperBottomIcon = navHelperBottomIcon;
    this.navHelperBottomLeft = navHelperBottomLeft;
    this.navHelperBottomLeftIcon = navHelperBottomLeftIcon;
    this.navHelperBottomLeftRight = navHelperBottomLeftRight;
    this.navHelperBottomRight = navHelperBottomRight;
    this.navHelperBottomRightIcon = navHelperBottomRightIcon;
    this.navHelperTextBottom = navHelperTextBottom;
    this.navHelperTextLeft = navHelperTextLeft;
    this.navHelperTextRight = navHelperTextRight;
    this.navHelperTextTop = navHelperTextTop;
    this.navHelperTop = navHelperTop;
    this.navHelperTopIcon = navHelperTopIcon;
    this.noteText = noteText;
    this.noteView = noteView;
    this.noteViewBottombar = noteViewBottombar;
    this.noteViewTopbar = noteViewTopbar;
    this.pageNumber = pageNumber;
    this.playPause = playPause;
    this.readerContent = readerContent;
    this.readerToolbar = readerToolbar;
    this.resultsFrame = resultsFrame;
    this.rightPageNumber = rightPageNumber;
    this.save = save;
    this.searchIndicator = searchIndicator;
    this.searchResults = searchResults;
    this.seekBar = seekBar;
    this.separatorBottom = separatorBottom;
    this.separatorTop = separatorTop;
    this.showSettings = showSettings;
    this.sidebarDrawerLayout = sidebarDrawerLayout;
    this.strut = strut;
    this.textSeekBar = textSeekBar;
    this.topbarLayout = topbarLayout;
    this.topbarShadowView = topbarShadowView;
    this.ttsMessage = ttsMessage;
    this.ttsPlayer = ttsPlayer;
    this.ttsSeparator = ttsSeparator;
    this.verticalpager = verticalpager;
  }

  /**
   * The covariant return type narrows ViewBinding's View to DrawerLayout, so callers can use
   * drawer methods on the root without a cast.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the caller must place the returned root
   * itself. With no parent, the inflater has no container from which to build layout params for
   * the root.
   */
  @NonNull
  public static ActivityReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent, when given, lets the inflater build the root's layout params from the layout's
   * attributes. Attaching is done by hand below, so parent must be non-null whenever
   * attachToParent is true, or addView on null throws NullPointerException.
   */
  @NonNull
  public static ActivityReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here so the inflater returns the layout's own root rather
    // than the parent; bind needs that layout root both to search for the views and to cast it to
    // DrawerLayout.
    View root = inflater.inflate(R.layout.activity_reader, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws, the root stays in the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view under rootView in a fixed order; findViewById searches rootView
   * and all its descendants. When every lookup succeeds it returns a new binding; otherwise
   * control leaves the labeled block and a NullPointerException names the first missing id. The
   * view need not come from inflate: any tree with the same ids and view types and a DrawerLayout
   * root will bind.
   */
  @NonNull
  public static ActivityReaderBinding bind(@NonNull View rootView) {
    // Declared before the block so that, after a break, it still holds the id whose lookup failed.
    int id;
    // The labeled block gives a single exit: each failed lookup breaks here instead of throwing
    // inline, so one message-building path serves all of them. The label shares its name with the
    // String declared after the block, which Java allows because labels and variables are in
    // separate namespaces.
    missingId: {
      id = R.id.bottomBarInfos;
      // findViewById is generic, so its result is cast to the declared local type on assignment; a
      // view with this id but an unrelated class throws ClassCastException instead of reaching the
      // null check.
      LinearLayout bottomBarInfos = rootView.findViewById(id);
      if (bottomBarInfos == null) {
        break missingId;
      }

      // Ids are checked in this fixed order and only the first absent one is reported. For
      // example, with both color_3 and note_text missing, the exception names color_3 and
      // note_text is never searched.
      id = R.id.bottom_helpers;
      FrameLayout bottomHelpers = rootView.findViewById(id);
      if (bottomHelpers == null) {
        break missingId;
      }

      id = R.id.cancel;
      GtButton cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.color_1;
      ImageView color1 = rootView.findViewById(id);
      if (color1 == null) {
        break missingId;
      }

      id = R.id.color_2;
      ImageView color2 = rootView.findViewById(id);
      if (color2 == null) {
        break missingId;
      }

      id = R.id.color_3;
      ImageView color3 = rootView.findViewById(id);
      if (color3 == null) {
        break missingId;
      }

      id = R.id.color_4;
      ImageView color4 = rootView.findViewById(id);
      if (color4 == null) {
        break missingId;
      }

      id = R.id.color_5;
      ImageView color5 = rootView.findViewById(id);
      if (color5 == null) {
        break missingId;
      }

      id = R.id.color_picker;
      LinearLayout colorPicker = rootView.findViewById(id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.customBar;
      LinearLayout customBar = rootView.findViewById(id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageView delete = rootView.findViewById(id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.doublePageNumbers;
      LinearLayout doublePageNumbers = rootView.findViewById(id);
      if (doublePageNumbers == null) {
        break missingId;
      }

      id = R.id.evaluationIcon;
      ImageView evaluationIcon = rootView.findViewById(id);
      if (evaluationIcon == null) {
        break missingId;
      }

      id = R.id.evaluationLayout;
      LinearLayout evaluationLayout = rootView.findViewById(id);
      if (evaluationLayout == null) {
        break missingId;
      }

      id = R.id.evaluationTime;
      TextView evaluationTime = rootView.findViewById(id);
      if (evaluationTime == null) {
        break missingId;
      }

      id = R.id.evaluationTitle;
      TextView evaluationTitle = rootView.findViewById(id);
      if (evaluationTitle == null) {
        break missingId;
      }

      // This horizontal pager and the vertical pager checked last are separate lookups, so both
      // must be in the tree for bind to succeed.
      id = R.id.horizontalpager;
      HorizontalContentPager horizontalpager = rootView.findViewById(id);
      if (horizontalpager == null) {
        break missingId;
      }

      id = R.id.item_home;
      ImageView itemHome = rootView.findViewById(id);
      if (itemHome == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = rootView.findViewById(id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.leftPageNumber;
      TextView leftPageNumber = rootView.findViewById(id);
      if (leftPageNumber == null) {
        break missingId;
      }

      id = R.id.location;
      ImageView location = rootView.findViewById(id);
      if (location == null) {
        break missingId;
      }

      id = R.id.nav_helper_bottom_down;
      LinearLayout navHelperBottomDown = rootView.findViewById(id);
      if (navHelperBottomDown == null) {
        break missingId;
      }

      id = R.id.nav_helper_bottom_icon;
      ImageView navHelperBottomIcon = rootView.findViewById(id);
      if (navHelperBottomIcon == null) {
        break missingId;
      }

      id = R.id.nav_helper_bottom_left;
      LinearLayout navHelperBottomLeft = rootView.findViewById(id);
      if (navHelperBottomLeft == null) {
        break missingId;
      }

      id = R.id.nav_helper_bottom_left_icon;
      ImageView navHelperBottomLeftIcon = rootView.findViewById(id);
      if (navHelperBottomLeftIcon == null) {
        break missingId;
      }

      id = R.id.nav_helper_bottom_left_right;
      RelativeLayout navHelperBottomLeftRight = rootView.findViewById(id);
      if (navHelperBottomLeftRight == null) {
        break missingId;
      }

      id = R.id.nav_helper_bottom_right;
      LinearLayout navHelperBottomRight = rootView.findViewById(id);
      if (navHelperBottomRight == null) {
        break missingId;
      }

      id = R.id.nav_helper_bottom_right_icon;
      ImageView navHelperBottomRightIcon = rootView.findViewById(id);
      if (navHelperBottomRightIcon == null) {
        break missingId;
      }

      id = R.id.nav_helper_text_bottom;
      TextView navHelperTextBottom = rootView.findViewById(id);
      if (navHelperTextBottom == null) {
        break missingId;
      }

      id = R.id.nav_helper_text_left;
      TextView navHelperTextLeft = rootView.findViewById(id);
      if (navHelperTextLeft == null) {
        break missingId;
      }

      id = R.id.nav_helper_text_right;
      TextView navHelperTextRight = rootView.findViewById(id);
      if (navHelperTextRight == null) {
        break missingId;
      }

      id = R.id.nav_helper_text_top;
      TextView navHelperTextTop = rootView.findViewById(id);
      if (navHelperTextTop == null) {
        break missingId;
      }

      id = R.id.nav_helper_top;
      LinearLayout navHelperTop = rootView.findViewById(id);
      if (navHelperTop == null) {
        break missingId;
      }

      id = R.id.nav_helper_top_icon;
      ImageView navHelperTopIcon = rootView.findViewById(id);
      if (navHelperTopIcon == null) {
        break missingId;
      }

      id = R.id.note_text;
      EditText noteText = rootView.findViewById(id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.note_view;
      ConstraintLayout noteView = rootView.findViewById(id);
      if (noteView == null) {
        break missingId;
      }

      id = R.id.note_view_bottombar;
      LinearLayout noteViewBottombar = rootView.findViewById(id);
      if (noteViewBottombar == null) {
        break missingId;
      }

      id = R.id.note_view_topbar;
      LinearLayout noteViewTopbar = rootView.findViewById(id);
      if (noteViewTopbar == null) {
        break missingId;
      }

      id = R.id.pageNumber;
      TextView pageNumber = rootView.findViewById(id);
      if (pageNumber == null) {
        break missingId;
      }

      id = R.id.play_pause;
      ImageView playPause = rootView.findViewById(id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.readerContent;
      LinearLayout readerContent = rootView.findViewById(id);
      if (readerContent == null) {
        break missingId;
      }

      id = R.id.reader_toolbar;
      androidx.appcompat.widget.Toolbar readerToolbar = rootView.findViewById(id);
      if (readerToolbar == null) {
        break missingId;
      }

      id = R.id.results_frame;
      RelativeLayout resultsFrame = rootView.findViewById(id);
      if (resultsFrame == null) {
        break missingId;
      }

      id = R.id.rightPageNumber;
      TextView rightPageNumber = rootView.findViewById(id);
      if (rightPageNumber == null) {
        break missingId;
      }

      id = R.id.save;
      GtButton save = rootView.findViewById(id);
      if (save == null) {
        break missingId;
      }

      id = R.id.search_indicator;
      TextView searchIndicator = rootView.findViewById(id);
      if (searchIndicator == null) {
        break missingId;
      }

      id = R.id.search_results;
      RecyclerView searchResults = rootView.findViewById(id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.separatorBottom;
      LinearLayout separatorBottom = rootView.findViewById(id);
      if (separatorBottom == null) {
        break missingId;
      }

      id = R.id.separatorTop;
      LinearLayout separatorTop = rootView.findViewById(id);
      if (separatorTop == null) {
        break missingId;
      }

      id = R.id.showSettings;
      ImageView showSettings = rootView.findViewById(id);
      if (showSettings == null) {
        break missingId;
      }

      // This is not a lookup: the root itself is cast, so no null check applies. A root that is
      // not a DrawerLayout fails here with ClassCastException rather than with the missing-id
      // message, after the lookups above have already run.
      DrawerLayout sidebarDrawerLayout = (DrawerLayout) rootView;

      id = R.id.strut;
      FrameLayout strut = rootView.findViewById(id);
      if (strut == null) {
        break missingId;
      }

      id = R.id.textSeekBar;
      TextView textSeekBar = rootView.findViewById(id);
      if (textSeekBar == null) {
        break missingId;
      }

      id = R.id.topbar_layout;
      LinearLayout topbarLayout = rootView.findViewById(id);
      if (topbarLayout == null) {
        break missingId;
      }

      id = R.id.topbar_shadow_view;
      // Any View subclass matches here, since the local is plain View.
      View topbarShadowView = rootView.findViewById(id);
      if (topbarShadowView == null) {
        break missingId;
      }

      id = R.id.tts_message;
      TextView ttsMessage = rootView.findViewById(id);
      if (ttsMessage == null) {
        break missingId;
      }

      id = R.id.tts_player;
      ConstraintLayout ttsPlayer = rootView.findViewById(id);
      if (ttsPlayer == null) {
        break missingId;
      }

      id = R.id.tts_separator;
      LinearLayout ttsSeparator = rootView.findViewById(id);
      if (ttsSeparator == null) {
        break missingId;
      }

      id = R.id.verticalpager;
      VerticalContentPager verticalpager = rootView.findViewById(id);
      if (verticalpager == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view, so every argument is non-null. The
      // arguments follow the constructor's parameters, which are in alphabetical order by field
      // name; swapping two of the same type would still compile but would bind the wrong views.
      // rootView is passed twice, once as the root and once as sidebarDrawerLayout.
      return new ActivityReaderBinding((DrawerLayout) rootView, bottomBarInfos, bottomHelpers,
          cancel, color1, color2, color3, color4, color5, colorPicker, coordinatorLayout, customBar,
          delete, doublePageNumbers, evaluationIcon, evaluationLayout, evaluationTime,
          evaluationTitle, horizontalpager, itemHome, itemTitle, leftPageNumber, location,
          navHelperBottomDown, navHelperBottomIcon, navHelperBottomLeft, navHelperBottomLeftIcon,
          navHelperBottomLeftRight, navHelperBottomRight, navHelperBottomRightIcon,
          navHelperTextBottom, navHelperTextLeft, navHelperTextRight, navHelperTextTop, navHelperTop,
          navHelperTopIcon, noteText, noteView, noteViewBottombar, noteViewTopbar, pageNumber,
          playPause, readerContent, readerToolbar, resultsFrame, rightPageNumber, save,
          searchIndicator, searchResults, seekBar, separatorBottom, separatorTop, showSettings,
          sidebarDrawerLayout, strut, textSeekBar, topbarLayout, topbarShadowView, ttsMessage,
          ttsPlayer, ttsSeparator, verticalpager);
    }
    // id still holds the failing lookup's id. getResourceName turns it into package:type/entry
    // form, such as a name ending in id/note_text, so the message names the view as the layout
    // does.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so bind and both inflate methods declare nothing. A
    // missing view surfaces at bind time rather than later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
