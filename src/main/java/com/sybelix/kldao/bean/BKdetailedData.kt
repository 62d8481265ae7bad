/*
 * Pairs a BKInfo with a BKList; both are lateinit, so reading either before assignment throws.
 */
package com.sybelix.kldao.bean

class BKdetailedData {
   lateinit var info :BKInfo
    lateinit var list :BKList
}
