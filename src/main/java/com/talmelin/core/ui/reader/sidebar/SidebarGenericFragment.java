/*
 * Builds the reader's sidebar: a header with the book cover and title, an optional back-to-library
 * button, and a table-of-contents tree handled by a TocManager. The host activity must implement
 * the nested listener interface. onAttach stores that listener, and onCreateView inflates the
 * layout and calls setupViews, which connects the TocManager to the recycler view, loads the book
 * and selects the last opened page. Afterwards the activity drives highlighting through
 * selectContent and selectContentLink, which forward to the TocManager. Display settings are read
 * from the ReaderEngine and ConfigManager singletons each time they are needed rather than cached.
 */
package com.talmelin.core.ui.reader.sidebar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.models.book.v1.BookTocEntry;
import com.talmelin.core.models.book.v1.ContentLink;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.ui.reader.sidebar.toc.TocManager;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.HtmlUtils;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.StringUtils;

public class SidebarGenericFragment extends Fragment {

  private OnSidebarFragmentInteractionListener listener;
  private LinearLayout rootLayout;
  private TextView titleView;
  private ImageView coverView, backgroundCoverView;
  private RelativeLayout headerLayout;

  private LinearLayout backButton;
  private TextView backTitleView;
  private TocManager tocManager;


  /**
   * The header flag comes from the app-wide config, while the title, thumbnail and expansion flags
   * below come from the current book's sidebar config; each getter reads the value again on every
   * call.
   */
  public boolean isSidebarHeaderDisplayed() { return ConfigManager.getInstance().getConfigApp().screens.reader.sidebar.display_header.getValue(); }
  public boolean isTitleDisplayed() { return ReaderEngine.getInstance().getConfigBook().sidebar.display_title.getValue(); }
  public boolean isThumbnailsDisplayed() { return ReaderEngine.getInstance().getConfigBook().sidebar.show_thumbnails.getValue(); }
  public boolean isAnchorsExpanded() { return ReaderEngine.getInstance().getConfigBook().sidebar.page_always_expanded.getValue(); }
  /**
   * Anchors count as displayed only for reflowable books; every other rendition returns false.
   */
  public boolean isAnchorsDisplayed() { return ReaderEngine.getInstance().getBook().getRendition() == Book.BookRendition.REFLOW; }
  public Book getCurrentBook() { return ReaderEngine.getInstance().getBook(); }
  public LinearLayout getLayout() {
    return rootLayout;
  }

