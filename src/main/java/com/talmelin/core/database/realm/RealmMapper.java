/*
 * Copies field values between in-memory models and the Realm records that persist them, one static
 * method per direction for most model pairs, always with the target first and the source second.
 * Structured values (workspace, book metas, whole stats objects) are stored as Gson JSON text and
 * book authors as one comma-joined string; the read side parses them back. Notes, bookmarks,
 * highlights and exercises share an embedded RealmUserInput record, which two private helpers fill
 * before the type-specific fields are copied. The methods keep no state and never create, query or
 * save a Realm object; they only mutate the two objects passed in.
 */
package com.talmelin.core.database.realm;

import com.google.gson.Gson;
import com.talmelin.core.database.realm.models.RealmAssignment;
import com.talmelin.core.database.realm.models.RealmBook;
import com.talmelin.core.database.realm.models.RealmBookAccessibility;
import com.talmelin.core.database.realm.models.RealmBookInstallation;
import com.talmelin.core.database.realm.models.RealmInAppPurchase;
import com.talmelin.core.database.realm.models.RealmInstallation;
import com.talmelin.core.database.realm.models.RealmLMSAnswers;
import com.talmelin.core.database.realm.models.RealmStats;
import com.talmelin.core.database.realm.models.RealmString;
import com.talmelin.core.database.realm.models.RealmUserCredentials;
import com.talmelin.core.database.realm.models.userinputs.RealmBookmark;
import com.talmelin.core.database.realm.models.userinputs.RealmExercise;
import com.talmelin.core.database.realm.models.userinputs.RealmHighlight;
import com.talmelin.core.database.realm.models.userinputs.RealmNote;
import com.talmelin.core.database.realm.models.userinputs.RealmUserInput;
import com.talmelin.core.managers.Installation.Installation;
import com.talmelin.core.managers.Installation.Installers.BaseInstaller;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.models.UserCredentials;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.exercise.LMSAnswer;
import com.talmelin.core.models.inapp.PurchaseInfos;
import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.UserInput;
import com.talmelin.core.models.workspace.workspaces.Workspace;
import com.talmelin.core.stats.BookStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Deprecation warnings are silenced for the whole class, so a deprecated getter or setter used by
 * any mapping here is not flagged.
 */
@SuppressWarnings("deprecation")
class RealmMapper {

	/**
	 * The write and read methods for credentials copy the same ten fields. Any field added to one
	 * should be added to the other, or it will not survive a save and reload.
	 */
	static void copyCredentialsToRealm(RealmUserCredentials realmUserCredentials, UserCredentials userCredentials) {
		realmUserCredentials.setToken(userCredentials.getToken());
		realmUserCredentials.setUserId(userCredentials.getUserId());
		realmUserCredentials.setDisplayName(userCredentials.getDisplayName());
		realmUserCredentials.setDate(userCredentials.getDate());
		realmUserCredentials.setClazz(userCredentials.getClazz());
		realmUserCredentials.setUserInfos(userCredentials.getUserInfos());
		realmUserCredentials.setAvatar(userCredentials.getAvatar());
		realmUserCredentials.setEmail(userCredentials.getEmail());
		realmUserCredentials.setWatermark(userCredentials.getWatermark());
		// The workspace object is flattened to JSON text with a fresh Gson. A null workspace is
		// written as the text "null", which copyCredentialsFromRealm turns back into null.
		realmUserCredentials.setWorkspace(new Gson().toJson(userCredentials.getWorkspace()));
	}

	static void copyCredentialsFromRealm(UserCredentials userCredentials, RealmUserCredentials realmUserCredentials) {
		userCredentials.setToken(realmUserCredentials.getToken());
		userCredentials.setUserId(realmUserCredentials.getUserId());
		userCredentials.setDisplayName(realmUserCredentials.getDisplayName());
		userCredentials.setDate(realmUserCredentials.getDate());
		userCredentials.setClazz(realmUserCredentials.getClazz());
		userCredentials.setUserInfos(realmUserCredentials.getUserInfos());
		userCredentials.setAvatar(realmUserCredentials.getAvatar());
		userCredentials.setEmail(realmUserCredentials.getEmail());
		userCredentials.setWatermark(realmUserCredentials.getWatermark());
		// Gson rebuilds a Workspace from the stored JSON. Both a null column and the text "null"
		// yield a null workspace rather than an exception.
		userCredentials.setWorkspace(new Gson().fromJson(realmUserCredentials.getWorkspace(), Workspace.class));
	}
	
