/*
 * Lists the user's prize records and lets them claim an unclaimed prize by choosing a delivery
 * address. The activity asks MyPrizePresenter for pages of records, and the presenter answers
 * through the MyPrizeView callbacks setData, httpFile, lingquOk and dakaOk. The list always
 * renders presenter.prizes, so the presenter owns the record and address data. Claiming goes
 * through AddressPopup, either directly or via dakaOk when no addresses are cached yet. The
 * EventBus registration in init is paired with the unregister in onDestroy.
 */
package com.sybelix.kldao.mvp.activity.myprize

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.Prizei
import com.sybelix.kldao.dialog.AddressPopup
import com.sybelix.kldao.dialog.AddressPopup.ISelectSex
import com.sybelix.kldao.mvp.activity.addadreess.AddAddressAct
import com.sybelix.kldao.mvp.activity.prizeidetails.PrizeiDetailsAct
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.view.RecyManager

import kotlinx.android.synthetic.main.act_my_prize.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyPrizeiAct : BaseMvpActivity<MyPrizeView, MyPrizePresenter>(), MyPrizeView {
    override fun initPresenter(): MyPrizePresenter {
        return MyPrizePresenter(this)
    }
    override fun initViewId(): Int {
        return R.layout.act_my_prize
    }

    override fun init(savedInstanceState: Bundle?) {
        // onGetEventBus only receives address refresh events while this registration is active.
        EventBus.getDefault().register(this)
        initView()
        initAdapter()
        onClink()
        presenter.myPrize(page)
    }

    /**
     * Page counter starting at 1. Refreshing and lingquOk reset it to 1 and clear
     * presenter.prizes, so a reload does not append onto the old records.
     */
    var page = 1;
    fun initView() {
        tvTitle.text = "中奖记录"

        refreshLayoutTeam.setOnRefreshListener {
            page = 1
            presenter.prizes.clear()
            presenter.myPrize(page)
        };
        refreshLayoutTeam.setOnLoadMoreListener {
            page += 1
            presenter.myPrize(page)
        }
        // Both pull gestures are turned off, so the two listeners above run only if something
        // re-enables them. The list therefore loads just page 1 from init.
        refreshLayoutTeam.setEnableLoadMore(false)
        refreshLayoutTeam.setEnableRefresh(false)

    }

    fun onClink() {
        ivBack.setOnClickListener { finish() }
    }

    lateinit var listAdaper: BaseQuickAdapter<Prizei, BaseViewHolder>
    fun initAdapter() {
        RecyManager.setBaseVertical(activity, rl_prizeiList)
        listAdaper = object : BaseQuickAdapter<Prizei, BaseViewHolder>(
            R.layout.item_my_prize, arrayListOf()
        ) {
            override fun convert(holder: BaseViewHolder, item: Prizei) {
                holder.setText(R.id.tv_prize_name, item.prize_name)
                // An empty name means the prize has not been claimed yet
                if (item.name.isNullOrEmpty()) {
                    // Unclaimed rows show the full date and time, while claimed rows show only the
                    // date.
                    holder.setText(
                        R.id.tv_prize_time,
                        DateUtils.getDate(item.time.toLong(), DateUtils.PATTERN_YMDHMS)
                    )
                    holder.getView<TextView>(R.id.tv_lingqu).text = "领取"
                    holder.getView<TextView>(R.id.tv_lingqu)
                        .setBackgroundResource(R.drawable.bg_theme_round_15)
                    holder.getView<RelativeLayout>(R.id.lingquOK).setOnClickListener {
                        // The claim only goes ahead while the button label is the unclaimed text
                        // set just above.
                        if ("领取".equals(holder.getView<TextView>(R.id.tv_lingqu).text)) {
                            // Kept on the activity rather than in the click scope, so that dakaOk
                            // can claim the same prize after the addresses arrive.
                            prize_id = item.prize_id


                            // With no cached addresses, they are fetched instead of opening an
                            // empty popup.
                            if (presenter.addresss.size == 0) presenter.myAddres()
                            else
                                AddressPopup(activity, object : ISelectSex {
                                    override fun onSelectSex(sex: String) {
                                        // "0" from the popup means "add a new address" and opens
                                        // AddAddressAct with pageType 0. Any other value is passed
                                        // to lingquPrize as the chosen address.
                                        if (sex.equals("0")) {
                                            openActivity(
                                                AddAddressAct::class.java,
                                                bundleOf("pageType" to 0)
                                            )
                                        } else
                                            presenter.lingquPrize(sex, prize_id)
                                    }
                                }, presenter.addresss).show()
                        }
                    }
                } else {
                    holder.setText(
                        R.id.tv_prize_time,
                        DateUtils.getDate(item.time.toLong(), DateUtils.PATTERN_YMD)
                    )
                    holder.getView<TextView>(R.id.tv_lingqu).text = "已领取"
                    holder.getView<TextView>(R.id.tv_lingqu)
                        .setBackgroundResource(R.drawable.bg_grayf5_round_15)
                    // Claimed rows open the details screen, passing prize_id under the "order_id"
                    // key.
                    holder.getView<RelativeLayout>(R.id.lingquOK).setOnClickListener {
                        openActivity(
                            PrizeiDetailsAct::class.java,
                            bundleOf("order_id" to item.prize_id)
                        )
                    }
                }
            }

        }
        rl_prizeiList.adapter = listAdaper;
    }

    override fun httpFile(msg: String) {
        // Both the refresh and load-more states are finished on failure too, so the indicator
        // stops whichever gesture started the request.
        refreshLayoutTeam.finishRefresh();
        refreshLayoutTeam.finishLoadMore();
        SmartToast.error(msg);
    }

    override fun setData() {
        // The adapter is pointed at the presenter's current list on every successful load.
        listAdaper.setNewData(presenter.prizes)
        listAdaper.notifyDataSetChanged()
        refreshLayoutTeam.finishRefresh();
        refreshLayoutTeam.finishLoadMore();
    }

    override fun lingquOk() {
        // After a successful claim, records reload from page 1 so the claimed row switches to its
        // claimed look.
        page = 1
        presenter.prizes.clear()
        presenter.myPrize(page)
        SmartToast.success("领取成功")
    }

    var prize_id = ""
    override fun dakaOk() {
        refreshLayoutTeam.finishRefresh();
        refreshLayoutTeam.finishLoadMore();
        // Shows the same popup and choice handling as the row click, using the presenter's current
        // addresses and the stored prize_id.
        AddressPopup(activity, object : ISelectSex {
            override fun onSelectSex(sex: String) {
                if (sex.equals("0")) {
                    openActivity(AddAddressAct::class.java, bundleOf("pageType" to 0))
                } else
                    presenter.lingquPrize(sex, prize_id)
            }
        }, presenter.addresss).show()
    }

    private fun getEmptyView(): View {
        // Inflated with the list as parent so layout params resolve, but not attached; attaching
        // is left to the caller.
        val inflate = layoutInflater.inflate(R.layout.layout_empty, rl_prizeiList, false)
        return inflate
    }

    private fun getLoadingView(): View {
        val inflate = layoutInflater.inflate(R.layout.layout_loading, rl_prizeiList, false)
        return inflate
    }

    @Subscribe()
    fun onGetEventBus(event: String) {
        // Only "refreshAddress" is handled; any other string event is ignored.
        when (event) {
            "refreshAddress" -> {
                presenter.myAddres()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the bus stops delivering events to this finished activity.
        EventBus.getDefault().unregister(this)
    }
}
