/*
 * Gson model of a serialized text selection: id, location, text, color, a backward flag, a note
 * flag and a start–end character range. fromJS cleans a raw string with RangyUtils before parsing,
 * while fromJson parses the string as given.
 */
package com.talmelin.core.models.userinputs;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.talmelin.core.utils.RangyUtils;

public class RangySerializedData {

    @SerializedName("id")
    public String id;
    @SerializedName("location")
    public String location;
    @SerializedName("text")
    public String text;
    @SerializedName("color")
    public String color;
    @SerializedName("backward")
    public Boolean backward;
    @SerializedName("isNote")
    public Boolean isNote;

    @SerializedName("characterRange")
    public CharacterRange characterRange;

    public static RangySerializedData fromJS(String serializedData) {
        return fromJson(RangyUtils.serializedDataCleaning(serializedData));
    }

    public static RangySerializedData fromJson(String serializedData) {
        return new Gson().fromJson(serializedData, RangySerializedData.class);
    }

    /**
     * start and end keep their default of 0 when the JSON omits them.
     */
    class CharacterRange {

        @SerializedName("start")
        public int start;
        @SerializedName("end")
        public int end;

    }

}
