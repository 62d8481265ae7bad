/*
 * Holds the score text and a rule URL, both empty until set.
 */
package com.sybelix.kldao.bean

/**
 *
 * 实光币
 */
class ShiGuangBiInfo {
    var score: String = ""
    var score_rule_url: String = ""
}
