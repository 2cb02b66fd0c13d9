/*
 * Prepares one reflowable EPUB page. The reader script tags are inserted at the start of its head,
 * and jsoup then parses the result so the viewport meta tag can be adjusted or added. The
 * reserialized document is returned.
 */
package com.talmelin.core.engines.reader.contentmodifiers;

import androidx.annotation.NonNull;

import com.talmelin.core.utils.HtmlUtils;

import static com.talmelin.core.utils.JavascriptUtils.createScriptTagFromSrc;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Adds the reader scripts to reflowable EPUB content and makes sure the page has a non-scalable viewport.
 */
public class EpubReflowContentModifier implements IContentModifier {
    @Override
    public @NonNull String modify(@NonNull final ContentModifierContext contentModifierContext, @NonNull final ArrayList<String> contentPages) {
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
                .append(createScriptTagFromSrc("file:///android_asset/core/js/ReflowUtils.js"));

        // Only the first page is used; an empty list makes get(0) throw.
        final String originalPage = contentPages.get(0);
        final String htmlPage = HtmlUtils.insertHeadData(originalPage, data.toString(), HtmlUtils.Position.BEGIN);
        // Parsing happens after the insertion, so the script tags are part of the document that is
        // serialized.
        final Document pageDocument = Jsoup.parse(htmlPage);

        boolean viewPortFound = false;
        // Only the first meta tag whose name is exactly viewport is changed; the loop stops there,
        // and later ones are left as they are.
        for (final Element meta : pageDocument.getElementsByTag("meta")) {
            if (!meta.attr("name").equals("viewport")) {
                continue;
            }
            String content = meta.attr("content");
            viewPortFound = true;
            // An empty content gets the full default. Otherwise the scale settings are appended,
            // so width=device-width becomes width=device-width,initial-scale=1, user-scalable=no,
            // and any values already present stay in front of them.
            if (content.isEmpty()) {
                content = "width=device-width, initial-scale=1, user-scalable=no";
            } else {
                content += ",initial-scale=1, user-scalable=no";
            }
            meta.attr("content", content);
            break;
        }

        // Pages with no viewport tag at all get one appended at the end of the head with the
        // default content.
        if (!viewPortFound) {
            final Element head = pageDocument.head();
            Element meta = head.appendElement("meta");
            meta.attr("name", "viewport");
            meta.attr("content", "width=device-width, initial-scale=1, user-scalable=no");
        }

        return pageDocument.toString();
    }
}
