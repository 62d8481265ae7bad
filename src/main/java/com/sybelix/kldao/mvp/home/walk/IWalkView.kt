/*
 * Declares the view contract that WalkAct implements and WalkPresenter is typed with.
 */
package com.sybelix.kldao.mvp.home.walk

interface IWalkView
