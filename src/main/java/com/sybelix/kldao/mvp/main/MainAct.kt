/*
 * Hosts the main screen's four bottom tabs and shows one tab fragment at a time in flContent. init
 * first resolves the tab colors, then shows the home tab and wires the tab clicks. It then asks
 * MainPresenter to fetch configuration and start step counting. setHideShowFragment hides every
 * tagged fragment, then shows the chosen one or creates it on first use, and initBottom recolors
 * the tab bar to match. The activity is registered on EventBus from init until onDestroy, so it
 * can finish on an "exit" event. Pressing back twice within 2.5 seconds ends the whole process.
 */
package com.sybelix.kldao.mvp.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.jzvd.JZVideoPlayerStandard

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.basemvp.BaseMvpActivity
import com.sybelix.kldao.mvp.main.home.HomeFragment
import com.sybelix.kldao.mvp.main.mine.MineFragment
import com.sybelix.kldao.mvp.main.unione.UnioneFragment
import com.sybelix.kldao.mvp.main.video.VideoFragment
import com.sybelix.kldao.network.RequestManager
import com.sybelix.kldao.utils.tools.AppManager

import kotlinx.android.synthetic.main.act_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import kotlin.system.exitProcess

class MainAct : BaseMvpActivity<IMainView, MainPresenter>(), IMainView {
    private var unionFragment: UnioneFragment?=null
    private var videoFragment: VideoFragment?=null
    private var mineFragment: MineFragment?=null
    private var homeFragment: HomeFragment?=null
    private var currentFragment : String=HOME
    var on = 0 //选种颜色
    var off = 0 //未选中颜色
    override fun initPresenter(): MainPresenter {
        return MainPresenter(getActivity())
    }

