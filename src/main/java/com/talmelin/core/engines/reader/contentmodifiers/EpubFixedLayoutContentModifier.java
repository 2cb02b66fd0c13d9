/*
 * Lays out every page of a fixed-layout book side by side, each in its own cell of a single table
 * row, inside a grey body that also links the reader scripts.
 */
package com.talmelin.core.engines.reader.contentmodifiers;

import androidx.annotation.NonNull;

import static com.talmelin.core.utils.JavascriptUtils.createScriptTagFromSrc;

import java.util.ArrayList;

public class EpubFixedLayoutContentModifier implements IContentModifier {

    @Override
    public @NonNull String modify(@NonNull final ContentModifierContext contentModifierContext, @NonNull final ArrayList<String> contentPages) {
        final String template;
        String pageTemplate;

        // Cells are built in list order, so the first page comes first in the row.
        final StringBuilder contentBuilder = new StringBuilder();
        for (int i = 0; i < contentPages.size(); ++i) {
            // Cells are numbered from 1 as TD_PAGE_1, TD_PAGE_2 and so on, while the inner div
            // carries the id DIV_PAGE_1 in every cell.
            pageTemplate = "<td id='TD_PAGE_%d' style='float : left;  padding:0; margin:0;position:relative;'>" +
                    "<div id='DIV_PAGE_1' style='float : left;  border:none;  padding:0; margin:0;'>" +
                    "%s" +
                    "</div></td>";
            // Page markup goes in as a format argument, so percent signs inside it are not read as
            // format specifiers.
            contentBuilder.append(String.format(pageTemplate, i + 1, contentPages.get(i)));
        }

        template = "<html><head>"
                + createScriptTagFromSrc("file:///android_asset/core/js/onload.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/lib/rangy.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/GtSelection.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/GtRangy.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/localstorage.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/Medias.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/ToggleTopbar.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/GtAudio.min.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/hilitor.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/svg.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/utils.js")
                + "</head>"
                + "<body id='BODY_FIXED_LAYOUT' style=';background-color: #808080; margin:0;'>"
                + "<div id='DIV_TO_SCALE' style='display:block; vertical-align:middle;margin:auto; margin:0'>"
                + "<table id='TABLE_TO_SCALE' align='center' padding:0; margin:0; style='vertical-align:middle; border-collapse: collapse;'>"
                + "<tr>%s</tr>"
                + "</table></div>"
                + "</body></html>";

        // The same holds for the joined cells here; an empty page list yields an empty row rather
        // than an error.
        return String.format(java.util.Locale.US, template, contentBuilder.toString());
    }
}
