/*
 * Shows an assignment's report in a web view, first from the copy cached in the local assignment
 * database for the current user, then from a fresh copy fetched through the v2 API when the device
 * is online and a session token is found. Both onCreate and a config change run initViews, which
 * reads the assignment id from the launching intent, titles the action bar by the assignment mode
 * and calls loadReport. A progress dialog is opened before the request and closed by either
 * callback, or at once when no token exists. A downloaded report replaces the shown page and is
 * written back to the database.
 */
package com.talmelin.core.ui.assignment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.talmelin.core.R;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.database.core.IDatabaseAssignment;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.utils.ApplicationUtils;

public class AssignmentReportActivity extends BaseActivity
{
    /**
     * Intent extra key under which startActiviy stores the assignment id and initViews reads it
     * back.
     */
    public static final String ARG_ASSIGNMENT = "assignmentId";
    
    private String assignmentId;

    private ProgressDialog progressDialog;

    private WebView webView;
    
    /**
     * Builds an explicit intent for this screen carrying the assignment id; the given context must
     * be able to start activities.
     */
    public static void startActiviy(Context context, String assignmentId)
    {
        Intent i = new Intent(context, AssignmentReportActivity.class);
        i.putExtra(ARG_ASSIGNMENT, assignmentId);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When needRestartApp reports true, onCreate returns before any layout is set or report
        // loaded.
        if (needRestartApp()) return;

        setContentView(R.layout.assignment_report_activity);
        initViews();
    }

    /**
     * A config change re-reads the enable flag and reruns initViews, so the report is shown again
     * from cache and downloaded anew when online.
     */
    @Override
    public void onEvent(ConfigChangedEvent event)
    {
        setUI();
        initViews();
    }

    @Override
    public void onEvent(LanguageChangedEvent event)
    {
    }

    @Override
    public void setUI()
    {
        // Sets the inherited isEnabled flag from the assignments screen config.
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.assignments.isEnabled();
    }
    
    private void initViews()
    {
        this.assignmentId = getIntent().getStringExtra(ARG_ASSIGNMENT);

        Assignment assignment = ContentManager.getInstance().getAssignment(assignmentId);

        // Mode 0 selects the training results title key; any other mode, for example 1, selects
        // the evaluation results key.
        String assignmentLabel = assignment.getMode()==0?"@GT_CONTENT_TRAINING_LAST_RESULTS":"@GT_CONTENT_EVALUATION_LAST_RESULTS";
        getSupportActionBar().setTitle(LocalizationManager.getInstance().getString(assignmentLabel));
        setupActionBar(true);

        webView = findViewById(R.id.content);

        loadReport();
    }

    private void loadReport()
    {   
        // The cached report is keyed by current user id and assignment id, the same pair the
        // download saves under, so the last downloaded copy is what later openings show offline.
        final IDatabaseAssignment assignmentDatabase = (IDatabaseAssignment)DatabaseManager.getManagerByCategory("Assigment");

        String report = assignmentDatabase.getAssignmentReport(UsersManager.getInstance().getUserId(), assignmentId);
        // With no cached report the web view stays empty until a download succeeds, and stays
        // empty offline.
        if (report != null)
        {
            Log.d("AssignmentReportActivity","Loading Report : "+report);
            webView.loadDataWithBaseURL(null, report, "text/html", "utf-8", null);
        }
        
        if (ApplicationUtils.isConnected(this))
        {
            Log.d("AssignmentReportActivity","Download Report...");
            // Indeterminate dialog with an empty title, shown only on the online path.
            progressDialog = ProgressDialog.show(this,"",LocalizationManager.getInstance().translateString("GT_CONTENT_REPORT_DOWNLOADING"),true);
            
            final APIServiceV2 apiService = (APIServiceV2) APIManager.getAPI("v2");

            String token = null;

            // The token source depends on the login response type: a v2 login carries it in its
            // session field, an LMS login uses the stored user token, and any other type leaves it
            // null.
            Object infos = UsersManager.getInstance().getUserInfos();
            if (infos instanceof APILoginResponseV2)
            {
                token = ((APILoginResponseV2) UsersManager.getInstance().getUserInfos()).session;
            }
            else if (infos instanceof APILoginResponseLMS)
            {
                token = UsersManager.getInstance().getUserToken();
            }

            // With a null token no request is made, so the progress dialog opened above is
            // dismissed at once.
            if (token != null)
            {
                String language = LocalizationManager.getInstance().getCurrentLanguage();

                // The callback runs later, possibly after this activity has been destroyed.
                apiService.getAssignnmentReport(token, assignmentId, language, new APICallback<String>() {
                    @Override
                    public void onError(APIError error)
                    {
                        Log.d("AssignmentReportActivity","Download Report : "+error.getMessage());
                        // On failure the cached report, if any, stays on screen.
                        if (!isDestroyed()) progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(APIResponse<?> resultObject)
                    {
                        // A screen left meanwhile has no dialog nor web view to update; the report
                        // is still saved.
                        if (!isDestroyed()) progressDialog.dismiss();

                        // The response payload is taken as the report HTML string.
                        String report = (String)resultObject.getResponse();

                        Log.d("AssignmentReportActivity","Downloaded Report : "+report);
                        
                        if (!isDestroyed()) webView.loadDataWithBaseURL(null, report, "text/html", "utf-8", null);

                        // The report is saved even when the screen is gone, so the next opening
                        // can show it from the cache.
                        assignmentDatabase.saveAssignmentReport(UsersManager.getInstance().getUserId(), assignmentId, report);
                    }
                });
            }
            else
            {
                progressDialog.dismiss();
            }
        }
    }
}
