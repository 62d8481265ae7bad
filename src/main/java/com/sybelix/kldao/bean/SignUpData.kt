/*
 * Bundles one detail object with its goods and team member lists.
 */
package com.sybelix.kldao.bean

class SignUpData {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var detail: SignUpDetail

    var goods = mutableListOf<SignUpGoods>()

    var team_member = mutableListOf<SignUpMenber>()

}
