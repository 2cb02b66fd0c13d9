/*
 * Runs the whole app against the harness's local server. It logs in, waits for assignment as-1,
 * and calls AssignmentHelper.onAction twice: once to download the module book and, after
 * installation, again to open it in the reader. It moves to the next page and sends an exercise
 * save through the page's native bridge. It then waits until the LMS answer store holds the answer
 * only in the set queried with true, and fetches the server's correction report to check that the
 * exercise arrived. try-with-resources closes the harness even when an assertion fails.
 */
package com.talmelin.core.managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmelin.core.database.core.IDatabaseLMSAnswers;
import com.talmelin.core.managers.userinputs.UserInputsJobsTest;
import com.talmelin.core.ui.assignment.AssignmentHelper;
import com.talmelin.core.ui.assignment.AssignmentJobsTest;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** An exercise answered inside an assignment reaches the server and is then marked sent. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentCorrectionJobTest {
    @Test
    public void exerciseAnswerOfAnAssignmentIsSent() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            AssignmentJobsTest.asLmsApp();
            DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            // An AssignmentHelper is built from the loaded assignment, so the wait for as-1 must
            // come first.
            h.drive(() -> ContentManager.getInstance().getAssignment("as-1") != null);

            // The card's action downloads the module, then opens it in the reader.
            new AssignmentHelper(ContentManager.getInstance().getAssignment("as-1")).onAction(desk);
            // Waiting for installation makes the second onAction open the reader instead of
            // starting another download.
            h.drive(() -> ContentManager.getInstance().getBook("bk-module").isInstalled());
            new AssignmentHelper(ContentManager.getInstance().getAssignment("as-1")).onAction(desk);
            ReaderActivity reader = h.waitFor(ReaderActivity.class);
            reader.getReaderNavigation().goToNextPage();
            // Idling the main looper lets the queued page change run before the loaded page is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            GtWebView wv = UserInputsJobsTest.pageLoaded(reader);
            // The questions value is itself a JSON string, escaped inside the message; the score
            // of 80 matches scorePerc 0.8 on a percent scale.
            UserInputsJobsTest.callNative(wv, "{\"method\":\"gtSaveExercise\",\"params\":{\"fid\":\"ex1\",\"questions\":\"{\\\"q1\\\":\\\"b\\\"}\","
                    + "\"score\":80,\"currentQuestion\":1,\"submitted\":true,\"score_type\":\"percent\",\"scorePerc\":0.8}}");

            IDatabaseLMSAnswers db = (IDatabaseLMSAnswers) DatabaseManager.getManagerByCategory("LMSExercises");
            String user = UsersManager.getInstance().getUserId();
            // The answer must end up in the set returned for true while the false set stays empty,
            // which shows it changed state rather than being stored twice.
            h.drive(() -> db.getLMSAnswers(user, true).size() == 1);
            assertTrue(db.getLMSAnswers(user, false).isEmpty());
            String report;
            // The report is requested by assignment id and language, with the user's token as the
            // aptoken query parameter.
            try (InputStream in = new URL(h.server().baseUrl() + "/ap/corrections/fullreport/as-1/en?aptoken="
                    + UsersManager.getInstance().getUserToken()).openStream()) {
                report = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The report lists the learning-object id lo-ex1 and contains the saved answer JSON
            // with its quotes HTML-escaped.
            assertTrue(report, report.contains("<td>lo-ex1</td>") && report.contains("&quot;fid&quot;:&quot;ex1&quot;"));
        }
    }
}