	/**
	 * Reads only the per-user state of a book: ownership, favorite flag, assignment link and last
	 * reading position. Catalogue fields such as title, cover and authors are filled by
	 * copyBookFromInstallation instead.
	 */
	static void copyBookFromRealm(Book book, RealmBook realmBook) {
		// The stored granted flag becomes the model's bought flag.
		book.setBought(realmBook.isGranted());
		book.setFavorite(realmBook.isFavorite());
		book.setProjectId(realmBook.getProjectId());
		book.setAssignmentId(realmBook.getAssignmentId());
		book.setLastOpenDate(realmBook.getLastOpenDate());
		book.setLastOpenPage(realmBook.getLastOpenPage());
		book.setLastOpenPageTitle(realmBook.getLastOpenPageTitle());
	}
	
	static void copyBookFromInstallation(Book book, RealmBookInstallation realmBookInstallation) {
		book.setProjectId(realmBookInstallation.getProjectId());
		book.setVersion(realmBookInstallation.getProjectVersion());
		book.setExportDate(realmBookInstallation.getExportDate());
		book.setInstallationDate(realmBookInstallation.getInstallationDate());
		// A book built from an installation record is always marked as installed, whatever its
		// previous state.
		book.setInstallation(true);
		book.setTitle(realmBookInstallation.getTitle());
		book.setSubtitle(realmBookInstallation.getSubtitle());
		book.setDescription(realmBookInstallation.getDescription());

		// Authors are stored as a single comma-separated string
		String[] authors = realmBookInstallation.getAuthors().split(",");
		// For example, "Ann,Bob" gives [Ann, Bob]. Spaces after commas are kept, so "Ann, Bob"
		// gives a second entry " Bob". An empty string gives a one-element list holding "".
		// getAuthors must not be null here.
		ArrayList<String> list = new ArrayList<>();
		Collections.addAll(list, authors);
		book.setAuthors(list);
		book.setCover(realmBookInstallation.getCover());
		book.setStringFormat(realmBookInstallation.getFormat());
		book.setUpdateInfos(realmBookInstallation.getUpdateInfos());
		book.setISBN(realmBookInstallation.getIsbn());
		// Metas are parsed only when the column is set; otherwise the book keeps whatever metas it
		// already had.
		if (realmBookInstallation.getMetas() != null)
			book.setMetas(new Gson().fromJson(realmBookInstallation.getMetas(), HashMap.class));
	}
	
	/**
	 * Writes the catalogue side of a book. It also stores the book id, which
	 * copyBookFromInstallation does not read back. The model's version goes into projectVersion.
	 */
	static void copyBookToInstallation(RealmBookInstallation realmBookInstallation, Book book) {
		realmBookInstallation.setProjectId(book.getProjectId());
		realmBookInstallation.setBookId(book.getId());
		realmBookInstallation.setProjectVersion(book.getVersion());
		realmBookInstallation.setExportDate(book.getExportDate());
		realmBookInstallation.setInstallationDate(book.getInstallationDate());
		realmBookInstallation.setTitle(book.getTitle());
		realmBookInstallation.setSubtitle(book.getSubtitle());
		realmBookInstallation.setDescription(book.getDescription());
		// Joins authors with a bare comma, the inverse of the split in copyBookFromInstallation.
		// For example, [Ann, Bob] becomes "Ann,Bob". An empty list becomes "", which reads back as
		// one empty author.
		StringBuilder sb = new StringBuilder();
		for (String author : book.getAuthors()) {
			// A comma is added only before the second and later names, so the result never starts
			// or ends with one.
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append(author);
		}
		realmBookInstallation.setAuthors(sb.toString());

		realmBookInstallation.setCover(book.getCover());
		realmBookInstallation.setFormat(book.getStringFormat());
		realmBookInstallation.setUpdateInfos(book.getUpdateInfos());
		realmBookInstallation.setIsbn(book.getISBN());
		// Metas are always serialised. Null metas become the text "null", which reads back as null
		// metas.
		realmBookInstallation.setMetas(new Gson().toJson(book.getMetas()));
	}

