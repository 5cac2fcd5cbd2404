/*
 * Orders SortModel items in three bands by their sort letters: "@" first, ordinary letters next,
 * and "#", empty or null last. Within a band it compares the letters, then the pinyin of the name
 * from CharacterParser.
 */
package com.branezo.tourist.view.selectcity;

import java.util.Comparator;

/**
 * 按拼音首字母排序，“@”排最前，“#”（非字母）和没有首字母的排最后；首字母相同再按名称的拼音排
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        int r = Integer.compare(rank(o1.getSortLetters()), rank(o2.getSortLetters()));
        if (r != 0) {
            return r;
        }
        // Letters are compared case-insensitively only in the middle band; items in the "@" or "#"
        // band go straight to the name comparison.
        if (rank(o1.getSortLetters()) == 1) {
            r = o1.getSortLetters().toUpperCase().compareTo(o2.getSortLetters().toUpperCase());
            if (r != 0) {
                return r;
            }
        }
        CharacterParser parser = CharacterParser.getInstance();
        // A null name converts to an empty string, so it sorts first among ties.
        return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
    }

    private static int rank(String letters) {
        if ("@".equals(letters)) {
            return 0;
        }
        if (letters == null || letters.isEmpty() || "#".equals(letters)) {
            return 2;
        }
        return 1;
    }
}
