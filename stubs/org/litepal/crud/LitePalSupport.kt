// Stand-in for the LitePal ORM (not served by any registry here): base class of the stored models.
package org.litepal.crud

import android.content.ContentValues
import org.litepal.LitePal

/**
 * A model stores its declared fields as the columns of the table named after its class.
 * The first save inserts a row; later saves of the same object update that row.
 */
abstract class LitePalSupport {

    @Transient
    internal var baseObjId: Long = 0

    fun isSaved(): Boolean = baseObjId > 0

    fun save(): Boolean {
        val db = LitePal.tableFor(javaClass)
        val values = ContentValues()
        for (field in LitePal.columnFields(javaClass)) {
            LitePal.putValue(values, field.name.lowercase(), field.get(this))
        }
        return if (isSaved()) {
            db.update(LitePal.tableName(javaClass), values, "id = ?", arrayOf(baseObjId.toString())) > 0
        } else {
            baseObjId = db.insert(LitePal.tableName(javaClass), null, values)
            baseObjId > 0
        }
    }
}