	static void copyAssignmentToRealm(RealmAssignment realmAssignment, Assignment assignment) {
		realmAssignment.setId(assignment.getId());
		realmAssignment.setInstitutionId(assignment.getInstitutionId());
		// The editor id is stored as its toString() form, so getEditorId must be non-null. The
		// read side hands that string straight back to setEditorId.
		realmAssignment.setEditorId(assignment.getEditorId().toString());
		realmAssignment.setModuleId(assignment.getModuleId());
		realmAssignment.setOwnerId(assignment.getOwnerId());
		realmAssignment.setTitle(assignment.getTitle());
		realmAssignment.setAuthor(assignment.getAuthor());
		realmAssignment.setDescription(assignment.getDescription());
		realmAssignment.setInstructions(assignment.getInstructions());
		realmAssignment.setDueDate(assignment.getDueDate());
		realmAssignment.setStartDate(assignment.getStartDate());
		realmAssignment.setEndDate(assignment.getEndDate());
		// Groups and users go in as plain collections. On the read side they come back as
		// RealmString wrappers and are unwrapped in copyAssignmentFromRealm.
		realmAssignment.setGroups(assignment.getGroups());
		realmAssignment.setUsers(assignment.getUsers());
        // The module id is written into both moduleId and bookId, so the two columns hold the same
        // value after this call.
        realmAssignment.setBookId(assignment.getModuleId());
		// countContents and progression are written here only. copyAssignmentFromRealm leaves
		// those model fields unchanged.
		realmAssignment.setCountContents(assignment.getCountContents());
		realmAssignment.setProgression(assignment.getProgression());
        realmAssignment.setArchived(assignment.isArchived());
	}

	static void copyAssignmentFromRealm(Assignment assignment, RealmAssignment realmAssignment) {
		assignment.setId(realmAssignment.getId());
		assignment.setInstitutionId(realmAssignment.getInstitutionId());
		assignment.setEditorId(realmAssignment.getEditorId());
		assignment.setModuleId(realmAssignment.getModuleId());
		assignment.setOwnerId(realmAssignment.getOwnerId());
		assignment.setTitle(realmAssignment.getTitle());
		assignment.setAuthor(realmAssignment.getAuthor());
		assignment.setDescription(realmAssignment.getDescription());
		assignment.setInstructions(realmAssignment.getInstructions());
		assignment.setDueDate(realmAssignment.getDueDate());
		assignment.setStartDate(realmAssignment.getStartDate());
		assignment.setEndDate(realmAssignment.getEndDate());

		// RealmString wrappers are unwrapped into a fresh ArrayList, so the model holds plain
		// strings rather than the Realm list.
		ArrayList<String> list = new ArrayList<>();
		for(RealmString s : realmAssignment.getGroups()){
			list.add(s.getValue());
		}
		assignment.setGroups(list);

		// A new list is created rather than cleared, so groups and users never share one list.
		list = new ArrayList<>();
		for(RealmString s : realmAssignment.getUsers()){
			list.add(s.getValue());
		}
		assignment.setUsers(list);
		// This second write of moduleId replaces the one above with bookId. It matches whenever
		// the record was written by copyAssignmentToRealm, which fills both columns from the same
		// value.
		assignment.setModuleId(realmAssignment.getBookId());
		assignment.setArchived(realmAssignment.getArchived());
	}

	// region ---------------------------- INPUT PART 		----------------------------

