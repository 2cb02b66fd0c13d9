/*
 * Prepares the page that hosts a PDF. Reader scripts, the PDF libraries and font stylesheets go at
 * the start of its head, and jsoup then adjusts the parsed page. A config flag may add a
 * full-height style for text elements. When a canvasWrapper element exists, the hiddenImage
 * element is moved in front of it and shown at full width while the wrapper is hidden.
 */
package com.talmelin.core.engines.reader.contentmodifiers;

import androidx.annotation.NonNull;

import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.utils.HtmlUtils;

import static com.talmelin.core.utils.JavascriptUtils.createScriptTagFromSrc;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Class used to modify the loaded content for PDFs.
 */
public class PdfHtmlContentConverter implements IContentModifier {

    @Override
    public @NonNull String modify(@NonNull ContentModifierContext contentModifierContext, @NonNull ArrayList<String> contentPages) {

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
                .append(createScriptTagFromSrc("file:///android_asset/core/js/lib/pdf.js"))
                .append(createScriptTagFromSrc("file:///android_asset/core/js/GtPdfJS.js"))
                .append(createScriptTagFromSrc("file:///android_asset/core/js/lib/pdf.viewer.min.js"))
                .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/core/fonts/lexia_readable/LexieReadable.css\">")
                .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/core/fonts/open_dyslexic/OpenDyslexic.css\">")
                .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/core/fonts/open-sans-fontface/open-sans.css\">")
                .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/core/fonts/droid-sans/Droid-sans.css\">");

        final String originalPage = contentPages.get(0);
        // Removes every exact occurrence of ", maximum-scale=1" from the whole page text, not just
        // the viewport tag; a spelling without the comma and space is left as is.
        final String htmlPage = HtmlUtils.insertHeadData(originalPage, data.toString(), HtmlUtils.Position.BEGIN).replace(", maximum-scale=1", "");

        final Document document = Jsoup.parse(htmlPage);

        if (ConfigManager.getInstance().getInternalConfig().pdfSelectionImprovement) {
            // With pdfSelectionImprovement on, p, div and span elements get height: 100%, a rule
            // appended at the end of the head after the inserted tags.
            document.head().append("<style> p,div,span {height: 100%;}</style>");
        }

        Elements canvasWrapper = document.getElementsByClass("canvasWrapper");

        // Only the first canvasWrapper is handled; any others stay visible.
        if (canvasWrapper.size() > 0) {
            Element hiddenImage = document.getElementById("hiddenImage");
            Element canvasWrapperElem = canvasWrapper.get(0);
            canvasWrapperElem.before(hiddenImage);

            String style = canvasWrapperElem.attributes().get("style");
            // jsoup returns an empty string for a missing attribute, so a wrapper without a style
            // ends up with just display: none.
            canvasWrapperElem.attributes().put("style", style + "display: none");

            // The image loses its onload handler and any previous inline style, which is replaced
            // with width: 100%.
            hiddenImage.attributes().remove("onload");
            hiddenImage.attributes().put("style", "width: 100%");
        }

        return document.toString();
    }
}
