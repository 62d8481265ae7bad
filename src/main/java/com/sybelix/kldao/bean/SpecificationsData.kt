/*
 * Wraps a list of SpecificationsItem entries, which is empty until filled.
 */
package com.sybelix.kldao.bean

class SpecificationsData {
    var list = mutableListOf<SpecificationsItem>()
}