    private static void copyUserInputToRealm(RealmUserInput realmUserInput, UserInput userInput) {
		// Fills the fields common to every user input. Each type-specific To method calls this
		// first on the record returned by getUserInput, which must be non-null. This helper and
		// copyUserInputFromRealm copy the same eleven fields, so a field added to one needs adding
		// to the other.
		realmUserInput.setVersion(userInput.getVersion());
		realmUserInput.setAppId(userInput.getAppId());
        realmUserInput.setId(userInput.getId());
        realmUserInput.setCreatedAt(userInput.getCreatedAt());
        realmUserInput.setUpdatedAt(userInput.getUpdatedAt());
        realmUserInput.setUserDate(userInput.getUserDate());
        realmUserInput.setDeleted(userInput.isDeleted());
        realmUserInput.setPageId(userInput.getPageId());
        realmUserInput.setPageTitle(userInput.getPageTitle());
        realmUserInput.setSharingId(userInput.getSharingId());
		realmUserInput.setContentVersion(userInput.getContentVersion());
    }

    /**
     * Reads the same eleven common fields back in a different order. The order does not matter
     * because each setter is independent.
     */
    private static void copyUserInputFromRealm(UserInput userInput, RealmUserInput realmUserInput) {
    	userInput.setVersion(realmUserInput.getVersion());
		userInput.setAppId(realmUserInput.getAppId());
        userInput.setId(realmUserInput.getId());
        userInput.setCreatedAt(realmUserInput.getCreatedAt());
        userInput.setUpdatedAt(realmUserInput.getUpdatedAt());
        userInput.setUserDate(realmUserInput.getUserDate());
        userInput.setPageId(realmUserInput.getPageId());
        userInput.setSharingId(realmUserInput.getSharingId());
		userInput.setContentVersion(realmUserInput.getContentVersion());
		userInput.setDeleted(realmUserInput.isDeleted());
		userInput.setPageTitle(realmUserInput.getPageTitle());
    }

    /**
     * The common part goes into the note's embedded user-input record, then the note's own fields
     * are copied onto the note record itself.
     */
    static void copyNoteToRealm(RealmNote realmNote, Note note) {
		copyUserInputToRealm(realmNote.getUserInput(), note);
		realmNote.setSerializedData(note.getSerializedData());
		realmNote.setSelectedText(note.getSelectedText());
		realmNote.setColor(note.getColor());
		// The model's text is stored in the noteText column.
		realmNote.setNoteText(note.getText());
		// Keeps the link from a note to a highlight by id only; the highlight itself is not
		// copied.
		realmNote.setHighlightId(note.getHighlightId());
    }

    static void copyNoteFromRealm(Note note, RealmNote realmNote) {
        copyUserInputFromRealm(note, realmNote.getUserInput());

        note.setSerializedData(realmNote.getSerializedData());
		note.setSelectedText(realmNote.getSelectedText());
		note.setColor(realmNote.getColor());
        note.setText(realmNote.getNoteText());
        note.setHighlightId(realmNote.getHighlightId());
    }

    /**
     * A bookmark has no fields of its own, so only the shared user-input part is stored.
     */
    static void copyBookmarkToRealm(RealmBookmark realmBookmark, Bookmark bookmark) {
		copyUserInputToRealm(realmBookmark.getUserInput(), bookmark);
    }

    static void copyBookmarkFromRealm(Bookmark bookmark, RealmBookmark realmBookmark) {
		copyUserInputFromRealm(bookmark, realmBookmark.getUserInput());
    }

    /**
     * Highlight records the same shared fields as a note plus selected text, color and serialized
     * data, but without note text or a highlight link.
     */
    static void copyHighlightToRealm(RealmHighlight realmHighlight, Highlight highlight) {
        copyUserInputToRealm(realmHighlight.getUserInput(), highlight);
		realmHighlight.setSelectedText(highlight.getSelectedText());
		realmHighlight.setColor(highlight.getColor());
		realmHighlight.setSerializedData(highlight.getSerializedData());
    }

    static void copyHighlightFromRealm(Highlight highlight, RealmHighlight realmHighlight) {
		copyUserInputFromRealm(highlight, realmHighlight.getUserInput());
		highlight.setSerializedData(realmHighlight.getSerializedData());
		highlight.setSelectedText(realmHighlight.getSelectedText());
		highlight.setColor(realmHighlight.getColor());
    }

