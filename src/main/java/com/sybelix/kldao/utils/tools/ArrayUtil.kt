/*
 * Provides null-safe emptiness checks for lists, sparse arrays and maps, and a deep copy of a list
 * made through Java serialization.
 */
package com.sybelix.kldao.utils.tools

import android.util.SparseArray
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object ArrayUtil {
    fun isEmpty(arrayList: List<*>?): Boolean {
        return arrayList == null || arrayList.isEmpty()
    }
    fun isEmpty(arrayList: SparseArray<*>?): Boolean {
        return arrayList == null || arrayList.size() <= 0
    }
    fun isEmpty(map: Map<*, *>?): Boolean {
        return map == null || map.isEmpty()
    }

    /**
     * The list is written to bytes and read back, which gives new element objects. This needs the
     * list and every element to be Serializable. On any failure the original list itself is
     * returned, not a copy.
     */
    fun <T> deepCopy(src: List<T>): List<T> {
        return try {
            val byteOut = ByteArrayOutputStream()
            val out = ObjectOutputStream(byteOut)
            out.writeObject(src)

            val byteIn = ByteArrayInputStream(byteOut.toByteArray())
            val ois = ObjectInputStream(byteIn)
            ois.readObject() as List<T>
        } catch (e: Exception) {
            src
        }
    }
}
