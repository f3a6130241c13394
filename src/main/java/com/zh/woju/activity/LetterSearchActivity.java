/*
 * Gives subclasses a helper that tags each row map with a one-character index key and sorts the
 * rows by that key, as an alphabetic index list needs. The key comes from a non-empty catalog
 * value or from the first letter of the pinyin of the title's first character. Anything that is
 * not a single uppercase letter goes under #.
 */
package com.zh.woju.activity;

import com.zh.woju.pub.extendsclass.MyActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.yx.adapter.letterSearch.Cn2Spell;

public abstract class LetterSearchActivity extends MyActivity {

    /**
     * 数据排序
     *
     * @param letter_data
     */
    protected void sortLetterList(List<Map<String, Object>> letter_data) {
        for (Map<String, Object> mapObj : letter_data) {
            String title = mapObj.get("title").toString();
            String catalog = mapObj.get("catalog") == null ? null : mapObj.get("catalog").toString();
            String sortString;
            if (catalog == null || catalog.equals("")) {
                // An empty title makes substring throw here, and an empty pinyin result makes the
                // next substring throw.
                String firstOrgName = title.substring(0, 1);
                String pinyin = Cn2Spell.converterToSpell(firstOrgName);
                sortString = pinyin.substring(0, 1).toUpperCase();
            } else {
                sortString = catalog;
            }
            // Only one uppercase A to Z character is kept, so a lowercase catalog such as "a" or a
            // longer one such as "AB" becomes "#".
            if (sortString.matches("[A-Z]")) {
                sortString = sortString.toUpperCase();
            } else {
                sortString = "#";
            }
            // Writes the key back into the same map, so the caller's rows change in place and
            // every row has a catalog before sorting.
            mapObj.put("catalog", sortString);
        }
        Collections.sort(letter_data, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                String catalog_o1 = o1.get("catalog").toString();
                String catalog_o2 = o2.get("catalog").toString();
                // equal catalogs must compare as equal to keep the comparator consistent
                if (catalog_o1.equals(catalog_o2)) {
                    return 0;
                }
                // # sorts after every letter and letters compare as strings: A vs # gives -1, # vs
                // Z gives 1, B vs A gives a positive value.
                return (catalog_o1.equals("@") || catalog_o2.equals("#")) ? -1 :
                        ((catalog_o1.equals("#") || catalog_o2.equals("@")) ? 1 : catalog_o1.compareTo(catalog_o2));
            }
        });
    }
}
