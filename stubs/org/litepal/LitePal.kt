// Stand-in for the LitePal ORM (not served by any registry here): queries and updates over Android's SQLite.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.litepal.crud.LitePalSupport
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * One database, "litepal.db", in the application's context. Each model class gets a table named
 * after the class in lower case, with an "id" key and one column per declared field (lower case);
 * the table is created on first use. Where clauses are written as in SQL ("curDate = ?") and
 * their arguments are bound as parameters.
 */
object LitePal {

    private const val DB_NAME = "litepal.db"

    private lateinit var context: Context
    private var helper: SQLiteOpenHelper? = null
    private val createdTables = HashSet<String>()

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun where(vararg conditions: String): FluentQuery = FluentQuery(conditions.toList())

    @JvmStatic
    fun updateAll(modelClass: Class<*>, values: ContentValues, vararg conditions: String): Int {
        val query = FluentQuery(conditions.toList())
        return tableFor(modelClass).update(tableName(modelClass), values, query.where, query.args)
    }

    class FluentQuery internal constructor(conditions: List<String>) {
        internal val where = conditions.firstOrNull()
        internal val args = conditions.drop(1).toTypedArray()

        fun <T> findFirst(modelClass: Class<T>): T? {
            val cursor = query(modelClass, "1")
            cursor.use {
                return if (it.moveToFirst()) read(modelClass, it) else null
            }
        }

        fun count(modelClass: Class<*>): Int {
            return DatabaseUtils.queryNumEntries(tableFor(modelClass), tableName(modelClass), where, args).toInt()
        }

        private fun query(modelClass: Class<*>, limit: String?): Cursor {
            return tableFor(modelClass).query(tableName(modelClass), null, where, args, null, null, "id", limit)
        }
    }

    internal fun tableName(modelClass: Class<*>): String = modelClass.simpleName.lowercase()

    /** The fields stored as columns: the declared, non-static, non-transient fields of the class and its model superclasses. */
    internal fun columnFields(modelClass: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var c: Class<*>? = modelClass
        while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
            for (f in c.declaredFields) {
                val m = f.modifiers
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic) continue
                if (columnType(f.type) == null) continue
                f.isAccessible = true
                fields.add(f)
            }
            c = c.superclass
        }
        return fields
    }

    internal fun putValue(values: ContentValues, column: String, value: Any?) {
        when (value) {
            null -> values.putNull(column)
            is String -> values.put(column, value)
            is Int -> values.put(column, value)
        }
    }

    internal fun tableFor(modelClass: Class<*>): SQLiteDatabase {
        val db = database()
        val table = tableName(modelClass)
        synchronized(createdTables) {
            if (table !in createdTables) {
                val columns = columnFields(modelClass).joinToString("") {
                    ", " + it.name.lowercase() + " " + columnType(it.type)
                }
                db.execSQL("CREATE TABLE IF NOT EXISTS $table (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
                createdTables.add(table)
            }
        }
        return db
    }

    @Synchronized
    private fun database(): SQLiteDatabase {
        val h = helper ?: object : SQLiteOpenHelper(context, DB_NAME, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.also { helper = it }
        return h.writableDatabase
    }

    private fun columnType(type: Class<*>): String? = when (type) {
        String::class.java -> "TEXT"
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> "INTEGER"
        else -> null
    }

    private fun <T> read(modelClass: Class<T>, cursor: Cursor): T {
        val model = modelClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (f in columnFields(modelClass)) {
            val i = cursor.getColumnIndex(f.name.lowercase())
            if (i < 0 || cursor.isNull(i)) continue
            f.set(model, if (f.type == String::class.java) cursor.getString(i) else cursor.getInt(i))
        }
        return model
    }
}
