/*
 * Loads, once per process, the typefaces bundled as assets under fonts/chinese and then
 * fonts/english. Only files ending in ttf or otf are kept. Each entry records its name without
 * extension, whether that name appears in a built-in list of 13 names, a chinese flag and the
 * loaded Typeface. A font's index is its position in load order, with the Chinese folder first.
 * Index accessors return false, null or "" when the index is out of range, and lookup by name
 * falls back to defaultIndex. An IOException while listing stops loading and keeps the entries
 * already added.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;

public class CXEFonts {
    /**
     * Extensions are compared case-insensitively, so "Arial.TTF" is accepted with the name
     * "Arial".
     */
    static final String TrueTypeFont = "ttf";
    static final String OpenTypeFont = "otf";

    /**
     * Any negative index, -1 included, is treated as out of range by the accessors.
     */
    public static final int errorIndex = -1;
    /**
     * Returned by getTypefaceIndex when no name matches; it is the third entry in load order,
     * whichever font the asset listing puts there.
     */
    public static final int defaultIndex = 2;

    /**
     * Built on the first getInstance call; the context from that call is the one used for loading.
     */
    private static CXEFonts instance;

    private ArrayList<CXETypeface> typeFaces = new ArrayList<>();

    private CXEFonts(Context context) {
        // Compared exactly and case-sensitively with file names stripped of their extension, to
        // set each entry's valid flag.
        String[] defaultFonts = {
            "HeiTI",
            "PMZD_Tittle",
            "ZK_Happy",
            "ZK_HighBlack",
            "ARIAL",
            "ARIALBD",
            "ARIALBI",
            "ARIALI",
            "ARIALN",
            "ARIALNB",
            "ARIALNBI",
            "ARIALNI",
            "ARIALK",
        };
        try {
            String[] chineseFontNames = context.getResources().getAssets().list("fonts/chinese");
            for (String fontName : chineseFontNames) {
                // Splits at the last dot, so "a.b.otf" gives extension "otf" and name "a.b".
                int separateIndex = fontName.lastIndexOf(".");
                String extension = fontName.substring(separateIndex + 1);
                if (extension.equalsIgnoreCase(TrueTypeFont) || extension.equalsIgnoreCase(OpenTypeFont)) {
                    String name = fontName.substring(0, separateIndex);
                    boolean valid = false;
                    // The bound 13 matches the length of defaultFonts.
                    for (int i = 0; i < 13; i++) {
                        if (defaultFonts[i].equals(name)) {
                            valid = true;
                            break;
                        }
                    }
                    CXETypeface typeface = new CXETypeface();
                    typeface.valid = valid;
                    typeface.chinese = true;
                    typeface.fontName = name;
                    typeface.typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/chinese/" + fontName);
                    typeFaces.add(typeface);
                }
            }

            String[] englishFontNames = context.getResources().getAssets().list("fonts/english");
            for (String fontName : englishFontNames) {
                int separateIndex = fontName.lastIndexOf(".");
                String extension = fontName.substring(separateIndex + 1);
                if (extension.equalsIgnoreCase(TrueTypeFont) || extension.equalsIgnoreCase(OpenTypeFont)) {
                    String name = fontName.substring(0, separateIndex);
                    boolean valid = false;
                    for (int i = 0; i < 13; i++) {
                        if (defaultFonts[i].equals(name)) {
                            valid = true;
                            break;
                        }
                    }
                    // English entries keep chinese at its default of false.
                    CXETypeface typeface = new CXETypeface();
                    typeface.valid = valid;
                    typeface.fontName = name;
                    typeface.typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/english/" + fontName);
                    typeFaces.add(typeface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Later calls ignore their context and return the same list.
     */
    public static CXEFonts getInstance(Context context) {
        if(instance == null) {
            instance = new CXEFonts(context);
        }
        return instance;
    }

    public boolean getTypefaceIsChinese(int index) {
        if (index < 0 || index >= fontsCount()) {
            return false;
        }
        return typeFaces.get(index).chinese;
    }

    public Typeface getTypeface (int index) {
        if (index < 0 || index >= fontsCount()) {
            return null;
        }
        return typeFaces.get(index).typeface;
    }

    /**
     * Exact, case-sensitive match; the first hit wins, so a name present in both folders resolves
     * to its Chinese entry.
     */
    public int getTypefaceIndex (String typefaceName) {
        int index = defaultIndex;
        for (int i = 0; i < typeFaces.size(); i++) {
            if (typeFaces.get(i).fontName.equals(typefaceName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public String getFontName(int index) {
        if (index < 0 || index >= fontsCount()) {
            return "";
        }
        return typeFaces.get(index).fontName;
    }

    public int fontsCount () {
        return typeFaces.size();
    }

    /**
     * One loaded font. Each field is set by the constructor except chinese, which only Chinese
     * entries change.
     */
    class CXETypeface {
        String fontName = "";
        boolean valid = true;
        boolean chinese = false;
        Typeface typeface = null;
    }
}
