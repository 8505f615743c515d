/*
 * Two small list helpers: one joins the non-empty strings of a collection, the other copies a
 * sub-range, clamping bounds that run past the end of the list.
 */
package jp.garlarel.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtils {
    public static String join(String delimiter, Collection<String> stringCollection) {

        final StringBuilder stringBuilder = new StringBuilder();
        for (String string : stringCollection) {
            if (TextUtils.isEmpty(string)) {
                continue;
            }
            stringBuilder.append(string);
            stringBuilder.append(delimiter);
        }
        // Each kept item is followed by the delimiter, and the last one is cut off: ["a", "", "b"]
        // with "," builds "a,b," and returns "a,b". With nothing kept the end index is negative,
        // and the exception becomes "".
        try {
            return stringBuilder.substring(0, stringBuilder.length() - delimiter.length());
        } catch (StringIndexOutOfBoundsException exception) {
            return "";
        }


    }

    @NonNull
    public static <T> List<T> subListSafe(List<T> list, int from, int to) {
        // Returns a new list in every case: for size 5, from 3 and to 10 give items 3 and 4, while
        // from 5 or from > to give an empty list.
        if (from < 0 || from > to || from >= list.size()) {
            return new ArrayList<>();
        } else if (to > list.size())
        {
            return new ArrayList<>(list.subList(from, list.size()));
        } else
        {
            return new ArrayList<>(list.subList(from, to));
        }
    }
}