    static void copyExerciseToRealm(RealmExercise realmExercise, Exercise exercise) {
		copyUserInputToRealm(realmExercise.getUserInput(), exercise);
		// The model's fid is stored in the exerciseId column and read back by
		// copyExerciseFromRealm.
		realmExercise.setExerciseId(exercise.getFid());
		realmExercise.setCurrentQuestion(exercise.getCurrentQuestion());
		realmExercise.setQuestions(exercise.getQuestions());
		realmExercise.setScoreType(exercise.getScoreType());
		realmExercise.setScore(exercise.getScore());
	    realmExercise.setScorePerc(exercise.getScorePerc());
	    realmExercise.setSubmitted(exercise.isSubmitted());
		// The model's question count is stored in the nbQuestions column.
		realmExercise.setNbQuestions(exercise.getCountQuestions());
		realmExercise.setAttemptsRemaining(exercise.getAttemptsRemaining());
		realmExercise.setDifficulty(exercise.getDifficulty());
    }

    static void copyExerciseFromRealm(Exercise exercise, RealmExercise realmExercise) {
		copyUserInputFromRealm(exercise, realmExercise.getUserInput());
		exercise.setFid(realmExercise.getExerciseId());
		exercise.setCurrentQuestion(realmExercise.getCurrentQuestion());
		exercise.setQuestions(realmExercise.getQuestions());
        exercise.setScoreType(realmExercise.getScoreType());
		exercise.setScore(realmExercise.getScore());
		exercise.setScorePerc(realmExercise.getScorePerc());
		exercise.setSubmitted(realmExercise.getSubmitted());
		exercise.setCountQuestions(realmExercise.getNbQuestions());
		exercise.setAttemptsRemaining(realmExercise.getAttemptsRemaining());
		exercise.setDifficulty(realmExercise.getDifficulty());
    }

	// endregion ---------------------------- INPUT PART 	----------------------------

	static void copyInstallerToRealm(RealmInstallation realmInstaller, BaseInstaller installer) {
		// The record version is written as the constant 1 for every installer type.
		realmInstaller.setVersion(1);	// TODO externalize this...
		// Class.toString() yields "class " followed by the fully qualified name of the runtime
		// subclass, for example "class
		// com.talmelin.core.managers.Installation.Installers.BaseInstaller". The stored text
		// therefore carries that prefix.
		realmInstaller.setClassInstaller(installer.getClass().toString());
		realmInstaller.setUser(installer.getUser());
		realmInstaller.setSrc(installer.getSrc());
		realmInstaller.setDst(installer.getDst());
		// The installer's getSteps value becomes the record's stepsCount.
		realmInstaller.setStepsCount(installer.getSteps());
        realmInstaller.setCurrentStep(installer.getCurrentStep());
        realmInstaller.setState(installer.getState());
	}

	/**
	 * Reads into an Installation, not a BaseInstaller. It also copies the record id, which
	 * copyInstallerToRealm never writes.
	 */
	static void copyInstallationFromRealm(Installation installer, RealmInstallation realmInstallationModel) {
        installer.setId(realmInstallationModel.getId());
	    installer.setVersion(realmInstallationModel.getVersion());
	    installer.setClassInstaller(realmInstallationModel.getClassInstaller());
	    installer.setUser(realmInstallationModel.getUser());
	    installer.setSrc(realmInstallationModel.getSrc());
	    installer.setDst(realmInstallationModel.getDst());
	    installer.setStepsCount(realmInstallationModel.getStepsCount());
	    installer.setCurrentStep(realmInstallationModel.getCurrentStep());
	    installer.setState(realmInstallationModel.getState());
	}

	static void copyStatsToRealm(RealmStats realmStats, BookStats bookStats) {
		// The id is copied from the public field into its own column and also appears inside the
		// JSON written below.
		realmStats.setId(bookStats.id);
		// The whole BookStats object is stored as one JSON string, so a new field on BookStats is
		// persisted without changing this method.
		realmStats.setData(new Gson().toJson(bookStats));
	}

