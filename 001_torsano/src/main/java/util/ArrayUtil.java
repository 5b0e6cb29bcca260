/*
 * Checks whether any string in a list contains a given text.
 */
package util;

import java.util.ArrayList;

public class ArrayUtil {

    public static boolean arrayContainsStringInValues(ArrayList<String> array, String stringToFind) {
        int size = array.size();
        for (int i = 0; i < size; i++) {
            String text = array.get(i);
            // This is a substring match, not equality; the loop stops at the first hit.
            if (text.contains(stringToFind)) {
                return true;
            }
        }
        return false;
    }
}
