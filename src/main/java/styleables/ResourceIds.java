package styleables;

public abstract class ResourceIds {
   /**
    * Each array is a styleable index set: code reads attributes by position, so reordering or
    * inserting entries shifts every index that uses it.
    */
   public static final int[] themeAttributes = new int[]{16843173, 16843551, 16844359, 2130968626, 2130969192};
   public static final int[] colorAttributes = new int[]{2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095};
   public static final int[] textAttributes = new int[]{
      16844082, 16844083, 16844095, 16844143, 16844144, 2130969087, 2130969096, 2130969097, 2130969098, 2130969783
   };
   public static final int[] layoutAttributes = new int[]{
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
   };
   public static final int[] stateAttributes = new int[]{16843173, 16844052};
}
