/*
 * Loads paged lists of fans and followed users from the server for one screen, and changes the
 * follow state of a single entry. Both list loaders post pageNum and AppSetting.PAGESIZE and
 * decode the response's records array into FansFollow objects with OpickLoader's Gson. They append
 * those objects to the shared fansFollowList and pass that same list to the view. The list size
 * and the server's total together decide whether the SmartRefreshLayout offers loading more.
 * followUser and followUserCancel change mutualFollow on the given entry only after the server
 * succeeds, then ask the view to redraw that position.
 */
package com.sybelix.kldao.mvp.mine.fans_follow

import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.FansFollow
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.tools.StringUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class FansFollowPresenter(var activity: RxAppCompatActivity) :
    BasePresenter<IFansFollowView>() {
    /**
     * Total record count from the last response that parsed successfully; each successful list
     * load overwrites it.
     */
    var total = 0
    /**
     * Holds records across pages; neither loader removes entries, so the list instance passed to
     * the view grows with each page loaded.
     */
    val fansFollowList = mutableListOf<FansFollow>()

    /**
     * Fetches one page of fans; a non-empty name is sent as userNickName to filter the results by
     * nickname.
     */
    fun userFansListMy(pageNum: Int, refreshLayout: SmartRefreshLayout, name: String = "") {
        val params = JSONObject()
        params.put("pageNum", pageNum)
        params.put("pageSize", AppSetting.PAGESIZE)
        if (!StringUtil.isEmpty(name))
            params.put("userNickName", name)
        OpickLoader.onHeadPost(activity, RequestURL.userFansListMy, params,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // Gson turns baseBean.data back into JSON text, and org.json parses it so
                        // the records and total fields can be read by name.
                        val dataJson = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        dataJson.getJSONArray("records").run {
                            for (index in 0 until this.length()) {
                                val fansFollow = OpickLoader.getGson().fromJson(
                                    this.getJSONObject(index).toString(),
                                    FansFollow::class.java
                                )

                                fansFollowList.add(fansFollow)
                            }
                            total = dataJson.getInt("total")
                            // Load more stays enabled only while the list holds fewer items than
                            // the server total. With 10 held and total 25 it is enabled; with 25
                            // of 25, or an empty list, it is disabled.
                            if (fansFollowList.size != 0 && fansFollowList.size < total) {
                                refreshLayout.setEnableLoadMore(true)
                            } else {
                                refreshLayout.setEnableLoadMore(false)
                            }
                        }


                    } catch (e: Exception) {
                        // A parse error, such as missing records or total, is only printed.
                        // Records appended before the error stay in the list, and the load-more
                        // switch keeps its previous state.
                        e.printStackTrace()
                    }
                    // Runs both on success and after a caught parse error; with onFail and
                    // onException, this gives the view a setData call for every finished request.
                    mView?.setData(fansFollowList)
                }

                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                    // On a server or network error no more pages are offered, and the view gets
                    // the list unchanged.
                    refreshLayout.setEnableLoadMore(false)
                    mView?.setData(fansFollowList)
                }

                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                    refreshLayout.setEnableLoadMore(false)
                    mView?.setData(fansFollowList)
                }

            })
    }

    /**
     * Fetches one page of users the current user follows, with the same paging, filter and
     * load-more rules as userFansListMy, plus a fixed status of "0".
     */
    fun userFollowListMy(pageNum: Int, refreshLayout: SmartRefreshLayout, name: String = "") {
        val params = JSONObject()
        params.put("pageNum", pageNum)
        params.put("pageSize", AppSetting.PAGESIZE)
        params.put("status", "0")
        if (!StringUtil.isEmpty(name))
            params.put("userNickName", name)
        OpickLoader.onHeadPost(activity, RequestURL.userFollowListMy, params,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        val dataJson = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        dataJson.getJSONArray("records").run {
                            for (index in 0 until this.length()) {
                                val fansFollow = OpickLoader.getGson().fromJson(
                                    this.getJSONObject(index).toString(),
                                    FansFollow::class.java
                                )
                                // Each entry from this list is marked mutualFollow true,
                                // overriding whatever value Gson read from the record.
                                fansFollow.mutualFollow = true

                                fansFollowList.add(fansFollow)
                            }
                            total = dataJson.getInt("total")
                            if (fansFollowList.size != 0 && fansFollowList.size < total) {
                                refreshLayout.setEnableLoadMore(true)
                            } else {
                                refreshLayout.setEnableLoadMore(false)
                            }
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    mView?.setData(fansFollowList)
                }

                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                    refreshLayout.setEnableLoadMore(false)
                    mView?.setData(fansFollowList)
                }

                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                    refreshLayout.setEnableLoadMore(false)
                    mView?.setData(fansFollowList)
                }

            })
    }

    /**
     * Follows the user in fansUserId. The entry is changed in place, so the view needs only the
     * position to redraw it.
     */
    fun followUser(fansFollow: FansFollow, position: Int) {
        val params = JSONObject()
        params.put("followUserId", fansFollow.fansUserId)
        OpickLoader.onHeadPost(activity, RequestURL.followUser, params,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    // Set only after the server confirms; on failure the entry stays unchanged and
                    // only a toast is shown.
                    fansFollow.mutualFollow = true
                    mView?.followUser(position)
                }

                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                }

                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                }

            })
    }

    /**
     * Mirrors followUser with the same fansUserId parameter. On success it clears mutualFollow and
     * asks the view to redraw the position through followUser.
     */
    fun followUserCancel(fansFollow: FansFollow, position: Int) {
        val params = JSONObject()
        params.put("followUserId", fansFollow.fansUserId)
        OpickLoader.onHeadPost(activity, RequestURL.followUserCancel, params,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    fansFollow.mutualFollow = false
                    mView?.followUser(position)
                }

                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                }

                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                }

            })
    }
}
