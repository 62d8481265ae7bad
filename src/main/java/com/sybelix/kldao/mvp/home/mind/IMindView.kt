/*
 * Empty view contract that MindAct implements and MindPresenter is typed on.
 */
package com.sybelix.kldao.mvp.home.mind

interface IMindView {
}
