/*
 * Prepares one page of this format for display. Reader scripts and four font stylesheets are
 * inserted at the start of its head. Three plain text replacements then patch the page's own popup
 * script so that the popup wrapper starts hidden and is shown after a delay. Each patch is applied
 * only when its exact text is found, and a missing one just logs a warning.
 */
package com.talmelin.core.engines.reader.contentmodifiers;

import android.util.Log;

import androidx.annotation.NonNull;

import com.talmelin.core.utils.HtmlUtils;

import static com.talmelin.core.utils.JavascriptUtils.createScriptTagFromSrc;

import java.util.ArrayList;

public class GtContentModifier implements IContentModifier {
    @Override
    public @NonNull String modify(@NonNull final ContentModifierContext contentModifierContext, @NonNull final ArrayList<String> contentPages) {
        // Stylesheets come after the scripts, all within one block placed at the head's beginning.
        final StringBuilder data = new StringBuilder();
        data.append(createScriptTagFromSrc("file:///android_asset/core/js/onload.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/lib/rangy.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/GtSelection.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/GtRangy.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/localstorage.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/Medias.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/ToggleTopbar.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/GtAudio.min.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/hilitor.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/svg.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/utils.js"))
            .append(createScriptTagFromSrc("file:///android_asset/core/js/ReflowUtils.js"))
            .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/core/fonts/lexia_readable/LexieReadable.css\">")
            .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/core/fonts/open_dyslexic/OpenDyslexic.css\">")
            .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/core/fonts/open-sans-fontface/open-sans.css\">")
            .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/core/fonts/droid-sans/Droid-sans.css\">");

        // Only the first entry of the list is read, so at least one page must be present.
        final String originalPage = contentPages.get(0);
        String htmlPage = HtmlUtils.insertHeadData(originalPage, data.toString(), HtmlUtils.Position.BEGIN);

        // Keep the definition and note popups hidden when they are appended to the page,
        // then make them visible shortly after their position has been computed.
        final String searchStringDefinition = "document.body.appendChild(bgWrapper);";
        if (htmlPage.contains(searchStringDefinition)) {
            // String.replace changes every occurrence, so each appendChild call with this exact
            // text gets the hiding statement in front of it.
            htmlPage = htmlPage.replace(searchStringDefinition, "bgWrapper.style.visibility = \"hidden\";" + searchStringDefinition);
        } else {
            // The page is still returned, just without this patch.
            Log.w("GtContentModifier", "Unable to fix the display of definitions.");
        }

        final String searchStringNote = "page.appendChild(bgWrapper);";
        if (htmlPage.contains(searchStringNote)) {
            htmlPage = htmlPage.replace(searchStringNote, "bgWrapper.style.visibility = \"hidden\";" + searchStringNote);
        } else {
            Log.w("GtContentModifier", "Unable to fix the display of notes.");
        }

        // Runs on the already patched text. If the two hiding patches applied but this one does
        // not, the wrapper keeps visibility hidden. Otherwise, each match schedules the wrapper to
        // become visible 100 ms after the note position is stored.
        final String searchString = "wrapperNote.dataset.notePosition = middle - rectWrapper.left;";
        if (htmlPage.contains(searchString)) {
            final String modifiedString = searchString + "setTimeout( function() {bgWrapper.style.visibility = \"visible\";}, 100);";
            htmlPage = htmlPage.replace(searchString, modifiedString);
        } else {
            Log.w("GtContentModifier", "Unable to fix the display of definitions or notes.");
        }

        return htmlPage;
    }
}
