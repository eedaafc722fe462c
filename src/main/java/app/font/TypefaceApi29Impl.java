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
     * Picks the font in the family closest to the requested style; bit 1 of i asks for bold
     * (weight 700, else 400) and bit 2 for italic. Ties keep the earlier font, and a family always
     * has at least one font.
     */
    public static Font findBestFont(FontFamily fontFamily, int i) {
        FontStyle fontStyle = new FontStyle((i & 1) != 0 ? 700 : 400, (i & 2) != 0 ? 1 : 0);
        Font font = fontFamily.getFont(0);
        int styleDistance = styleDistance(fontStyle, font.getStyle());
        for (int i2 = 1; i2 < fontFamily.getSize(); i2++) {
            Font font2 = fontFamily.getFont(i2);
            int styleDistance2 = styleDistance(fontStyle, font2.getStyle());
            if (styleDistance2 < styleDistance) {
                font = font2;
                styleDistance = styleDistance2;
            }
        }
        return font;
    }

    public static int styleDistance(FontStyle fontStyle, FontStyle fontStyle2) {
        // Each 100 units of weight difference costs 1 and a slant mismatch costs 2, so weight 400
        // against a 700 italic scores 3 + 2 = 5; italic outweighs a 100 or 200 weight step.
        int weight = (Math.abs(fontStyle.getWeight() - fontStyle2.getWeight()) / 100) + (fontStyle.getSlant() != fontStyle2.getSlant() ? 2 : 0);
        return weight;
    }

    public final Typeface createFromFontFamily(Context context, FontFamilyFilesResourceEntry fontFamilyEntry, Resources resources, int i) {
        try {
            FontFileResourceEntry[] fontFileEntryArr = fontFamilyEntry.getEntries();
            int length = fontFileEntryArr.length;
            Object obj = null;
            // Entries that fail to load with IOException are skipped, so the family holds only the
            // fonts that could be built, in entry order.
            for (int i2 = 0; i2 < length; i2++) {
                FontFileResourceEntry fontFileEntry = fontFileEntryArr[i2];
                try {
                    Font build = new Font.Builder(resources, fontFileEntry.getResourceId()).setWeight(fontFileEntry.getWeight()).setSlant(fontFileEntry.isItalic() ? 1 : 0).setTtcIndex(fontFileEntry.getTtcIndex()).setFontVariationSettings(fontFileEntry.getVariationSettings()).build();
                    // The first font built has to seed FontFamily.Builder, since that builder
                    // takes a first font in its constructor; later ones are added to it.
                    if (obj == null) {
                        obj = new FontFamily.Builder(build);
                    } else {
                        ((FontFamily.Builder) obj).addFont(build);
                    }
                } catch (IOException e) {
                }
            }
            // No entry loaded, or the array was empty, so there is no family to build.
            if (obj == null) {
                return null;
            }
            FontFamily build2 = ((FontFamily.Builder) obj).build();
            // The style is taken from the best matching font, not from i itself, so the typeface
            // reports a style that one of its fonts really has.
            return new Typeface.CustomFallbackBuilder(build2).setStyle(findBestFont(build2, i).getStyle()).build();
        } catch (Exception e2) {
            return null;
        }
    }

    public final Typeface createFromFontInfo(Context context, FontInfo[] fontInfoArr, int i) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            int length = fontInfoArr.length;
            Object obj = null;
            for (int i2 = 0; i2 < length; i2++) {
                FontInfo fontInfo = fontInfoArr[i2];
                try {
                    // A null descriptor from the provider skips the entry, just as a load failure
                    // does.
                    ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(fontInfo.getUri(), "r", null);
                    if (openFileDescriptor != null) {
                        try {
                            Font build = new Font.Builder(openFileDescriptor).setWeight(fontInfo.getWeight()).setSlant(fontInfo.isItalic() ? 1 : 0).setTtcIndex(fontInfo.getTtcIndex()).build();
                            if (obj == null) {
                                obj = new FontFamily.Builder(build);
                            } else {
                                ((FontFamily.Builder) obj).addFont(build);
                            }
                        } catch (Throwable th) {
                            // Closes the descriptor on any failure building the font, keeping a
                            // close failure as suppressed so the original error still propagates.
                            try {
                                openFileDescriptor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        // The descriptor is closed once the font is built; Font.Builder has
                        // already read from it by then.
                        openFileDescriptor.close();
                    }
                } catch (IOException e) {
                }
            }
            if (obj == null) {
                return null;
            }
            FontFamily build2 = ((FontFamily.Builder) obj).build();
            return new Typeface.CustomFallbackBuilder(build2).setStyle(findBestFont(build2, i).getStyle()).build();
        } catch (Exception e2) {
            return null;
        }
    }

    public final Typeface createFromInputStream(Context context, InputStream inputStream) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    public final Typeface createFromResourceFile(Context context, Resources resources, int i, String str, int i2) {
        try {
            // Uses the style stored in the font file itself; the name and style arguments are not
            // used here.
            Font build = new Font.Builder(resources, i).build();
            FontFamily build2 = new FontFamily.Builder(build).build();
            return new Typeface.CustomFallbackBuilder(build2).setStyle(build.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    public final FontInfo findBestMatch(FontInfo[] fontInfoArr, int i) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