  public SidebarGenericFragment() {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throwing here guarantees listener is set from attach until onDetach; setupViews passes this
    // same reference to the TocManager.
    if (context instanceof OnSidebarFragmentInteractionListener) {
      listener = (OnSidebarFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnSidebarFragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootLayout = (LinearLayout) inflater.inflate(R.layout.sidebar_generic_fragment, container, false);
    // The engine receives the generic_item view before setupViews configures the rest of the
    // layout.
    ReaderEngine.getInstance().onSidebarInflate(getActivity(), rootLayout.findViewById(R.id.generic_item));
    setupViews();
    return rootLayout;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // After this, onHomeClicked skips its callback, but the TocManager keeps the reference it was
    // given in setupViews.
    listener = null;
  }

  private void setupViews() {
    backButton = rootLayout.findViewById(R.id.sidebar_top_back_button);

    backTitleView = rootLayout.findViewById(R.id.item_back_title);
    backTitleView.setText(StringUtils.getString("GT_TOC_BACK_TO_LIBRARY"));
    // When the reader top bar's desc contains "home", the sidebar hides its own back button;
    // otherwise the button is shown and tinted with the book's sidebar background and title
    // colours.
    if (ConfigManager.getInstance().getConfigApp().screens.reader.topbar.desc.contains("home")) {
      // HIDE BACK BUTTON
      backButton.setVisibility(View.GONE);
    } else {
      // DISPLAY BACK BUTTON
      backButton.setVisibility(View.VISIBLE);
      backButton.setBackgroundColor(ReaderEngine.getInstance().getConfigBook().sidebar.background_color.getValue());
      ImageView homeImage = rootLayout.findViewById(R.id.item_home);
      int titleColor = ReaderEngine.getInstance().getConfigBook().sidebar.title_text_color.getValue();
      ColorUtils.applyFilterColor(homeImage.getDrawable(), titleColor);
      backTitleView.setTextColor(titleColor);
    }
    backButton.setOnClickListener(this::onHomeClicked);
    headerLayout = rootLayout.findViewById(R.id.sidebar_header);
    if (isSidebarHeaderDisplayed()) {
      headerLayout.setVisibility(View.VISIBLE);
    } else {
      headerLayout.setVisibility(View.GONE);
    }

    backgroundCoverView = rootLayout.findViewById(R.id.sidebar_background_cover);
    coverView = rootLayout.findViewById(R.id.sidebar_cover);
    // The same cover is loaded twice: into the background view with the default cover as fallback
    // and a semi-transparent black colour, then into the foreground cover through Glide, fitted to
    // the view with the default cover as placeholder and error image.
    ImageUtils.asyncLoadImageIntoImageView(getContext(), ContentManager.getInstance().getCover(getCurrentBook()), backgroundCoverView,
            R.drawable.default_cover_book, Color.argb(153,0,0,0), true, false);

    Glide.with(getContext())
            .load(ContentManager.getInstance().getCover(getCurrentBook()))
            .fitCenter()
            .placeholder(R.drawable.default_cover_book)
            .error(R.drawable.default_cover_book)
            .into(coverView);
    rootLayout.setBackgroundColor(ReaderEngine.getInstance().getConfigBook().sidebar.background_color.getValue());

    titleView = rootLayout.findViewById(R.id.sidebar_title_view);
    titleView.setTextColor(ReaderEngine.getInstance().getConfigBook().sidebar.title_text_color.getValue());

    RecyclerView recyclerView = rootLayout.findViewById(R.id.sidebar_recycler_view);

    // skipHeaders is false, so the tree comes from the book's TOC when one exists and from the
    // sidebar contents otherwise. setView must run before setBook, because setBook installs the
    // adapter on the recycler view.
    tocManager = new TocManager(getActivity(), listener, false);
    tocManager.setView(recyclerView);

    recyclerView.setVisibility(View.VISIBLE);
    tocManager.setBook(getCurrentBook());

    // Sets or hides the title. Selecting the last opened page has to come after the tree is built,
    // because selection looks nodes up in the page-id index that the build fills.
    updateWithcontent(null);
    tocManager.selectContent(ReaderEngine.getInstance().getLastOpenPage().getPageId());
  }

  private void onHomeClicked(View view) {
    if (listener != null) {
      listener.onSidebarGoToHome();
    }
  }

  /**
   * Landscape fixes the cover at 120 by 150 dp. Portrait gives the title wrap-content width, full
   * height and margins of 10 dp left and 20 dp right. Each branch changes only one view, so params
   * set by the other branch remain after a rotation. In both cases the background cover is
   * reloaded with the last flag set to true.
   */
  public void resizeSidebarHeader(boolean isLandscape) {
    if (isLandscape) {
      int width = ImageUtils.pxFromDp(getContext(), 120);
      int height = ImageUtils.pxFromDp(getContext(), 150);

      LinearLayout.LayoutParams coverViewParams =
              new LinearLayout.LayoutParams(width, height);

      coverView.setLayoutParams(coverViewParams);
    } else {
      LinearLayout.LayoutParams titleViewParams =
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      titleViewParams.setMargins(ImageUtils.pxFromDp(getContext(), 10), ImageUtils.pxFromDp(getContext(), 0),
              ImageUtils.pxFromDp(getContext(), 20), ImageUtils.pxFromDp(getContext(), 0));
      titleView.setLayoutParams(titleViewParams);
    }
    ImageUtils.asyncLoadImageIntoImageView(getContext(), ContentManager.getInstance().getCover(getCurrentBook()), backgroundCoverView,
            R.drawable.default_cover_book, Color.argb(153,0,0,0), true, true);
  }


  /**
   * Requires onCreateView to have run, since tocManager is only created in setupViews.
   */
  public void selectContent(Content content) {
    tocManager.selectContent(content);
  }

  public void selectContentLink(Content content, ContentLink contentLink) {
    tocManager.selectContentLink(content, contentLink);
  }

  /**
   * Rebuilds the TOC tree from the current book, which also rebuilds its lookup indexes, then
   * refreshes the title. This method only ever hides the title view and never makes it visible
   * again.
   */
  public void updateWithcontent(Content content) {
    tocManager.setBook(getCurrentBook());
    if (isTitleDisplayed()) {
    updateTitle(getCurrentBook());
    } else {
      titleView.setVisibility(View.GONE);
    }
  }
  /**
   * For EPUB3 books the engine's book title is used. Otherwise a Book supplies its own title, and
   * any other HasContent is cast to Content: pages show their unit title, and other content shows
   * "label num - title" only when both variant parts are non-empty. For example, "Chapter", "3"
   * and "Intro" give "Chapter 3 - Intro". The result is parsed as HTML.
   */
  private void updateTitle(HasContent contentInfo) {
    String bookTitle = "";
    if (ReaderEngine.getInstance().getBook().getFormat() == Book.BookFormat.EPUB3) {
      bookTitle = ReaderEngine.getInstance().getBook().getTitle();
    } else if (contentInfo instanceof Book) {
      bookTitle = ((Book)contentInfo).getTitle();
    } else {
      Content content = (Content) contentInfo;
      if (content.isPage()) {
        bookTitle = content.unitTitle();
      } else {
        String variantLabel = content.getVariantLabel();
        String variantLabelLabel = content.getVariantLabelNum();
        if (variantLabel != null && !variantLabel.isEmpty() && variantLabelLabel != null && !variantLabelLabel.isEmpty()) {
          variantLabel = variantLabel + " " + variantLabelLabel;
        } else {
          variantLabel = null;
        }
        if (variantLabel != null) {
          bookTitle = variantLabel + " - " + content.getTitle();
        } else {
          bookTitle = content.getTitle();
        }
      }
    }
    titleView.setText(HtmlUtils.fromHtml(bookTitle));
  }



  /**
   * TocManager calls the two onSidebarContentSelected overloads when a row title is tapped, and
   * the fragment calls onSidebarGoToHome from the back button.
   */
  public interface OnSidebarFragmentInteractionListener {
    void onSidebarContentSelected(BookTocEntry tocEntry);
    void onSidebarContentSelected(Content content);
    void onSidebarContentLinkSelected(ContentLink contentLink, Content content);
    void onSidebarGoToHome();
  }

}
