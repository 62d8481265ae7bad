// Stand-in for the LitePal ORM (not served by any registry here): queries and updates over Android's SQLite.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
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
        val db = tableFor(modelClass)
        val clause = conditions.firstOrNull()
        val args = conditions.drop(1).toTypedArray()
        return db.update(tableName(modelClass), values, clause, args)
    }

    class FluentQuery internal constructor(private val conditions: List<String>) {

        fun <T> findFirst(modelClass: Class<T>): T? {
            val cursor = query(modelClass, "1")
            cursor.use {
                return if (it.moveToFirst()) read(modelClass, it) else null
            }
        }

        fun count(modelClass: Class<*>): Int {
            val db = tableFor(modelClass)
            val sql = "SELECT COUNT(*) FROM " + tableName(modelClass) +
                if (conditions.isEmpty()) "" else " WHERE " + conditions[0]
            db.rawQuery(sql, conditions.drop(1).toTypedArray()).use {
                return if (it.moveToFirst()) it.getInt(0) else 0
            }
        }

        private fun query(modelClass: Class<*>, limit: String?): Cursor {
            val db = tableFor(modelClass)
            return db.query(
                tableName(modelClass), null, conditions.firstOrNull(),
                conditions.drop(1).toTypedArray(), null, null, "id", limit
            )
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
            is Long -> values.put(column, value)
            is Short -> values.put(column, value)
            is Byte -> values.put(column, value)
            is Boolean -> values.put(column, if (value) 1 else 0)
            is Float -> values.put(column, value)
            is Double -> values.put(column, value)
            is Char -> values.put(column, value.toString())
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
        String::class.java, Char::class.javaPrimitiveType, Char::class.javaObjectType -> "TEXT"
        Int::class.javaPrimitiveType, Int::class.javaObjectType,
        Long::class.javaPrimitiveType, Long::class.javaObjectType,
        Short::class.javaPrimitiveType, Short::class.javaObjectType,
        Byte::class.javaPrimitiveType, Byte::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
        Float::class.javaPrimitiveType, Float::class.javaObjectType,
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
        else -> null
    }

    private fun <T> read(modelClass: Class<T>, cursor: Cursor): T {
        val model = modelClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (f in columnFields(modelClass)) {
            val i = cursor.getColumnIndex(f.name.lowercase())
            if (i < 0 || cursor.isNull(i)) continue
            val value: Any = when (f.type) {
                String::class.java -> cursor.getString(i)
                Char::class.javaPrimitiveType, Char::class.javaObjectType -> cursor.getString(i).firstOrNull() ?: ' '
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(i)
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(i)
                Short::class.javaPrimitiveType, Short::class.javaObjectType -> cursor.getShort(i)
                Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> cursor.getInt(i).toByte()
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(i) != 0
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(i)
                else -> cursor.getDouble(i)
            }
            f.set(model, value)
        }
        if (model is LitePalSupport) {
            model.baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        }
        return model
    }
}