    override fun initViewId(): Int {
        return R.layout.act_main
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false, R.color.trans_0)
        // EventBus throws if the same subscriber registers twice, so this single registration must
        // stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // Resolved before setHideShowFragment(HOME) because initBottom reads on and off; if they
        // were left at 0, every tab would be painted transparent.
        on = ContextCompat.getColor(getActivity(), R.color.theme)
        off = ContextCompat.getColor(getActivity(), R.color.gray_3)
        setHideShowFragment(HOME)
        onClick()
        presenter.checkUpdate()//检查App版本更新
        presenter.explain()//获取基础配置
        presenter.startStep()//开启计步
        RequestManager.getInstance().init(applicationContext)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen returns to the foreground, so the token check in
        // getMyInfo, and any resulting onRefresh, repeats on every return.
        presenter.getMyInfo()
    }

    /**
     * The String parameter means this receives every String posted to the default bus; only "exit"
     * has an effect and all other values are ignored.
     */
    @Subscribe
    fun onGetEventBus(event: String) {
        when (event) {
            "exit" -> finish()
        }
    }


    fun onClick() {
        ll_home.setOnClickListener {
            setHideShowFragment(HOME)
        }
        ll_union.setOnClickListener {
            setHideShowFragment(UNION)
        }
        ll_video.setOnClickListener {
            setHideShowFragment(VIDEO)
        }
        ll_mine.setOnClickListener {
            setHideShowFragment(MINE)
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
     * first press always fall outside the 2.5 second window.
     */
    var time: Long = 0

    /**
     *显示隐藏Fragment
     */
    fun   setHideShowFragment(status:String){
        // Pauses any video that is playing before the visible tab changes.
        JZVideoPlayerStandard.goOnPlayOnPause()
        var ll:LinearLayout
        currentFragment=status
        var fragmentManager=supportFragmentManager
        val tx=fragmentManager.beginTransaction()

        // Fragments are found by tag rather than through the fields, so any fragment attached
        // under a tab tag is hidden, even if its field is null.
        if (fragmentManager.findFragmentByTag(HOME) != null) {

            var fHome=fragmentManager.findFragmentByTag(HOME) as Fragment
            tx.hide(fHome)
        }
        if (fragmentManager.findFragmentByTag(UNION) != null) {

            var fUnion=fragmentManager.findFragmentByTag(UNION) as Fragment
            tx.hide(fUnion)
        }
        if (fragmentManager.findFragmentByTag(VIDEO) != null) {
            var fVideo= fragmentManager.findFragmentByTag(VIDEO) as Fragment
            tx.hide(fVideo)
        }

         if (fragmentManager.findFragmentByTag(MINE) != null) {
            var fMine= fragmentManager.findFragmentByTag(MINE) as Fragment
            tx.hide(fMine)
        }

        // Exactly one branch shows or creates a fragment. For example, the first UNION tap creates
        // UnioneFragment and adds it with tag "union", and later taps only show it. An unknown
        // status leaves every tab hidden and none highlighted.
        if (status.equals(HOME)){

            ll=ll_home
            initBottom(ll)
            if (homeFragment!=null)
                tx.show(homeFragment!!)
            else {
                homeFragment=HomeFragment()
                tx.add(R.id.flContent,homeFragment!!,HOME)
            }

        }else if (status.equals(UNION)){
            ll=ll_union
            initBottom(ll)
            if (unionFragment!=null)
                tx.show(unionFragment!!)
            else {
                unionFragment=UnioneFragment()
                tx.add(R.id.flContent,unionFragment!!,UNION)
            }

        }else if (status.equals(VIDEO)){
            ll=ll_video
            initBottom(ll)
            if (videoFragment!=null)
                tx.show(videoFragment!!)
            else {
                videoFragment=VideoFragment()
                tx.add(R.id.flContent,videoFragment!!,VIDEO)
            }
        }else if(status.equals(MINE)){
            ll=ll_mine
            initBottom(ll)
            if (mineFragment!=null)
                tx.show(mineFragment!!)
            else {
                mineFragment=MineFragment()
                tx.add(R.id.flContent,mineFragment!!,MINE)
            }
        }

        // Lets the switch be committed even after the activity state was saved, at the cost of
        // that change possibly being lost on restore.
        tx.commitAllowingStateLoss()
    }
    /**
     * 点击底部按钮，文字，图片颜色也随之改变；
     */
    private fun initBottom(ll: View) {
        tv_home.setTextColor(if (ll == ll_home) on else off)
        tv_union.setTextColor(if (ll == ll_union) on else off)
        tv_video.setTextColor(if (ll == ll_video) on else off)
        tv_mine.setTextColor(if (ll == ll_mine) on else off)

        iv_home.setImageResource(if (ll == ll_home) R.mipmap.icon_home_on else R.mipmap.icon_home)
        iv_union.setImageResource(if (ll == ll_union) R.mipmap.icon_clock_on else R.mipmap.icon_clock)
        iv_video.setImageResource(if (ll == ll_video) R.mipmap.qz_bag_on else R.mipmap.qz_bag)
        iv_mine.setImageResource(if (ll == ll_mine) R.mipmap.icon_wd_on else R.mipmap.icon_wd)
    }

    /**
     *2.5秒内连按两次返回键退出应用
     */
    override fun onBackPressed() {
        // Example: a press at 10000 ms shows the toast and stores that time. A press at 12000 ms
        // (difference 2000) exits, while one at 13000 ms (difference 3000) shows the toast again
        // and resets time.
        if (System.currentTimeMillis() - time <= 2500) {
            AppManager.get().AppExit()
            // After AppManager's exit, exitProcess(0) ends the process, so no code after this
            // point runs.
            exitProcess(0)
        } else {
            SmartToast.show("再按一次退出")
            time = System.currentTimeMillis()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Safe calls skip fragments whose tab has never been opened, since their fields are still
     * null.
     */
    override fun onRefresh() {
        mineFragment?.setMyData()
        homeFragment?.setIntegral()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the mine fragment receives activity results, and only if its tab has been created.
        mineFragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Each value serves both as the fragment tag in the FragmentManager and as the status passed
     * to setHideShowFragment.
     */
    companion object {
        val HOME: String="home"
        val UNION: String="union"
        val VIDEO: String="video"
        val MINE: String="mine"
    }
}
