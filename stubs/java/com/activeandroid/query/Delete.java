// Stand-in for ActiveAndroid (com.activeandroid, not served by any registry): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** DELETE FROM the table of a Model class. */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
