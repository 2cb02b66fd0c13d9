/*
 * Turns a sync download JSON reply into an APISyncGetResponseV1 by reading lastsyncdate and then
 * passing each entry of the docs array to a parser picked by its type string. Each parser builds
 * the matching UserInputV2 model, fills the shared fields through readCommonFields, then reads its
 * own fields. Entries with no type, an unknown type, or a parser result of null are skipped, and
 * the rest keep their array order. The constructor fills the parser map once, and each ExerciseV2
 * built here gets version 1 or 2 depending on which exercise type string it came from.
 */
package com.talmelin.core.apis.v1.synchronization;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talmelin.core.models.userinputs.V2.BookmarkV2;
import com.talmelin.core.models.userinputs.V2.ExerciseV2;
import com.talmelin.core.models.userinputs.V2.HighlightV2;
import com.talmelin.core.models.userinputs.V2.NoteV2;
import com.talmelin.core.models.userinputs.V2.UserInputV2;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.GsonUtils;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class APISyncGetResponseDeserializer implements JsonDeserializer<APISyncGetResponseV1>
{

	/**
	 * Maps the value of the "type" field to the parser for that kind of user input. deserialize
	 * silently drops any entry whose type has no key here.
	 */
	private final HashMap<String, IUserInputParser<?>> parsersMap = new HashMap<>();

	public APISyncGetResponseDeserializer()
	{
		this.parsersMap.put(Json.UserInput_Bookmark, new BookmarkParser());
		this.parsersMap.put(Json.UserInput_Highlight, new HighlightParser());
		this.parsersMap.put(Json.UserInput_Note, new NoteParser());
		// "quizz" is read as a version 1 exercise, while "quizz2" and "exercise" share one parser
		// and both become version 2.
		this.parsersMap.put(Json.UserInput_ExerciseV1, new QuizParser());
		this.parsersMap.put(Json.UserInput_ExerciseV2, new ExerciseParser());
		this.parsersMap.put(Json.UserInput_ExerciseV2bis, new ExerciseParser());
	}

	public class BookmarkParser implements IUserInputParser<BookmarkV2>
	{
		@Override
		public BookmarkV2 parse(JsonObject jsonObject)
		{
			BookmarkV2 userInput = new BookmarkV2();
			readCommonFields(userInput, jsonObject);
			return userInput;
		}
	}

	public class NoteParser implements IUserInputParser<NoteV2>
	{
		@Override
		public NoteV2 parse(JsonObject jsonObject)
		{
			NoteV2 userInput = new NoteV2();
			readCommonFields(userInput, jsonObject);

			userInput.setText(jsonObject.get(Json.Note_Text).getAsString());
			// The "highlight" field must be an object. A JSON null "$ref" inside it becomes an
			// empty highlight id, so a note can exist without a linked highlight.
			final JsonElement refJsonElem = jsonObject.get(Json.Note_Highlight).getAsJsonObject().get(Json.Note_Ref);
			userInput.setHighlightId(refJsonElem.isJsonNull() ? "" : refJsonElem.getAsString());

			return userInput;
		}
	}

	public class HighlightParser implements IUserInputParser<HighlightV2>
	{
		@Override
		public HighlightV2 parse(JsonObject jsonObject)
		{
			HighlightV2 userInput = new HighlightV2();
			readCommonFields(userInput, jsonObject);
			// Content is Java-unescaped first and then URL-decoded as UTF-8. For example, "a%20b"
			// becomes "a b", and a literal "+" also turns into a space. If decoding throws, the
			// stack trace is printed and the unescaped text is kept.
			String content = StringEscapeUtils.unescapeJava(jsonObject.get("content").getAsString());
			try
			{
				content = URLDecoder.decode(content, "UTF-8");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			userInput.setText(content);

			// Defaults to false when the reply has no top-level isNote. The color branch below may
			// replace it.
			Boolean isNote = jsonObject.has("isNote") ? jsonObject.get("isNote").getAsBoolean() : false;
			String serialization;

			JsonElement serializationJsonElement = jsonObject.get(Json.Highlight_Serialization);
			// A highlight without a serialization field is not built at all. The null it returns
			// makes deserialize leave it out.
			if (serializationJsonElement != null)
			{
				serialization = serializationJsonElement.getAsString();
				userInput.setSerializedData(serialization);

				JsonElement colorJsonElement = jsonObject.get("color");
				if (colorJsonElement != null && !colorJsonElement.isJsonNull())
				{
					// The color may arrive as a number or as a string. The serializer writes a
					// string such as "#ffff0000", so getAsInt throws on it and the string is then
					// handed to ColorUtils.parse.
					try
					{
						userInput.setColor(colorJsonElement.getAsInt());
					}
					catch (Exception ex)
					{
						userInput.setColor(ColorUtils.parse(colorJsonElement.getAsString()));
					}
				}
				else
				{
					// No explicit color: read color and note flag from the serialized data
					try
					{
						// The serialized data is itself JSON holding "color" and, optionally,
						// "isNote", and that isNote replaces the top-level one. If parsing fails,
						// the color stays unset and the top-level isNote is kept.
						JSONObject json = new JSONObject(StringEscapeUtils.unescapeJava(serialization));
						userInput.setColor(ColorUtils.parse(json.getString("color")));
						isNote = json.has("isNote") && json.getBoolean("isNote") ? true : false;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				userInput.setNote(isNote);
				return userInput;
			}

			return null;
		}
	}

	public class QuizParser implements IUserInputParser<ExerciseV2>
	{
		@Override
		public ExerciseV2 parse(JsonObject jsonObject)
		{
			// Version 1 exercises also keep a question count, remaining attempts and a difficulty,
			// and each missing numeric field defaults to 0.
			ExerciseV2 exercise = new ExerciseV2(1);
			readCommonFields(exercise, jsonObject);

			exercise.setScore(GsonUtils.optDouble(jsonObject, Json.Exercise_Score, 0.0));

			exercise.setCountQuestions(GsonUtils.optInt(jsonObject, Json.ExerciseV1_CountQuestions, 0));

			exercise.setFid(GsonUtils.optString(jsonObject, Json.Exercise_Fid, ""));

			exercise.setAttemptsRemaining(GsonUtils.optInt(jsonObject, Json.ExerciseV1_AttemptsRemaining, 0));

			if (jsonObject != null)
			{
				// Questions are stored as text either way. A nested JSON object is kept as its
				// JSON string, and anything else is read as a plain string, which defaults to "".
				if (jsonObject.get(Json.Exercise_Questions).isJsonObject())
					exercise.setQuestions(jsonObject.get(Json.Exercise_Questions).toString());
				else
					exercise.setQuestions(GsonUtils.optString(jsonObject, Json.Exercise_Questions, ""));
			}
			else
			{
				exercise.setQuestions("");
			}

			exercise.setDifficulty(GsonUtils.optInt(jsonObject, Json.ExerciseV1_Difficulty, 0));

			return exercise;
		}
	}

	public class ExerciseParser implements IUserInputParser<ExerciseV2>
	{
		@Override
		public ExerciseV2 parse(JsonObject jsonObject)
		{
			// Version 2 exercises track the current question index, a submitted flag and a score
			// type in place of the version 1 counters.
			ExerciseV2 exercise = new ExerciseV2(2);
			readCommonFields(exercise, jsonObject);
			exercise.setFid(GsonUtils.optString(jsonObject, Json.Exercise_Fid, ""));
			exercise.setScore(GsonUtils.optDouble(jsonObject, Json.Exercise_Score, 0.0));
			exercise.setScoreType(GsonUtils.optString(jsonObject, Json.ExerciseV2_ScoreType, ""));
			if (jsonObject != null)
			{
				if (jsonObject.get(Json.Exercise_Questions).isJsonObject())
					exercise.setQuestions(jsonObject.get(Json.Exercise_Questions).toString());
				else
					exercise.setQuestions(GsonUtils.optString(jsonObject, Json.Exercise_Questions, ""));
			}
			else
			{
				exercise.setQuestions("");
			}
			exercise.setCurrentQuestion(GsonUtils.optInt(jsonObject, Json.ExerciseV2_CurrentQuestion, 0));
			exercise.setSubmitted(GsonUtils.optBoolean(jsonObject, Json.ExerciseV2_Submitted, false));
			return exercise;
		}
	}

	public class DefaultParser implements IUserInputParser<UserInputV2>
	{

		@Override
		public UserInputV2 parse(JsonObject jsonObject)
		{
			return null;
		}
	}

	public interface IUserInputParser<O extends UserInputV2>
	{
		public O parse(JsonObject jsonObject);
	}

	/**
	 * Id, pageId, userDate and deleted must be present, because they are read without a presence
	 * check. sharingId and moduleVersion fall back to "" when they are absent or JSON null.
	 */
	private void readCommonFields(UserInputV2 userInput, JsonObject jsonObject)
	{
		userInput.setId(jsonObject.get(Json.UserInput_Id).getAsString());
		userInput.setPageId(jsonObject.get(Json.UserInput_PageId).getAsString());
		if (jsonObject.get(Json.UserInput_SharingId) == null || jsonObject.get(Json.UserInput_SharingId).isJsonNull())
			userInput.setSharingId("");
		else
			userInput.setSharingId(jsonObject.get(Json.UserInput_SharingId).getAsString());
		if (jsonObject.get(Json.UserInput_ModuleVersion) == null || jsonObject.get(Json.UserInput_ModuleVersion).isJsonNull())
			userInput.setModuleVersion("");
		else
			userInput.setModuleVersion(jsonObject.get(Json.UserInput_ModuleVersion).getAsString());
		userInput.setDate(jsonObject.get(Json.UserInput_Date).getAsLong());
		// "deleted" may come as a boolean or as 0/1
		if (jsonObject.getAsJsonPrimitive(Json.UserInput_Deleted).isBoolean())
		{
			userInput.setDeleted(jsonObject.get(Json.UserInput_Deleted).getAsBoolean());
		}
		else if (jsonObject.getAsJsonPrimitive(Json.UserInput_Deleted).isNumber())
		{
			userInput.setDeleted(jsonObject.get(Json.UserInput_Deleted).getAsInt() == 1);
		}
	}

	@Override
	public APISyncGetResponseV1 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject jsonObject = json.getAsJsonObject();
		APISyncGetResponseV1 result = new APISyncGetResponseV1();
		// A reply without lastsyncdate gives 0.
		result.lastsyncdate = jsonObject.has("lastsyncdate") ? jsonObject.get("lastsyncdate").getAsLong() : 0;

		if (jsonObject.has("docs"))
		{
			JsonArray docs = jsonObject.get("docs").getAsJsonArray();
			for (int userInputNum = 0; userInputNum < docs.size(); userInputNum++)
			{
				JsonObject inputJson = (JsonObject) docs.get(userInputNum);
				// Entries without a type field are skipped rather than treated as an error.
				if (inputJson == null || !inputJson.has(Json.UserInput_Type))
					continue;

				String type = inputJson.get(Json.UserInput_Type).getAsString();

				IUserInputParser<?> parser = this.parsersMap.get(type);
				if (parser == null)
					continue;

				UserInputV2 userInput = parser.parse(inputJson);
				if (userInput != null)
					result.addUserInput(userInput);
			}
		}

		return result;
	}
}
