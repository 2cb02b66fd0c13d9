/*
 * Shows one assignment's detail, chosen by id, in an AssignmentDetailItemView inside a
 * NestedScrollView, and forwards each vertical scroll offset to the host activity. The host must
 * implement the listener interface, otherwise onAttach throws. The id is set by newInstance and
 * survives recreation through the "id" saved state key. Views are bound on every resume, when the
 * item view receives the id and is registered on the event bus; it is unregistered when the view
 * is destroyed or the fragment detaches. Note, highlight and bookmark clicks open user input
 * screens with a shared request code, whose results reach the activity's onActivityResult.
 */
package com.talmelin.core.ui.assignmentdetails;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.talmelin.core.R;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.ui.userinputs.OnUserInputsInteractionListener;
import com.talmelin.core.ui.userinputs.UserInputsUtils;

public class AssignmentDetailFragment extends Fragment implements OnUserInputsInteractionListener {
    private String assignementId;
    private NestedScrollView scrollView;

    private AssignmentDetailItemView itemView;
    private OnAssignementDetailFragmentInteractionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the id saved by onSaveInstanceState, since newInstance keeps it in a field
            // rather than in fragment arguments.
            setAssignementId(savedInstanceState.getString("id"));
        }
    }

    public static AssignmentDetailFragment newInstance(String id) {
        AssignmentDetailFragment fragment = new AssignmentDetailFragment();
        fragment.setAssignementId(id);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.assignment_detail_fragment, container, false);
    }

    private void bindViews() {
        // Called from onResume, so getView is already available; each call finds the views again
        // and replaces the scroll listener.
        setItemView((AssignmentDetailItemView) getView().findViewById(R.id.assignment_detail_item));
        getItemView().setOnUserInputsListener(this);
        scrollView = (NestedScrollView) getView().findViewById(R.id.scroll_detail_item);

        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> handleScroll(v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    private void handleScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        Log.d("AssignmentDetailFragment", "onScrollChange " + oldScrollX + "," + oldScrollY + " => " + scrollX + "," + scrollY);

        // The listener is null after detach, so late scroll events are dropped.
        if (listener != null) {
            listener.onScrollChange(scrollY);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putString("id", getAssignementId());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        bindViews();

        if (getAssignementId() != null) {
            // Without an id the item view is left without data.
            getItemView().setData(getAssignementId());
        }

        // The check keeps repeated resumes from registering the same subscriber twice, which the
        // event bus rejects.
        if (!EventsManager.getEventBus().isRegistered(getItemView()))
            EventsManager.getEventBus().register(getItemView());
    }

    @Override
    public void onDestroyView() {
        // Unregistering in both this method and onDetach is guarded by isRegistered, so whichever
        // runs second does nothing.
        if (getItemView() != null && EventsManager.getEventBus().isRegistered(getItemView())) {
            EventsManager.getEventBus().unregister(getItemView());
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (getItemView() != null && EventsManager.getEventBus().isRegistered(getItemView())) {
            EventsManager.getEventBus().unregister(getItemView());
        }
    }

    public void setAssignementId(String id) {
        assignementId = id;
    }

    public String getAssignementId() {
        return assignementId;
    }

    public AssignmentDetailItemView getItemView() {
        return itemView;
    }

    protected void setItemView(AssignmentDetailItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AssignmentDetailFragment.OnAssignementDetailFragmentInteractionListener) {
            listener = (AssignmentDetailFragment.OnAssignementDetailFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAssignementDetailFragmentInteractionListener");
        }
    }

    public int getHeaderHeight() {
        // Uses the measured height, which stays 0 until the header has been measured in a layout
        // pass.
        return getItemView().findViewById(R.id.ad_header_layout).getMeasuredHeight();
    }


    @Override
    public void onUserInputsNoteClick(String id) {
        UserInputsUtils.displayUserInputsNote(getActivity(), id, UserInputsUtils.USER_INPUT_REQUEST_CODE);
    }

    @Override
    public void onUserInputsHighlightClick(String id) {
        UserInputsUtils.displayUserInputsHighlight(getActivity(), id, UserInputsUtils.USER_INPUT_REQUEST_CODE);
    }

    @Override
    public void onUserInputsBookmarkClick(String id) {
        UserInputsUtils.displayUserInputsBookmark(getActivity(), id, UserInputsUtils.USER_INPUT_REQUEST_CODE);
    }

    public interface OnAssignementDetailFragmentInteractionListener {
        void onScrollChange(int scrollY);
    }
}
