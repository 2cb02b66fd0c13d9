/*
 * Holds one word, read by Gson from a JSON "word" key, that names the entry whose definitions
 * should be shown.
 */
package com.talmelin.core.dictionary;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Definition {

    @SerializedName("word")
    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
