/*
 * Loads one page of shop items and the banner entries from the shopping list endpoint, then
 * reports the result to the attached ShoppingMallView. shoppingList(page) builds the signed
 * request body and OpickLoader posts it, tied to the activity. On success, the DefaultObserver
 * callbacks fill the presenter's two public lists and then call httpOk. On any failure they call
 * httpFile with a message instead. The view reads shoppingList and banes once httpOk arrives.
 */
package com.sybelix.kldao.mvp.activity.shoppingmall

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.BannerInfo
import com.sybelix.kldao.bean.ShopList
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class ShoppingMallPresenter(var activity: RxAppCompatActivity) : BasePresenter<ShoppingMallView>() {

    /**
     * Each successful page appends its items here, and nothing in this class clears the list, so
     * loading page 1 and then page 2 leaves both pages in it, in order.
     */
    var shoppingList: MutableList<ShopList> = ArrayList()
    val banes: MutableList<BannerInfo> = ArrayList()

    fun shoppingList(page: Int) {
        // Banners are rebuilt on every request, unlike shoppingList, so they hold only the entries
        // from the latest reply.
        banes.clear()
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform", 2)
        json.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        json.put("token", SharedUtil.get().getString("token", ""))
        json.put("page", page)

        OpickLoader.onHeadPost(
            activity,
            RequestURL.shoppingList,
            json,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        val json = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                        // Expects data.list.data to be an array. A missing key throws, and the catch
                        // reports it to the view through httpFile.
                        val jsonArray = json.getJSONObject("list").getJSONArray("data")
                        for (i in 0 until jsonArray.length()) {
                            val list =
                                OpickLoader.gson.fromJson(jsonArray.getJSONObject(i).toString(), ShopList::class.java)
                            shoppingList.add(list)
                        }

                        // Banners are parsed after the items, so if the banner array is missing,
                        // this page's items are already appended by the time httpFile is reported.
                        val jsonBanner = json.getJSONArray("banner")
                        for (i in 0 until jsonBanner.length()) {

                            val info = BannerInfo()
                            // Each banner's pic becomes imgUrl and its url becomes id: {pic:
                            // "a.png", url: "7"} gives imgUrl "a.png" and id "7".
                            val url = jsonBanner.getJSONObject(i).getString("pic")
                            info.imgUrl = url
                            val id = jsonBanner.getJSONObject(i).getString("url")
                            info.id = id
                            banes.add(info)
                        }
                        mView?.httpOk()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView?.httpFile(e.message ?: e.toString())
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    val json = JSONObject(baseBean.toString())
                    mView?.httpFile(json.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }

            }
        )
    }
}
