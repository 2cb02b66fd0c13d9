/*
 * Shows a bottom sheet menu for one book, with cover, title and author plus entries to download or
 * cancel, toggle favourite, open infos and run a main action. The book id and origin arrive as
 * fragment arguments; onCreateView resolves the book and a BookHelper from them, and each menu tap
 * delegates to that helper and then dismisses the sheet. onResume binds the book to the views and
 * registers on the event bus, and onPause unregisters, so download and installation events refresh
 * the action label only while the sheet is resumed. The dialog opens fully expanded, and on wide
 * screens its width is capped.
 */
package com.talmelin.core.ui.desk.items.shelf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talmelin.core.R;
import com.talmelin.core.events.download.DownloadEvent;
import com.talmelin.core.events.installation.InstallationEvent;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "BookBottomSheet";
    private ContentManager.Origin origin;
    private ImageView coverView;
    private TextView titleView;
    private TextView authorView;
    private TextView downloadView;
    private TextView infosView;
    private TextView favoriteView;
	private GtButton actionButton;
    private Book book;
	/**
	 * Stays null, like book, when no book id was passed; bindBook and refreshActionButton check
	 * for that before using them.
	 */
	private BookHelper bookHelper;

	/**
	 * Origin and book id go into the arguments bundle so they survive fragment recreation;
	 * onCreateView reads them back.
	 */
	public static BookBottomSheet newInstance(ContentManager.Origin origin, String _bookId) {
        BookBottomSheet instance = new BookBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable("origin", origin);
        args.putSerializable("bookId", _bookId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.book_menu, container, false);

        if (getArguments() != null) {
            origin = (ContentManager.Origin) getArguments().getSerializable("origin");
			String bookId = getArguments().getString("bookId");
			if(bookId != null) {
				this.book = ContentManager.getInstance().getBook(bookId);
				// The helper decides which main action applies to this book, and bindBook and
				// every click route through it.
				bookHelper = new BookHelper(book, getContext());
			}
        }

		// Expand the bottom sheet fully once it is shown
		this.getDialog().setOnShowListener(dialog -> BookBottomSheet.expandSheet(dialog));

        coverView = view.findViewById(R.id.cover);
        titleView = view.findViewById(R.id.title);
        authorView = view.findViewById(R.id.author);
        downloadView = view.findViewById(R.id.download);
        // Click lambdas only forward to private handlers, each of which delegates to the helper
        // and then dismisses.
        downloadView.setOnClickListener((View v) -> onDownloadClick(v));
		infosView = view.findViewById(R.id.infos);
		infosView.setOnClickListener((View v) -> onInfosClick(v));
		favoriteView = view.findViewById(R.id.favorite);
		favoriteView.setOnClickListener((View v) -> onFavoriteClick(v));
		actionButton = view.findViewById(R.id.action);
		actionButton.setOnClickListener((View v) -> onMainActionClick(v));

        return view;
    }

	/**
	 * Finds the Material bottom sheet container inside the dialog and forces its behaviour to
	 * expanded, so the menu is not shown at the collapsed peek height.
	 */
	private static void expandSheet(DialogInterface d) {
		BottomSheetDialog dialog = (BottomSheetDialog) d;
		FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

		BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
		behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DownloadEvent event) {
		refreshActionButton();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(InstallationEvent event) {
		refreshActionButton();
	}

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no events reach the sheet while it is
        // paused.
        EventsManager.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Set window size when in tablet
		if (getActivity().getResources().getConfiguration().screenWidthDp > 600) {
			// For example, a 720dp-wide screen gets a window 600dp wide, converted to pixels, at
			// full height.
			getDialog().getWindow().setLayout(Utils.dpToPx(getContext(), 600), ViewGroup.LayoutParams.MATCH_PARENT);
		}

        // Binding on every resume reapplies the current favourite and download state each time the
        // sheet comes back to the foreground.
        bindBook();

        // The isRegistered check keeps repeated resumes from registering twice, which EventBus
        // rejects with an exception.
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
    }

    private void onDownloadClick(View v) {
        startDownload();
    }

	private void onInfosClick(View v) {
		openInfos();
	}

	private void onFavoriteClick(View v) {
		toggleFavorite();
	}

	private void onMainActionClick(View v) {
		runMainAction();
	}

    /**
     * Every action dismisses right after its helper call, so the menu is never re-bound to reflect
     * its own action.
     */
    private void startDownload() {
		bookHelper.onDownload(getActivity());
		dismiss();
    }

	private void toggleFavorite() {
		bookHelper.onFavorite();
		dismiss();
	}

	private void openInfos() {
		bookHelper.onInfos();
		dismiss();
	}


	private void runMainAction() {
		bookHelper.onMainAction(getActivity());
		dismiss();
	}

	private void bindBook() {
		// When the book was not found or no id was given, nothing is bound and the layout keeps
		// its defaults.
		if (book != null) {
			titleView.setText(book.getHtmlTitle());
			authorView.setText(book.getAuthor());
			ImageUtils.asyncLoadImageIntoImageView(getContext(), ContentManager.getInstance().getCover(book), coverView, R.drawable.default_cover_book);
			LocalizationManager.getInstance().localizeView(getView());
			// A Buy main action hides the download and favourite entries; otherwise Download shows
			// the download label with the save icon, and any other action shows the cancel label
			// with the remove icon.
			if(bookHelper.getMainAction() == BookHelper.ActionType.Buy) {
				downloadView.setVisibility(View.GONE);
				favoriteView.setVisibility(View.GONE);
			}
			else {
				downloadView.setVisibility(View.VISIBLE);
				downloadView.setText(StringUtils.getString(bookHelper.getMainAction() == BookHelper.ActionType.Download ? "GT_CONTENT_DOWNLOAD_BUTTON" : "GT_CONTENT_CANCEL_DOWNLOAD_BUTTON"));
				downloadView.setCompoundDrawablesWithIntrinsicBounds(bookHelper.getMainAction() == BookHelper.ActionType.Download ? R.drawable.ic_save_alt : R.drawable.ic_remove_circle_outline, 0, 0, 0);
				// Index 0 is the left drawable just set; tinting it keeps the icon in the
				// high-emphasis colour.
				if (downloadView.getCompoundDrawables()[0] != null)
					downloadView.getCompoundDrawables()[0].setTint(getResources().getColor(R.color.HighEmphasis));

				favoriteView.setVisibility(View.VISIBLE);
				// Label and icon describe the next action: a favourite shows the remove text with
				// the outlined star, and a non-favourite shows the add text with the filled star.
				favoriteView.setText(StringUtils.getString(book.isFavorite() ? "GT_CONTENT_REMOVE_FROM_FAVORITES" : "GT_CONTENT_ADD_TO_FAVORITES"));
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(book.isFavorite() ? R.drawable.ic_star_border : R.drawable.ic_star, 0, 0, 0);
				if (favoriteView.getCompoundDrawables()[0] != null)
					favoriteView.getCompoundDrawables()[0].setTint(getResources().getColor(R.color.HighEmphasis));
			}
			refreshActionButton();
		}
    }

    private void refreshActionButton(){
    	// Event callbacks can reach a sheet built without a book id, since registration in
    	// onResume does not depend on the book.
    	if(bookHelper != null) {
			actionButton.setText(bookHelper.getMainActionString(false));
		}
    }
}
