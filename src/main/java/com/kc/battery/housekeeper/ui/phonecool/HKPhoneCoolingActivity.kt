/*
 * Runs a timed phone-cooling sequence driven by CountDownTimers that share the cdTimer field.
 * initView checks the stored start_cooling_time, and if it is within 30 minutes only the cooling
 * animation is shown before a 3 s timer ends the screen. Otherwise getAppList fills a grid with up
 * to 24 non-system app icons, a 2 s type 3 timer moves on to scanProcess, and its 14 s type 2
 * timer ticks off 14 status rows while raising the percentage. Any timer whose type is not 3 ends
 * by saving the time, setting result 301 and opening the finish screen.
 */
package com.kc.battery.housekeeper.ui.phonecool

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.bean.HKPhoneCpuScanBean
import com.kc.battery.housekeeper.ui.base.HKBaseActivity
import com.kc.battery.housekeeper.util.HKMmkvUtil
import com.kc.battery.housekeeper.util.HKStatusBarUtil
import com.kc.battery.housekeeper.view.NumberAnimTextView

import java.util.Date

class HKPhoneCoolingActivity : HKBaseActivity() {
    private var cdTimer: CountDownTimer? = null
    override fun initView(savedInstanceState: Bundle?) {
        //状态栏修改
        HKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_cooling))
        // 30 * 60 * 1000 is 1,800,000 ms, the same window that HKPhoneCoolingFragment.refreshUi
        // uses for its styling.
        if (Date().time - HKMmkvUtil.getLong("start_cooling_time") < 30 * 60 * 1000) {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_one).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_two).visibility=View.VISIBLE
            // Type 1 has no tick work, so after 3 s it falls into the else branch of onFinish and
            // goes straight to the finish screen.
            startTimer(3000,1)
        } else {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_one).visibility=View.GONE
            findViewById<TextView>(R.id.tv_cooling_two).visibility=View.GONE
            getAppList()
        }

    }

    override fun initData() {

    }

    private var appIcons: MutableList<Drawable> = mutableListOf()
    private val mAdapter: HKAppListAdapter by lazy { HKAppListAdapter(this) }
    private var cpus: MutableList<HKPhoneCpuScanBean> = mutableListOf()
    private val mPhohoCpuAdapter: HKPhohoCpuAdapter by lazy { HKPhohoCpuAdapter(this) }
    /**
     * This is the first of three chained stages. The icon scan runs first, its type 3 timer then
     * calls scanProcess, and that stage's type 2 timer opens the finish screen.
     */
    private fun getAppList() {
        findViewById<TextView>(R.id.tv_scan_tip).text = "正在扫描中"
        findViewById<RecyclerView>(R.id.ry_app).adapter = mAdapter
        // The list is handed to the adapter while still empty, and each later add is followed by
        // notifyDataSetChanged so the grid redraws.
        mAdapter.setNewInstance(appIcons)
        val packageInfoList: List<PackageInfo> = packageManager.getInstalledPackages(0) //获取所有应用包名信息
        for (packageInfo in packageInfoList) {
            // Apps carrying FLAG_SYSTEM are skipped, so only user-installed apps contribute icons.
            if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
            ) { //判断是否为系统应用
                continue
            }
            val icon = packageInfo.applicationInfo.loadIcon(packageManager) //获取应用的图标
            // Stops the grid at 24 icons.
            if (appIcons.size == 24) {
                break
            }
            appIcons.add(icon)
            mAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_scan_tip).text =
            "正在清理运行程序"
        findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "20%"
        startTimer(2000,3)
    }

    private fun scanProcess() {
        findViewById<TextView>(R.id.tv_scan_tip).text = "手机CPU硬件降温"
        findViewById<RecyclerView>(R.id.ry_app).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_phone_cpu).visibility = View.VISIBLE
        // Only the first row starts complete; the type 2 timer marks the remaining rows one per
        // tick.
        cpus.add(HKPhoneCpuScanBean("正在初始化手机内存控制程序", true))
        cpus.add(HKPhoneCpuScanBean("正在进行手机内存检测", false))
        cpus.add(HKPhoneCpuScanBean("The program began to work", false))
        cpus.add(HKPhoneCpuScanBean("phone menory performance test", false))
        cpus.add(HKPhoneCpuScanBean("Memory framents are finishing", false))
        cpus.add(HKPhoneCpuScanBean("Adjusting performance", false))
        cpus.add(HKPhoneCpuScanBean("Re acquisition memory data", false))
        cpus.add(HKPhoneCpuScanBean("正在初始化显示芯片散热程序", false))
        cpus.add(HKPhoneCpuScanBean("正在进行显示芯片检测", false))
        cpus.add(HKPhoneCpuScanBean("Display chip proofreading", false))
        cpus.add(HKPhoneCpuScanBean("Display chip performance test", false))
        cpus.add(HKPhoneCpuScanBean("Test are intelligent", false))
        cpus.add(HKPhoneCpuScanBean("The intelligent control", false))
        cpus.add(HKPhoneCpuScanBean("Re read the display chip data", false))
        findViewById<RecyclerView>(R.id.ry_phone_cpu).adapter = mPhohoCpuAdapter
        mPhohoCpuAdapter.setNewInstance(cpus)
        // 14000 ms with a 1000 ms interval gives about one tick for each of the 14 rows.
        startTimer(14000,2)
    }
    private fun startTimer(time: Long,type:Int) {
        // Each call replaces cdTimer, which is safe here only because the stages start one after
        // another from onFinish.
        cdTimer = object :
            CountDownTimer(time, 1000) {
            // Starts at 30 so the first increment after the "30%" set at index 6 shows 40%.
            var progress=30
            override fun onTick(millisUntilFinished: Long) {
                if(type==2){
                    // The remaining whole seconds map to a row, e.g. 9,400 ms left gives 9 and
                    // index 5; under 1000 ms left gives index 14, which the next check skips.
                    val index=14-(millisUntilFinished/1000).toInt()
                    if(index<14){
                        cpus[index].isComplete=true;
                        mPhohoCpuAdapter.notifyItemChanged(index)
                        findViewById<RecyclerView>(R.id.ry_phone_cpu).smoothScrollToPosition(index)
                        if(index==3){
                            findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "25%"
                        }else if(index==6){
                            findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "30%"
                        }else  if(index>6){
                            progress=progress+10
                            findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "${progress}%"
                        }
                    }
                }
            }

            override fun onFinish() {
                // Stops the chain from opening another screen once the activity is already
                // closing.
                if (isFinishing) {
                    return
                }
                if(type==3){
                    scanProcess()
                }else{
                    // This timestamp is what both initView and the fragment compare against for
                    // the 30-minute window.
                    HKMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
                    // Result code 301 is the value HKPhoneCoolingFragment checks for request 300
                    // before restyling itself.
                    setResult(301, Intent())
                    startActivity(
                        Intent(
                            this@HKPhoneCoolingActivity,
                            HKPhoneColingFinshActivity::class.java
                        ).putExtra("type", 1)
                    )
                    finish()
                }
            }
        }
        cdTimer?.start()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_phone_cooling
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling prevents a pending tick or onFinish from touching views after destruction.
        cdTimer?.cancel()
    }

    /**
     * The empty body swallows the back press, so the sequence cannot be abandoned midway.
     */
    override fun onBackPressed() {
    }

}
