/*
 * Builds a map from font location to display name out of bundled asset folders and system font
 * directories, and loads Typefaces from assets. enumerateFonts hands each of three asset folders
 * to addFontFromAsset, then scans three system directories and reads names with FontNameExtractor.
 * Both keep a font only if its name contains one of the filters, ignoring case. getTypeFace,
 * reached through the lazily created instance, tries two asset folders and caches each Typeface it
 * loads in that instance's map.
 */
package com.talmelin.core.managers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.talmelin.core.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FontManager {

    private HashMap<String, Typeface> fontsCache = new HashMap<String, Typeface>();

    private static FontManager instance;

    public static void addFontFromAsset(HashMap<String, String> fonts, String resourceFolder, String [] fonts_list, ArrayList<String> fontFilters)
    {
        for (String font_name : fonts_list) {

            // With a null filter list no asset font is added, whereas the system scan below adds
            // every named font in that case.
            if (fontFilters == null) continue;

            for (String fontFilter: fontFilters) {
                if (StringUtils.pathExtension(font_name).equals(".ttf") || StringUtils.pathExtension(font_name).equals(".otf")) {
                    // A filter matches either as written or with its spaces removed, so "Open
                    // Dyslexic" also matches a file named "OpenDyslexic-Regular.otf". Several
                    // matching filters put the same key again, leaving one entry.
                    if (!font_name.toLowerCase().contains(fontFilter.toLowerCase()) && !font_name.toLowerCase().contains(fontFilter.toLowerCase().replace(" ", ""))) continue;

                    Log.d("FontManager", "add font from assets" + font_name);
                    fonts.put("file:///android_asset/"+ resourceFolder + "/" + font_name, StringUtils.removePathExtension(font_name));
                }
            }
        }
    }

    public static HashMap<String, String> enumerateFonts(Context context, ArrayList<String> fontFilters) {
        String [] fonts_dirs = {"/system/fonts", "/system/font", "/data/fonts"};
        HashMap<String, String> fontsList = new HashMap<>();
        fontsList.put("" , "Default");

        FontNameExtractor fontNameExtractor = new FontNameExtractor();
        try {
            ArrayList<String> fontsListFiles = new ArrayList<>();

            // All three folders are listed before any font is added, so an IOException from any
            // listing skips every asset folder.
            String [] font_list_root = context.getAssets().list("core/fonts");
            String [] font_list_open_dyslexic = context.getAssets().list("core/fonts/open_dyslexic");
            String [] font_list_lexia_readable = context.getAssets().list("core/fonts/lexia_readable");
            if (font_list_root != null) {
                addFontFromAsset(fontsList, "core/fonts", font_list_root, fontFilters);
            }
            if (font_list_open_dyslexic != null) {
                addFontFromAsset(fontsList, "core/fonts/open_dyslexic", font_list_open_dyslexic, fontFilters);
            }
            if (font_list_lexia_readable != null) {
                addFontFromAsset(fontsList, "core/fonts/lexia_readable", font_list_lexia_readable, fontFilters);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        for(int j=0;j<3;j++) {
            File file = new File(fonts_dirs[j]);
            if (file.exists()) {
                File[] fonts = file.listFiles();
                if (fonts != null)
                for(int i=0;i<fonts.length;i++)
                {
                    File font = fonts[i];

                    // A file whose name the extractor returns as null is left out of the map.
                    String fontName = fontNameExtractor.extractName(font.getAbsolutePath());
                    if (fontName != null) {
                        if (fontFilters == null) {
                            fontsList.put(font.getAbsolutePath(), fontName);
                            continue;
                        }
                        for (String fontFilter: fontFilters) {
                            if (fontName.toLowerCase().contains(fontFilter.toLowerCase())) {
                                Log.d("FontManager", "add font " + fontName);
                                fontsList.put(font.getAbsolutePath(), fontName);
                            }
                        }
                    }
                }
            }
        }

        return fontsList.isEmpty() ? null : fontsList;
    }

    /**
     * Synchronized, so callers racing on the first call still share one instance and one cache.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public HashMap<String, Typeface> getFontsCache() {
        return fontsCache;
    }

    public Typeface getTypeFace(Context context, String font) {
        // The cache key is the font string as passed, a path relative to the asset folder; "a.ttf"
        // tries "core/fonts/a.ttf" and then "fonts/a.ttf".
        Typeface tf = getFontsCache().get(font);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "core/fonts/"+font);
                Log.d("FontManager", "created font from asset " + font+ " -> " + tf);
                getFontsCache().put(font, tf);
            } catch (RuntimeException e) {

                try {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/"+font);
                    Log.d("FontManager", "created font from asset " + font+ " -> " + tf);
                    getFontsCache().put(font, tf);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // This fallback is not cached, so a later call with the same name tries both
                    // asset paths again.
                    tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    Log.d("FontManager", "font creation failed " + font + ". Use DEFAULT TypeFace.");
                }
            }

        }
        return tf;
    }
}
