/*
 * Fixed attribute id tables for color state list items, font families, fonts and gradients, mixing
 * platform android.R.attr ids with numeric ids. Code that reads attributes by position depends on
 * each array's order.
 */
package styleables;

public abstract class ResourceIds {
   /**
    * Three platform attributes followed by two numeric ids.
    */
   public static final int[] colorStateListItemAttributes = new int[]{android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, 2130968626, 2130969192};
   public static final int[] fontFamilyAttributes = new int[]{2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095};
   /**
    * Five platform font attributes first, then five numeric ids.
    */
   public static final int[] fontFamilyFontAttributes = new int[]{
      android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 2130969087, 2130969096, 2130969097, 2130969098, 2130969783
   };
   /**
    * All twelve entries here are platform attributes.
    */
   public static final int[] gradientColorAttributes = new int[]{
      android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY,
      android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX,
      android.R.attr.startY, android.R.attr.endX, android.R.attr.endY
   };
   public static final int[] gradientColorItemAttributes = new int[]{android.R.attr.color, android.R.attr.offset};
}
