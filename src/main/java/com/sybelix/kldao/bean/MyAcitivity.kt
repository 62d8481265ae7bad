/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.sybelix.kldao.bean

class MyAcitivity
