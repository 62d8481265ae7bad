/*
 * Declares an empty type with no fields or behavior of its own.
 */
package com.sybelix.kldao.bean

class WalkRanking {
}
