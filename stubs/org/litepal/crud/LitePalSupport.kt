// Stand-in for the LitePal ORM (not served by any registry here): base class of the stored models.
package org.litepal.crud

import android.content.ContentValues
import org.litepal.LitePal

/**
 * A model stores its declared fields as the columns of the table named after its class; save()
 * inserts them as a new row.
 */
abstract class LitePalSupport {

    fun save(): Boolean {
        val values = ContentValues()
        for (field in LitePal.columnFields(javaClass)) {
            LitePal.putValue(values, field.name.lowercase(), field.get(this))
        }
        return LitePal.tableFor(javaClass).insert(LitePal.tableName(javaClass), null, values) > 0
    }
}
