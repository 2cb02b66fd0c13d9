/*
 * An assignment of one module to users and groups, built from its store record or through setters.
 * The constructor converts store values: ISO dates to Date, the type string to a mode, minutes to
 * seconds, and the status name to an AssignmentStatus. The module, its page count and the user's
 * stats are loaded lazily from ContentManager and StatsManager and cached in fields.
 * resetModuleCache and resetStatsCache clear those caches so the next getter reloads. Report and
 * read-only checks are delegated to AssignmentEvaluationManager.
 */
package com.talmelin.core.models.book.v2;

import com.talmelin.core.managers.AssignmentEvaluationManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.StatsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.store.AssignmentStore;
import com.talmelin.core.stats.BookStats;
import com.talmelin.core.utils.DateUtils;
import com.talmelin.core.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * An assignment of a module (book) to users: mode 0 is a training, mode 1 an evaluation
 * (store type "evaluation").
 */
public class Assignment {
    private String id;
    private String moduleId;
    private String institutionId;
    private String ownerId;
    private Object editorId;
    private String title;
    private String author;
    private String description;
    private String instructions;
    private Date startDate;
    private Date endDate;
    private Date dueDate;
    /**
     * Nullable, and used as a sort key, where null sorts first.
     */
    private Long updatedAt;
    private int mode;
    private ArrayList<String> groups = new ArrayList<>();
    private ArrayList<String> users = new ArrayList<>();
    private Boolean archived = false;
    /**
     * Assignments without a status from the store start as not_started with no time spent.
     */
    private AssignmentStatus assignmentStatus = new AssignmentStatus("not_started", 0);
    /** Evaluation duration in seconds. */
    private long duration;
    private boolean showScoreOnSubmit, showAnswersOnSubmit, showReportBeforeDueDate;
    /**
     * Stays true unless the store's evaluation options say otherwise.
     */
    private boolean userCanLeave = true;

    /**
     * The three fields below are lazy caches. A null value means it is not loaded yet.
     */
    private Book module;
    private Integer countContents;
    private BookStats moduleStats;

    public Assignment() {
    }

    public Assignment(AssignmentStore store) {
        id = store.id;
        moduleId = store.module_id;
        institutionId = store.institution_id;
        ownerId = store.owner_id;
        editorId = store.editor_id;
        title = store.title;
        author = store.author;
        description = store.description;
        instructions = store.instructions;
        startDate = toDate(store.start_date);
        endDate = toDate(store.end_date);
        dueDate = toDate(store.due_date);
        updatedAt = store.$updated_at;
        // Any type other than "evaluation", including null, gives mode 0.
        mode = "evaluation".equals(store.type) ? 1 : 0;
        // Null store lists keep the empty defaults, so the getters never return null from this
        // constructor.
        if (store.groups != null) groups = store.groups;
        if (store.users != null) users = store.users;
        if (store.assignment_status != null)
            assignmentStatus = new AssignmentStatus(store.assignment_status.status, store.assignment_status.time_spent);
        // Without evaluation options, duration stays 0 and the flags keep their defaults.
        // Otherwise, for example, a duration of 45 becomes 2700 seconds, and a null duration
        // becomes 0.
        if (store.evaluation_options != null) {
            // The store gives the duration in minutes.
            duration = store.evaluation_options.duration != null ? store.evaluation_options.duration * 60L : 0;
            showScoreOnSubmit = store.evaluation_options.show_score_on_submit;
            showAnswersOnSubmit = store.evaluation_options.show_answers_on_submit;
            showReportBeforeDueDate = store.evaluation_options.show_report_before_due_date;
            userCanLeave = store.evaluation_options.user_can_leave;
        }
    }

    /**
     * Both null and empty strings give a null date. Other strings are parsed as ISO 8601 into
     * milliseconds.
     */
    private static Date toDate(String iso) {
        return iso == null || iso.isEmpty() ? null : new Date(DateUtils.ISO8601toMs(iso));
    }

    public boolean canUserLeave() {
        return userCanLeave;
    }

    public AssignmentStatus getAssignmentStatus() {
        return assignmentStatus;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Number of pages of the installed module, 0 while it is not installed.
     */
    public Integer getCountContents() {
        // The count is cached only once the module loads. While it is not installed, 0 is returned
        // without caching, so each call retries.
        if (countContents == null) {
            Book book = ContentManager.getInstance().loadBook(moduleId);
            if (book == null) return 0;
            countContents = book.getPages(true).size();
        }
        return countContents;
    }

    /**
     * Whole days left before the due date (negative once it is past).
     */
    public int getDelay() {
        if (dueDate == null) return 0;
        // Rounds up to whole days. For example, 1.5 days left gives 2, half a day past gives 0,
        // and 1.5 days past gives -1. A null due date also gives 0.
        return (int) Math.ceil((dueDate.getTime() - System.currentTimeMillis()) / 86400000.0);
    }

    public String getDescription() {
        return description;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public long getDuration() {
        return duration;
    }

    public Object getEditorId() {
        return editorId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public ArrayList<String> getGroups() {
        return groups;
    }

    public CharSequence getHtmlTitle() {
        return HtmlUtils.fromHtml(title);
    }

    public String getId() {
        return id;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public String getInstructions() {
        return instructions;
    }

    public int getMode() {
        return mode;
    }

    public Book getModule() {
        // A null result is not cached, so later calls ask ContentManager again.
        if (module == null) module = ContentManager.getInstance().getBook(moduleId);
        return module;
    }

    public String getModuleId() {
        return moduleId;
    }

    public BookStats getModuleStats() {
        // The stats are keyed by the current user id and this assignment's id, and stay cached
        // until resetStatsCache.
        if (moduleStats == null) moduleStats = StatsManager.getInstance().loadStats(UsersManager.getInstance().getUserId(), id);
        return moduleStats;
    }

    public String getOwnerId() {
        return ownerId;
    }

    /**
     * Percentage of the module's pages read, from the local stats.
     */
    public int getProgression() {
        BookStats stats = getModuleStats();
        int count = getCountContents();
        // Example: 3 pages read out of 8 gives 300 / 8 = 37 with integer division. The cap at 100
        // covers more read entries than current pages.
        if (stats == null || count == 0) return 0;
        return Math.min(100, stats.pagesRead.size() * 100 / count);
    }

    public boolean getShowAnswersOnSubmit() {
        return showAnswersOnSubmit;
    }

    public boolean getShowReportBeforeDueDate() {
        return showReportBeforeDueDate;
    }

    public boolean getShowScoreOnSubmit() {
        return showScoreOnSubmit;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public ArrayList<String> getUsers() {
        return users;
    }

    public boolean hasViewReport(boolean hasNetwork) {
        return AssignmentEvaluationManager.getInstance().hasReport(this, hasNetwork);
    }

    public Boolean isArchived() {
        return archived;
    }

    public boolean isReadOnly() {
        return AssignmentEvaluationManager.getInstance().isReadOnly(this);
    }

    /**
     * Call this after the module is installed or changed, so getModule and getCountContents reload
     * it.
     */
    public void resetModuleCache() {
        module = null;
        countContents = null;
    }

    /**
     * Call this after the stats are written, so getModuleStats and getProgression read them again.
     */
    public void resetStatsCache() {
        moduleStats = null;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setGroups(ArrayList<String> groups) {
        this.groups = groups;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsers(ArrayList<String> users) {
        this.users = users;
    }
}
