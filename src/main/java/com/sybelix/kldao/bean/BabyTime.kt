/*
 * Bundles one BabyTimeBody with a BabyTimeList page, and both start as empty instances.
 */
package com.sybelix.kldao.bean

class BabyTime{
    var baby:BabyTimeBody = BabyTimeBody()
    var list: BabyTimeList = BabyTimeList()
}
