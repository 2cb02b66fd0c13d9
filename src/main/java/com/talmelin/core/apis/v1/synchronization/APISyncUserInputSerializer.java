/*
 * Converts a UserInputV2 into the JSON object sent during sync. It first writes the fields shared
 * by every kind, then picks a kind-specific writer with instanceof checks that also set the "type"
 * string. The output mirrors what APISyncGetResponseDeserializer reads back, including deleted as
 * 1/0 and the nested note reference.
 */
package com.talmelin.core.apis.v1.synchronization;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talmelin.core.models.userinputs.V2.BookmarkV2;
import com.talmelin.core.models.userinputs.V2.ExerciseV2;
import com.talmelin.core.models.userinputs.V2.HighlightV2;
import com.talmelin.core.models.userinputs.V2.NoteV2;
import com.talmelin.core.models.userinputs.V2.UserInputV2;

import java.lang.reflect.Type;

import org.apache.commons.lang3.StringEscapeUtils;

public class APISyncUserInputSerializer implements JsonSerializer<UserInputV2>
{

	private void writeCommonFields(JsonObject jsonObject, UserInputV2 userInput)
	{
		jsonObject.addProperty(Json.UserInput_Id, userInput.getId());
		jsonObject.addProperty(Json.UserInput_Date, userInput.getDate());
		jsonObject.addProperty(Json.UserInput_PageId, userInput.getPageId());
		jsonObject.addProperty(Json.UserInput_SharingId, userInput.getSharingId());
		jsonObject.addProperty(Json.UserInput_ModuleVersion, userInput.getModuleVersion());
		// Deleted is sent as 1 or 0. The deserializer accepts this as well as a boolean.
		jsonObject.addProperty(Json.UserInput_Deleted, userInput.isDeleted() ? 1 : 0);
		// Path is sent with the same value as pageId.
		jsonObject.addProperty(Json.UserInput_Path, userInput.getPageId());
	}

	private void writeBookmark(JsonObject jsonObject, BookmarkV2 userInput)
	{
		jsonObject.addProperty(Json.UserInput_Type, Json.UserInput_Bookmark);
	}

	private void writeHighlight(JsonObject jsonObject, HighlightV2 userInput)
	{
		Log.d("serializeHighlight", "serializeHighlight:" + "\n" + userInput.getSerializedData());
		jsonObject.addProperty(Json.UserInput_Type, Json.UserInput_Highlight);
		jsonObject.addProperty("content", userInput.getText());
		jsonObject.addProperty("isNote", userInput.isNote());
		// The int color is sent as hex text with no zero padding. For example, 0xFFFF0000 gives
		// "#ffff0000", while 255 gives "#ff". Content is sent as stored, without the URL encoding
		// the reader decodes.
		jsonObject.addProperty("color", "#" + Integer.toHexString(userInput.getColor()));
		// The serialized data is Java-unescaped before sending, and the reader unescapes it again
		// when it parses it.
		jsonObject.addProperty(Json.Highlight_Serialization, StringEscapeUtils.unescapeJava(userInput.getSerializedData()));
	}

	private void writeNote(JsonObject jsonObject, NoteV2 userInput)
	{
		jsonObject.addProperty(Json.UserInput_Type, Json.UserInput_Note);
		jsonObject.addProperty(Json.Note_Text, userInput.getText());
		final JsonObject refJsonObj = new JsonObject();
		refJsonObj.addProperty(Json.Note_Ref, userInput.getHighlightId());
		// Nests the highlight id as {"$ref": id} under "highlight", which is the shape NoteParser
		// reads.
		jsonObject.add(Json.Note_Highlight, refJsonObj);
	}

	private void writeQuizV1(JsonObject jsonObject, ExerciseV2 userInput)
	{
		jsonObject.addProperty(Json.UserInput_Type, Json.UserInput_ExerciseV1);
		jsonObject.addProperty(Json.Exercise_Fid, userInput.getFid());
		jsonObject.addProperty(Json.Exercise_Score, userInput.getScore());
		jsonObject.addProperty(Json.Exercise_Questions, userInput.getQuestions());

		jsonObject.addProperty(Json.ExerciseV1_CountQuestions, userInput.getCountQuestions());
		jsonObject.addProperty(Json.ExerciseV1_AttemptsRemaining, userInput.getAttemptsRemaining());
		jsonObject.addProperty(Json.ExerciseV1_Difficulty, userInput.getDifficulty());
		// Title is sent for version 1 exercises but is not read back by the deserializer.
		jsonObject.addProperty("title", userInput.getTitle());
	}

	private void writeQuizV2(JsonObject jsonObject, ExerciseV2 userInput)
	{
		// Every version 2 exercise is sent as "quizz2", including one that arrived with the
		// "exercise" type.
		jsonObject.addProperty(Json.UserInput_Type, Json.UserInput_ExerciseV2);
		jsonObject.addProperty(Json.Exercise_Fid, userInput.getFid());
		jsonObject.addProperty(Json.Exercise_Score, userInput.getScore());
		jsonObject.addProperty(Json.Exercise_Questions, userInput.getQuestions());

		jsonObject.addProperty(Json.ExerciseV2_CurrentQuestion, userInput.getCurrentQuestion());
		jsonObject.addProperty(Json.ExerciseV2_Submitted, userInput.isSubmitted());
		jsonObject.addProperty(Json.ExerciseV2_ScoreType, userInput.getScoreType());
	}

	private void writeExercise(JsonObject jsonObject, ExerciseV2 userInput)
	{
		// An exercise whose version is neither 1 nor 2 gets only the common fields and no type, so
		// a later read would skip it.
		if (userInput.getVersion() == 1)
			writeQuizV1(jsonObject, userInput);
		else if (userInput.getVersion() == 2)
			writeQuizV2(jsonObject, userInput);
	}

	@Override
	public JsonElement serialize(UserInputV2 src, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject jsonObject = new JsonObject();

		this.writeCommonFields(jsonObject, src);

		// The first matching instanceof decides the writer. A subclass not listed here is sent
		// with only the common fields and no type.
		if (src instanceof BookmarkV2)
			this.writeBookmark(jsonObject, (BookmarkV2)src);
		else if (src instanceof HighlightV2)
			this.writeHighlight(jsonObject, (HighlightV2)src);
		else if (src instanceof NoteV2)
			this.writeNote(jsonObject, (NoteV2)src);
		else if (src instanceof ExerciseV2)
			this.writeExercise(jsonObject, (ExerciseV2)src);

		return jsonObject;
	}

}
