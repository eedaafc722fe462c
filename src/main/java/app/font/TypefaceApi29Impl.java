/*
 * Builds Typeface objects for newer platform levels from font resource entries, provider font
 * infos or a single resource id, using the platform Font and FontFamily builders. The two
 * list-based methods turn each entry into a Font and skip any entry that throws IOException. They
 * collect the remaining fonts into one FontFamily. They then set the typeface style to that of the
 * family font nearest the requested style, found by findBestFont with styleDistance. A list
 * yielding no fonts, or any other exception, produces null. The input-stream and best-match
 * methods throw unconditionally.
 */
package app.font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

public final class TypefaceApi29Impl {
    /**
     * Picks the font in the family closest to the requested style; bit 1 of style asks for bold
     * (weight 700, else 400) and bit 2 for italic. Ties keep the earlier font, and a family always
     * has at least one font.
     */
    public static Font findBestFont(FontFamily fontFamily, int style) {
        FontStyle fontStyle = new FontStyle((style & 1) != 0 ? 700 : 400, (style & 2) != 0 ? 1 : 0);
        Font font = fontFamily.getFont(0);
        int styleDistance = styleDistance(fontStyle, font.getStyle());
        for (int index = 1; index < fontFamily.getSize(); index++) {
            Font candidate = fontFamily.getFont(index);
            int candidateDistance = styleDistance(fontStyle, candidate.getStyle());
            if (candidateDistance < styleDistance) {
                font = candidate;
                styleDistance = candidateDistance;
            }
        }
        return font;
    }

    /**
     * Weight gaps count one point per 100 units, using integer division, and a slant mismatch adds
     * 2. For example, a request for 700 upright scores 5 against a 400 italic font (3 + 2) but
     * only 2 against a 500 upright font.
     */
    public static int styleDistance(FontStyle fontStyle, FontStyle fontStyle2) {
        return (Math.abs(fontStyle.getWeight() - fontStyle2.getWeight()) / 100) + (fontStyle.getSlant() != fontStyle2.getSlant() ? 2 : 0);
    }

    public final Typeface createFromFontFamily(Context context, FontFamilyFilesResourceEntry fontFamilyEntry, Resources resources, int style) {
        try {
            FontFileResourceEntry[] fontFileEntryArr = fontFamilyEntry.getEntries();
            int length = fontFileEntryArr.length;
            // This stays null until the first font builds, because FontFamily.Builder needs an
            // initial font in its constructor.
            FontFamily.Builder familyBuilder = null;
            for (int index = 0; index < length; index++) {
                FontFileResourceEntry fontFileEntry = fontFileEntryArr[index];
                // An IOException from one entry is swallowed, so the other entries can still form
                // the family.
                try {
                    Font font = new Font.Builder(resources, fontFileEntry.getResourceId()).setWeight(fontFileEntry.getWeight()).setSlant(fontFileEntry.isItalic() ? 1 : 0).setTtcIndex(fontFileEntry.getTtcIndex()).setFontVariationSettings(fontFileEntry.getVariationSettings()).build();
                    if (familyBuilder == null) {
                        familyBuilder = new FontFamily.Builder(font);
                    } else {
                        familyBuilder.addFont(font);
                    }
                } catch (IOException e) {
                }
            }
            // This is reached when the entry array is empty or every entry failed to load.
            if (familyBuilder == null) {
                return null;
            }
            FontFamily family = familyBuilder.build();
            // The style is taken from the best matching font, not from style itself, so the typeface
            // reports a style that one of its fonts really has.
            return new Typeface.CustomFallbackBuilder(family).setStyle(findBestFont(family, style).getStyle()).build();
        } catch (Exception e) {
            // Any other failure, such as a null entries array, yields null instead of propagating.
            return null;
        }
    }

    public final Typeface createFromFontInfo(Context context, FontInfo[] fontInfoArr, int style) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            int length = fontInfoArr.length;
            FontFamily.Builder familyBuilder = null;
            for (int index = 0; index < length; index++) {
                FontInfo fontInfo = fontInfoArr[index];
                try {
                    // The font is opened read-only; a null descriptor simply skips that font.
                    ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(fontInfo.getUri(), "r", null);
                    if (openFileDescriptor != null) {
                        try {
                            Font font = new Font.Builder(openFileDescriptor).setWeight(fontInfo.getWeight()).setSlant(fontInfo.isItalic() ? 1 : 0).setTtcIndex(fontInfo.getTtcIndex()).build();
                            if (familyBuilder == null) {
                                familyBuilder = new FontFamily.Builder(font);
                            } else {
                                familyBuilder.addFont(font);
                            }
                        } catch (Throwable th) {
                            // The descriptor is closed on failure as well. An error while closing
                            // is attached as suppressed to the original throwable.
                            try {
                                openFileDescriptor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            // A rethrown IOException lands in the per-font catch and skips only
                            // that font; anything else ends the whole call with null.
                            throw th;
                        }
                        openFileDescriptor.close();
                    }
                } catch (IOException e) {
                }
            }
            // This is null when the array is empty or no descriptor opened and built successfully.
            if (familyBuilder == null) {
                return null;
            }
            FontFamily family = familyBuilder.build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(findBestFont(family, style).getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    public final Typeface createFromInputStream(Context context, InputStream inputStream) {
        // This throws every time, so no caller on this platform level may route through it.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    public final Typeface createFromResourceFile(Context context, Resources resources, int id, String path, int style) {
        try {
            // The typeface style comes from the single font built from the resource id, not from
            // the style argument.
            Font font = new Font.Builder(resources, id).build();
            FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    public final FontInfo findBestMatch(FontInfo[] fontInfoArr, int style) {
        // This throws like createFromInputStream; best-font selection here is done by findBestFont
        // instead.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
