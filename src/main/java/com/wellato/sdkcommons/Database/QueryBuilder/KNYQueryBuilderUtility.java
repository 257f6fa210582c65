/*
 * Builds a comma-separated placeholder list for a count, such as "?, ?" for 2. A count of zero or
 * less gives an empty string.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

public class KNYQueryBuilderUtility {

    protected static String getPlaceholderStringForCount(long count) {
        StringBuilder placeholders = new StringBuilder("");
        if (count > 0) {

            for (int i = 0; i < count; i++) {
                placeholders.append("?");
                placeholders.append(",");
                placeholders.append(" ");
            }
            // Drops the final comma and space left by the loop.
            placeholders.delete(placeholders.length() - 2, placeholders.length());
        }

        return placeholders.toString();
    }
}
