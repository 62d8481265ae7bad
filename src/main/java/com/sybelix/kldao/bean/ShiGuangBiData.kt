/*
 * Pairs a score summary with a paged record list.
 */
package com.sybelix.kldao.bean

/**
 *
 * 实光币
 */
class ShiGuangBiData {
    /**
     * Reading info or list before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var info: ShiGuangBiInfo
    lateinit var list: ShiGuangBiList
}