	/**
	 * The to and from methods for LMS answers copy the same five fields, pairing the assignment id
	 * with the lo column and the lo id with the lo field.
	 */
	static void copyLmsAnswerToRealm(RealmLMSAnswers realmAnswers, LMSAnswer answer) {
        realmAnswers.setAssignment(answer.getAssignmentId());
        realmAnswers.setLo(answer.getLoId());
        realmAnswers.setData(answer.getData());
        realmAnswers.setSended(answer.getSended());
        realmAnswers.setLastUpdateDate(answer.getLastUpdateDate());
    }

    static void copyLmsAnswerFromRealm(LMSAnswer answer, RealmLMSAnswers realmAnswers) {
        answer.setAssignmentId(realmAnswers.getAssignment());
        answer.setLoId(realmAnswers.getLo());
        answer.setData(realmAnswers.getData());
        answer.setSended(realmAnswers.getSended());
        answer.setLastUpdateDate(realmAnswers.getLastUpdateDate());
    }

	/**
	 * Copies every stored setting onto the model, including sharingId, which
	 * copyAccessibilityToRealm never writes.
	 */
	public static void copyAccessibilityFromRealm(Accessibility accessibility, RealmBookAccessibility realmBookAccessibility) {
		accessibility.setUpdatedAt(realmBookAccessibility.getUpdatedAt());
		accessibility.setSharingId(realmBookAccessibility.getSharingId());
		accessibility.setContrastName(realmBookAccessibility.getContrastName());
		accessibility.setFontName(realmBookAccessibility.getFontName());
		accessibility.setFontSize(realmBookAccessibility.getFontSize());
		accessibility.setSoundPower(realmBookAccessibility.getSoundPower());
		accessibility.setSpeechRate(realmBookAccessibility.getSpeechRate());
		accessibility.setAltMediaEnabled(realmBookAccessibility.getAltMediaEnabled());
		accessibility.setLanguage(realmBookAccessibility.getLanguage());
	}

	public static void copyAccessibilityToRealm(RealmBookAccessibility realmBookAccessibility, Accessibility accessibility) {
		// updatedAt is always overwritten. Each other setting is written only when the model value
		// is non-null, so a partial update keeps the stored values. For example, a model with only
		// fontSize 18 set changes just updatedAt and fontSize.
		realmBookAccessibility.setUpdatedAt(accessibility.getUpdatedAt());
		if (accessibility.getContrastName() != null)
			realmBookAccessibility.setContrastName(accessibility.getContrastName());
		if (accessibility.getFontName() != null)
			realmBookAccessibility.setFontName(accessibility.getFontName());
		if (accessibility.getFontSize() != null)
			realmBookAccessibility.setFontSize(accessibility.getFontSize());
		if (accessibility.getSoundPower() != null)
			realmBookAccessibility.setSoundPower(accessibility.getSoundPower());
		if (accessibility.getSpeechRate() != null)
			realmBookAccessibility.setSpeechRate(accessibility.getSpeechRate());
		if (accessibility.getAltMediaEnabled() != null)
			realmBookAccessibility.setAltMediaEnabled(accessibility.getAltMediaEnabled());
		if (accessibility.getLanguage() != null)
			realmBookAccessibility.setLanguage(accessibility.getLanguage());
	}

    /**
     * Exactly the four purchase fields are written here and read back by copyPurchaseFromRealm.
     */
    static void copyPurchaseToRealm(RealmInAppPurchase realmInAppPurchase, PurchaseInfos purchaseInfos) {
        realmInAppPurchase.setSku(purchaseInfos.getSku());
        realmInAppPurchase.setPurchaseToken(purchaseInfos.getPurchaseToken());
        realmInAppPurchase.setOrderId(purchaseInfos.getOrderId());
        realmInAppPurchase.setPackageName(purchaseInfos.getPackageName());
    }

    static void copyPurchaseFromRealm(PurchaseInfos purchaseInfos, RealmInAppPurchase realmInAppPurchase) {
        purchaseInfos.setSku(realmInAppPurchase.getSku());
        purchaseInfos.setPurchaseToken(realmInAppPurchase.getPurchaseToken());
        purchaseInfos.setOrderId(realmInAppPurchase.getOrderId());
        purchaseInfos.setPackageName(realmInAppPurchase.getPackageName());
    }
}
