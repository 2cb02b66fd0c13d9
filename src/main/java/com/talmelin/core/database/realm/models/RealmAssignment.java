/*
 * Holds one assignment as a Realm-persisted record: identifying strings, descriptive text, three
 * dates, two membership lists and a few nullable counters, each reached through a plain getter and
 * setter. Group and user membership are stored as RealmList of RealmString objects rather than
 * bare strings. Callers may pass such a list directly, or hand over an ArrayList of strings, which
 * the overloaded setters wrap element by element into a fresh list. No setter validates its input,
 * and no method ties one field to another.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Date;

public class RealmAssignment extends RealmObject {

    private String id;
    private String user;
    private String editorId;
    private String institutionId;
    private String moduleId;
    private String ownerId;

    private String title;
    private String author;
    private String description;
    private String instructions;
    private Date dueDate;
    private Date startDate;
    private Date endDate;
    /**
     * Both lists may be null until a setter runs; only the ArrayList overloads guarantee a
     * non-null, possibly empty list.
     */
    private RealmList<RealmString> groups;
    private RealmList<RealmString> users;

    private String bookId;
    /**
     * These three are boxed, so they may hold null; unboxing one when unset, as in int p =
     * getProgression(), throws NullPointerException.
     */
    private Boolean archived;
    private Integer countContents;
    private Integer progression;

    /**
     * Realm needs a public no-argument constructor to build instances; every field starts null.
     */
    public RealmAssignment() {
    }

    // <editor-fold desc="GETTERS">

    public Boolean getArchived() {
        return archived;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookId() {
        return bookId;
    }

    public Integer getCountContents() {
        return countContents;
    }

    public String getDescription() {
        return description;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getEditorId() {
        return editorId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public RealmList<RealmString> getGroups() {
        return groups;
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

    public String getModuleId() {
        return moduleId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public Integer getProgression() {
        return progression;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    public RealmList<RealmString> getUsers() {
        return users;
    }

    // </editor-fold>
    // <editor-fold desc="SETTERS">

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCountContents(Integer countContents) {
        this.countContents = countContents;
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

    public void setGroups(RealmList<RealmString> groups) {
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

    public void setProgression(Integer progression) {
        this.progression = progression;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUsers(RealmList<RealmString> users) {
        this.users = users;
    }

    /**
     * Replaces groups with a new RealmList holding one RealmString per entry, in order: ["a", "b"]
     * gives two elements whose values are "a" and "b". A null argument yields an empty list rather
     * than null, duplicates are kept, and a null entry becomes a RealmString whose value is null.
     * A literal null call is ambiguous with the RealmList overload and needs a cast to compile.
     */
    public void setGroups(ArrayList<String> groups) {
        this.groups = new RealmList<>();
        if (groups != null) {
            for (String group : groups) {
                RealmString string = new RealmString();
                string.setValue(group);

                this.groups.add(string);
            }
        }
    }

    /**
     * Same conversion as the groups overload: the old list is dropped, null input leaves an empty
     * list, and each string, duplicate or null, becomes its own RealmString.
     */
    public void setUsers(ArrayList<String> users) {
        this.users = new RealmList<>();
        if (users != null) {
            for (String user : users) {
                RealmString string = new RealmString();
                string.setValue(user);

                this.users.add(string);
            }
        }
    }

    // </editor-fold>
}
