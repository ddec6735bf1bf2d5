/*
 * Runs a TV search screen where an on-screen key pad builds a query, each change of the query fans
 * out to the video apps enabled in the launcher config, and their answers come back on the
 * LiveEventBus key "aggregated_search_result" to fill a four-column grid. Before a query exists,
 * two one-column rank lists show entries read from SPUtils on a worker thread and handed to the UI
 * through publishRank. searchRequests ties answers to the query: searchMovie calls begin, each
 * provider calls newResult, and the observer asks receive whether to drop, replace or merge.
 * Tapping any card runs installOrLaunch, which opens, uninstalls or downloads the target app.
 * Glide loading pauses while grids scroll and for two seconds after a query starts.
 */
package com.obsaria.gklauncher.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.KeyEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.obsaria.gklauncher.R
import com.obsaria.gklauncher.adapter.SearchRankResultAdapter
import com.obsaria.gklauncher.adapter.SearchResultAdapter
import com.obsaria.gklauncher.base.BaseActivity
import com.obsaria.gklauncher.base.BaseApplication
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog
import com.obsaria.gklauncher.download.HttpHelper
import com.obsaria.gklauncher.entity.MovieItem
import com.obsaria.gklauncher.entity.VideoSearch
import com.obsaria.gklauncher.movie.model.BizResp
import com.obsaria.gklauncher.movie.model.MddDataModel
import com.obsaria.gklauncher.movie.model.SearchAppModel
import com.obsaria.gklauncher.movie.model.SearchResultData
import com.obsaria.gklauncher.movie.model.TengXunMovieSearchModel
import com.obsaria.gklauncher.movie.youku.DefaultOttOpenapiClient
import com.obsaria.gklauncher.movie.youku.request.CommonOttOpenapiResquest
import com.obsaria.gklauncher.utils.AppChannelUtil
import com.obsaria.gklauncher.utils.AppUtils
import com.obsaria.gklauncher.utils.FileUtils
import com.obsaria.gklauncher.utils.MD5Util
import com.obsaria.gklauncher.utils.OpenApkUtils
import com.obsaria.gklauncher.utils.ThreadManager
import com.obsaria.gklauncher.utils.ToastUtil
import com.obsaria.gklauncher.utils.Utils
import com.obsaria.gklauncher.view.CustomVerticalGridView
import com.obsaria.gklauncher.view.SearchNumView

import org.json.JSONObject

import java.io.File
import java.util.Collections

class SearchContentActivity : BaseActivity() {
    /**
     * Shared by installOrLaunch and its download callbacks. A new dialog is made only when none
     * exists or the old one is no longer showing, so a second tap during a download reuses the
     * open dialog.
     */
    private var downLoadingAppDialog: DownLoadingAppDialog? = null
    private lateinit var back_view: LinearLayout
    /**
     * True while the input panel is collapsed after a result card took focus. The collapse
     * animation sets it, and the back key or showKeyNumView clears it, so the collapse runs once
     * per cycle.
     */
    private var isHide = false
    private lateinit var clearView: LinearLayout
    private lateinit var contentTextview: TextView
    private lateinit var input_parent_view: View
    private lateinit var empty_view: LinearLayout
    private lateinit var search_result_grid_view: CustomVerticalGridView
    private lateinit var searchNumView: SearchNumView
    private lateinit var key_word_textview: TextView
    private lateinit var movie_parent_view: View
    private lateinit var rank_parent_view: View
    private lateinit var popular_channel_view: View
    private lateinit var popular_content_view: View
    private lateinit var popular_channel_gridView: VerticalGridView
    private lateinit var popular_content_gridView: VerticalGridView
    private lateinit var searchResultAdapter: SearchResultAdapter
    private lateinit var searchResultAdapterPopularContent: SearchRankResultAdapter
    private lateinit var searchResultAdapterPopularChannel: SearchRankResultAdapter
    /**
     * Holds which query is current. This class only calls begin, newResult and receive on it, and
     * acts on the Delivery value receive returns.
     */
    private val searchRequests = SearchPageRequests()
    /**
     * Undoes the pauseAllRequests made in searchMovie. It is posted with a 2000 ms delay on
     * movie_parent_view, and the isFinishing/isDestroyed check keeps it from calling Glide once
     * the activity is going away.
     */
    private val resumeImages = Runnable {
        if (!isFinishing && !isDestroyed) {
            Glide.with(this).resumeRequests()
        }
    }
    /**
     * Views and adapters must exist before the observers in initLiveEventBus touch them, and the
     * observers are registered before initData starts the worker that posts the rank lists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_content)
        initView()
        initLiveEventBus()
        initData()
    }

    /**
     * Clears the flag that onPause sets; searchYouKuData and searchTengXunData drop responses
     * while it is true.
     */
    override fun onResume() {
        super.onResume()
        isStop = false
    }

    /**
     * Both rank loaders read preferences and parse JSON, so they run on a ThreadManager worker,
     * one after the other, and reach the UI only through publishRank.
     */
    private fun initData() {
        ThreadManager.getInstance().execute {
            popularChannelData()
            popularContentData()
        }

    }

    /**
     * Calls begin(null) so no query is current, cancels any pending resumeImages and resumes Glide
     * at once, since no delayed resume is left to do it.
     */
    private fun clearSearchRequests() {
        searchRequests.begin(null)
        movie_parent_view.removeCallbacks(resumeImages)
        Glide.with(this).resumeRequests()
    }

    /**
     * Scratch set for the merge branch of the result observer. It is cleared before each merge and
     * holds the cover_id values already kept, so only the first card per cover_id survives.
     */
    private val uniqueIds: LinkedHashSet<String> = LinkedHashSet<String>()
    private fun initView() {
        rank_parent_view = findViewById<View>(R.id.rank_parent_view)
        input_parent_view = findViewById<View>(R.id.input_parent_view)
        movie_parent_view = findViewById<View>(R.id.movie_parent_view)
        key_word_textview = findViewById<TextView>(R.id.key_word_textview)

        popular_channel_view = findViewById<View>(R.id.popular_channel_view)
        popular_content_view = findViewById<View>(R.id.popular_content_view)
        popular_content_gridView = findViewById<VerticalGridView>(R.id.popular_content_gridView)
        popular_channel_gridView = findViewById<VerticalGridView>(R.id.popular_channel_gridView)

        empty_view = findViewById<LinearLayout>(R.id.empty_view)
        search_result_grid_view = findViewById<CustomVerticalGridView>(R.id.search_result_grid_view)
        back_view = findViewById<LinearLayout>(R.id.back_view)
        clearView = findViewById<LinearLayout>(R.id.clear_view)
        contentTextview = findViewById<TextView>(R.id.content_textview)

        searchNumView = findViewById<SearchNumView>(R.id.search_num_view)
        // Each key press either replaces the hint text or appends to the typed text, then searches
        // the whole new string. Example: hint shown, press "a" gives "a" and searchMovie("a");
        // pressing "b" next gives "ab" and searchMovie("ab").
        searchNumView.setTextListener { value ->
            val string = contentTextview.text.toString()
            if (string.contains(getString(R.string.input_first_letter_or_full_spelling))) {
                contentTextview.text = value
            } else {
                contentTextview.text = string + "" + value
            }
            searchMovie(contentTextview.text.toString())
        }
        // Returns to the rank lists and restores the hint. clearSearchRequests runs first so the
        // current query is dropped before the views change.
        clearView.setOnClickListener {
            clearSearchRequests()
            empty_view.visibility = View.GONE
            movie_parent_view.visibility = View.GONE
            rank_parent_view.visibility = View.VISIBLE
            contentTextview.text = getString(R.string.input_first_letter_or_full_spelling)
        }
        // Deletes one character per press. Example: "ab" becomes "a" and searches "a"; "a" becomes
        // empty, which restores the hint and the rank lists instead of searching an empty key.
        // With only the hint shown, it just swaps the result area for the rank lists.
        back_view.setOnClickListener {
            try {
                var string = contentTextview.text.toString()
                if (string == getString(R.string.input_first_letter_or_full_spelling)) {
                    movie_parent_view.visibility = View.GONE
                    rank_parent_view.visibility = View.VISIBLE
                    return@setOnClickListener
                }
                string = string.substring(0, string.length - 1)
                if (string.isEmpty()) {
                    clearSearchRequests()
                    string = getString(R.string.input_first_letter_or_full_spelling)
                    empty_view.visibility = View.GONE
                    movie_parent_view.visibility = View.GONE
                    rank_parent_view.visibility = View.VISIBLE
                } else {
                    searchMovie(string)
                }
                contentTextview.text = string
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The result grid shows four columns with 20 dp between them; both rank grids below are
        // single-column.
        searchResultAdapter = SearchResultAdapter()
        search_result_grid_view.setNumColumns(4)
        search_result_grid_view.setHorizontalSpacing(ConvertUtils.dp2px(20f))
        search_result_grid_view.adapter = searchResultAdapter

        searchResultAdapterPopularContent = SearchRankResultAdapter()
        searchResultAdapterPopularChannel = SearchRankResultAdapter()
        popular_channel_gridView.setNumColumns(1)
        popular_channel_gridView.adapter = searchResultAdapterPopularChannel
        popular_content_gridView.setNumColumns(1)
        popular_content_gridView.adapter = searchResultAdapterPopularContent
        click()
        // All three grids pause Glide while dragging or flinging and resume on idle. They share
        // one Glide manager for this activity, so scrolling any grid pauses image loads in the
        // other two as well.
        search_result_grid_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@SearchContentActivity).resumeRequests()
                } else {
                    Glide.with(this@SearchContentActivity).pauseRequests()
                }
            }
        })

        popular_channel_gridView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@SearchContentActivity).resumeRequests()
                } else {
                    Glide.with(this@SearchContentActivity).pauseRequests()
                }
            }
        })
        popular_content_gridView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@SearchContentActivity).resumeRequests()
                } else {
                    Glide.with(this@SearchContentActivity).pauseRequests()
                }
            }
        })
        // Clears the Glide request of a recycled row so a reused cover_imageview does not show or
        // later receive the previous item's image. Rows without that view are skipped by the null
        // check.
        search_result_grid_view.setRecyclerListener { holder ->
            val imageView = holder.itemView.findViewById<ImageView?>(R.id.cover_imageview)
            if (imageView != null) {
                Glide.with(this@SearchContentActivity).clear(imageView)
            }
        }
        popular_channel_gridView.setRecyclerListener { holder ->
            val imageView = holder.itemView.findViewById<ImageView?>(R.id.cover_imageview)
            if (imageView != null) {
                Glide.with(this@SearchContentActivity).clear(imageView)
            }
        }
        popular_content_gridView.setRecyclerListener { holder ->
            val imageView = holder.itemView.findViewById<ImageView?>(R.id.cover_imageview)
            if (imageView != null) {
                Glide.with(this@SearchContentActivity).clear(imageView)
            }
        }
    }

    /**
     * Grows the input panel from 0 to input_parent_width over 1000 ms. If the panel is already at
     * full width it returns, so a repeated back press does not restart the animation from zero.
     */
    private fun showKeyNumView() {
        val lp = input_parent_view.layoutParams as LinearLayout.LayoutParams
        val maxWidth  = resources.getDimension(R.dimen.input_parent_width).toInt()
        if (lp.width >= maxWidth) {
            return
        }
        isHide = false
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000)
        animator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Float
            // OvershootInterpolator drives the value above 1 near the end; those frames are
            // skipped so the width never exceeds the dimension. Example: with a 600 px dimension,
            // a value of 0.5 sets 300 px, 1.1 is skipped, and the final frame sets 600 px.
            if (!(Math.abs(animatedValue) > 1f) && !(animatedValue < 0f)) {
                lp.width = (animatedValue * (resources.getDimension(R.dimen.input_parent_width))).toInt()
                input_parent_view.layoutParams = lp
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })
        animator.interpolator = OvershootInterpolator()
        animator.start()
    }

    /**
     * The two rank adapters and the result adapter all send the tapped SearchAppModel to
     * installOrLaunch.
     */
    private fun click() {
        searchResultAdapterPopularContent.setClickListener { position ->
            installOrLaunch(position)
        }
        searchResultAdapterPopularChannel.setClickListener { position ->
            installOrLaunch(position)
        }
        searchResultAdapter.setClickListener(object : SearchResultAdapter.ClickListener {
            override fun click(position: SearchAppModel) {
                installOrLaunch(position)
            }

            // The first time a result card gains focus, the input panel shrinks from full width to
            // 0 over 1000 ms. isHide blocks a second collapse until the back key reopens the
            // panel.
            override fun isFocus(isFocusable: Boolean) {
                if (isFocusable) {
                    if (!isHide) {
                        isHide = true
                        LogUtils.a("tag=====111111")
                        val lp = input_parent_view.layoutParams as LinearLayout.LayoutParams
                        val animator = ValueAnimator.ofFloat(1f, 0f).setDuration(1000)
                        animator.addUpdateListener { animation ->
                            val animatedValue = animation.animatedValue as Float
                            // On the way down the overshoot pushes the value below 0, and those
                            // frames are skipped; the last frame still yields exactly 0, so the
                            // panel ends fully collapsed.
                            if (!(Math.abs(animatedValue) > 1f) && !(animatedValue < 0f)) {
                                LogUtils.a("animatedValue====$animatedValue")
                                lp.width =
                                    (animatedValue * (resources.getDimension(R.dimen.input_parent_width))).toInt()
                                input_parent_view.layoutParams = lp
                            }
                        }
                        animator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                            }
                        })
                        animator.interpolator = OvershootInterpolator()
                        animator.start()
                    }
                }
            }

            override fun leftClick() {

            }
        })
    }

    /**
     * A back press while the panel is collapsed is consumed: focus moves to back_view and the
     * panel grows again. Any other key, or back with the panel open, goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (isHide) {
                isHide = false
                LogUtils.i("isHide===" + false)
                back_view.requestFocus()
                showKeyNumView()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    /**
     * Copies the list on the calling worker thread, then posts the copy from the UI thread. The
     * post is skipped once the activity is finishing or destroyed.
     */
    private fun publishRank(event: String, apps: MutableList<SearchAppModel>) {
        val snapshot = ArrayList(apps)
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                LiveEventBus.get<Any>(event).post(snapshot)
            }
        }
    }

    /**
     * The payload is cast to the list type that publishRank posts. Observing with this activity as
     * owner ties each observer to its lifecycle.
     */
    private fun initLiveEventBus() {
        LiveEventBus.get<Any>("popular_channel_data").observe(this) { apps ->
            searchResultAdapterPopularChannel.setNewInstance(apps as MutableList<SearchAppModel>)
        }
        LiveEventBus.get<Any>("popular_content_data").observe(this) { apps ->
            searchResultAdapterPopularContent.setNewInstance(apps as MutableList<SearchAppModel>)
        }
        // Every provider posts its SearchResultData here. IGNORE drops it, REPLACE swaps the grid
        // contents and sets the title, and any other value merges the new cards into those already
        // shown.
        LiveEventBus.get<Any>("aggregated_search_result").observe(this) { obj ->
            val data = obj as SearchResultData
            val delivery = searchRequests.receive(data)
            if (delivery == SearchPageRequests.Delivery.IGNORE) return@observe
            if (isFinishing || isDestroyed) return@observe
            // Restarts the 2000 ms timer on every accepted result, so images resume two seconds
            // after the latest arrival.
            movie_parent_view.removeCallbacks(resumeImages)
            movie_parent_view.postDelayed(resumeImages, 2000L)
            movie_parent_view.visibility = View.VISIBLE
            rank_parent_view.visibility = View.GONE
            val keyword = data.keyWord
            val title = getString(R.string.all) + keyword + getString(R.string.search_result)
            if (delivery == SearchPageRequests.Delivery.REPLACE) {
                key_word_textview.text = title
                searchResultAdapter.setNewInstance(data.searchAppModelList)
                search_result_grid_view.visibility = View.VISIBLE
            } else {
                // The merge adds the new cards to the adapter's own list, shuffles it, and keeps
                // the first card for each cover_id. Example: shown A(x), B(y), new C(x); after a
                // shuffle to C, A, B the grid shows C and B, so which duplicate survives depends
                // on the shuffle.
                uniqueIds.clear()
                search_result_grid_view.visibility = View.VISIBLE
                val allList = searchResultAdapter.data
                allList.addAll(data.searchAppModelList)
                Collections.shuffle(allList)
                val uniqueList = ArrayList<SearchAppModel>()
                for (appModel in allList) {
                    // True when this cover_id has not been kept yet, which is the case that keeps
                    // the card.
                    val isDuplicate = !uniqueIds.contains(appModel.cover_id)
                    if (isDuplicate) {
                        uniqueIds.add(appModel.cover_id!!)
                        uniqueList.add(appModel)
                    }
                }
                // A fresh copy becomes the adapter data, replacing the list that addAll and
                // shuffle just changed.
                searchResultAdapter.setNewInstance(ArrayList(uniqueList))
            }
            // Whichever branch ran, an empty grid is swapped for empty_view.
            if (searchResultAdapter.data == null || searchResultAdapter.data.isEmpty()) {
                search_result_grid_view.visibility = View.GONE
                empty_view.visibility = View.VISIBLE
            } else {
                empty_view.visibility = View.GONE
            }
        }
    }

    /**
     * Drops the current query and the delayed Glide resume before the base class tears the
     * activity down.
     */
    override fun onDestroy() {
        searchRequests.begin(null)
        movie_parent_view.removeCallbacks(resumeImages)
        super.onDestroy()
    }

    /**
     * begin runs before any provider calls newResult, so every result built below carries this
     * query. The grid stays hidden until a result arrives, and Glide is paused for two seconds.
     * Each configured app is matched by package name to one provider; apps that match none are
     * skipped, and with search switched off nothing is requested.
     */
    private fun searchMovie(searchKey: String) {
        try {
            searchRequests.begin(searchKey)
            movie_parent_view.visibility = View.GONE
            movie_parent_view.removeCallbacks(resumeImages)
            Glide.with(this).pauseAllRequests()
            movie_parent_view.postDelayed(resumeImages, 2000L)
            val videoSearch: VideoSearch? = BaseApplication.launchConfigBean.launcherConfig.videoSearch
            if (videoSearch != null) {
                if (videoSearch.searchSwitch) {
                    for (searchPageApi in videoSearch.videoApps) {
                        if (AppChannelUtil.tenXunPackageNameList.contains(searchPageApi.packageName)) {
                            searchTengXunData(searchKey, searchPageApi)
                        } else if (AppChannelUtil.YOU_KU_PACKAGE_NAME.contains(searchPageApi.packageName)) {
                            searchYouKuData(searchKey, searchPageApi)
                        } else if (AppChannelUtil.MDDTV_PACKAGE_NAME.contains(searchPageApi.packageName)) {
                            searchMddData(searchKey, searchPageApi)
                        }

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Builds a parameter map, signs it with sha256Hex using appSecret, and posts a JSON body
     * holding the same values plus the signature. Each returned episode becomes one card whose
     * cover_id and show_id are both its linkUrl, while app fields come from searchPageApi. Unlike
     * the other two providers this one does not check isStop.
     */
    fun searchMddData(keyWord: String, searchPageApi: MovieItem) {
        try {
            // Made before the request, so the result stays tied to the keyword passed in even if
            // the user types more while it is in flight.
            val searchResultData = searchRequests.newResult(keyWord)
            val appSecret = "YOUR_MDD_API_TICKET"
            val ottChannelId = "YOUR_OTT_CHANNEL_ID"
            val currentPage = 1
            val pageSize = 20
            val versionCode = 16168

            // The signature covers this map. The body repeats the same values, but the channel
            // goes under the key channelId rather than ottChannelId.
            val args = ArrayMap<String, Any>()
            args["ottChannelId"] = ottChannelId
            args["currentPage"] = currentPage
            args["pageSize"] = pageSize
            args["versionCode"] = versionCode
            args["keyWord"] = keyWord

            val signature = MD5Util.sha256Hex(args,appSecret)

            LogUtils.i("s111111 : "+signature)
            val jsonObject = JSONObject()
            val data = JSONObject()
            data.put("channelId",ottChannelId)
            data.put("keyword",keyWord)
            data.put("versionCode",versionCode)
            data.put("currentPage",currentPage)
            data.put("pageSize",pageSize)
            jsonObject.put("data",data)
            jsonObject.put("signature",signature)
            HttpHelper.loadOttMovieData("http://apk.itv.video/ott/apk/channel/episode/search",jsonObject, object : HttpHelper.HttpCallback{
                override fun onStart() {
                }

                // A missing or empty data array still posts a result with an empty list. A parse
                // failure is caught and nothing is posted for this query.
                override fun onSuccess(response: String) {
                    try {
                        val model = GsonUtils.fromJson(response, MddDataModel::class.java)
                        val list = ArrayList<SearchAppModel>()
                        val episodes = model.data
                        if (episodes != null && !episodes.isEmpty()) {
                            for (bean in episodes) {
                                val appModel = SearchAppModel()
                                appModel.name = bean.episodeCn
                                appModel.content = bean.description
                                appModel.image_url = bean.picV
                                appModel.cover_id = bean.linkUrl
                                appModel.show_id = (bean.linkUrl)
                                appModel.packageName = (searchPageApi.packageName)
                                appModel.appName = (searchPageApi.title)
                                appModel.apkUrl = (searchPageApi.apkUrl)
                                appModel.channelID = (searchPageApi.channelID)
                                appModel.iconUrl = (searchPageApi.iconUrl)
                                list.add(appModel)
                            }
                        }
                        searchResultData.searchAppModelList = list
                        LiveEventBus.get<Any>("aggregated_search_result").post(searchResultData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onProgressUpdate(total: Long, downloaded: Long) {
                }

                // Errors are ignored, so a failed request adds nothing to the grid.
                override fun onError(error: String) {
                }

            } )


        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * newResult runs on the caller's thread; the client call and parsing run on a ThreadManager
     * worker. The request carries the Android ID, the Wi-Fi IP, the keyword, spell=false, a limit
     * of 15 and a fixed traceId. Both gateway and business success are needed before a result is
     * posted; other outcomes are only printed.
     */
    fun searchYouKuData(keyword: String?, searchPageApi: MovieItem) {
        val searchResultData = searchRequests.newResult(keyword)
        ThreadManager.getInstance().execute {
            val client = DefaultOttOpenapiClient(SearchContentActivity.serverUrl, SearchContentActivity.appKey, "YOUR_YOUKU_APP_SECRET", SearchContentActivity.signType)
            val bizParams = HashMap<String, Any?>()
            bizParams["systemInfo"] = DeviceUtils.getAndroidID()
            bizParams["clientIp"] = NetworkUtils.getIpAddressByWifi()
            bizParams["keyword"] = keyword
            bizParams["spell"] = false
            bizParams["limit"] = 15
            bizParams["traceId"] = "2146a06e17219983615776207ee7f0"

            val bizParam = JSON.toJSONString(bizParams)
            val openapiRequest = CommonOttOpenapiResquest()
            openapiRequest.setApiMethodName(SearchContentActivity.methodName)
            openapiRequest.setBizParam(bizParam)

            try {
                val response = client.execute(openapiRequest)
                // A response that comes back while the activity is paused is dropped and never
                // posted.
                if (isStop) {
                    return@execute
                }
                if (response.isGateWaySuccess()) {
                    if (response.isBizSuccess()) {
                        println("优酷请求成功 :" + response.getBizResp())
                        val list: MutableList<SearchAppModel> = java.util.ArrayList<SearchAppModel>()
                        val youKuModel = GsonUtils.fromJson<BizResp>(response.getBizResp().toString(), BizResp::class.java)
                        if (youKuModel != null) {
                            val model = youKuModel.model
                            if (model != null) {
                                val data = model.data
                                if (data != null && data.size > 0) {
                                    for (bean in data) {
                                        // These positional componentN accessors follow the
                                        // declaration order of the bean's properties, so
                                        // reordering that class changes which values land in each
                                        // variable.
                                        val desc = bean.component3()
                                        val showId = bean.component6()
                                        val imgUrl = bean.component14()
                                        val titleSpell = bean.component21()
                                        val tagFirstCategoryName = bean.component23()
                                        val showName = bean.component25()
                                        val appModel = SearchAppModel()
                                        appModel.name = showName
                                        // A non-empty first-level category name is shown as the
                                        // card text, otherwise the description.
                                        if (!TextUtils.isEmpty(tagFirstCategoryName)) {
                                            appModel.content = tagFirstCategoryName
                                        } else {
                                            appModel.content = desc
                                        }
                                        appModel.image_url = imgUrl
                                        appModel.cover_id = showId
                                        appModel.show_id = (titleSpell)
                                        appModel.packageName = (searchPageApi.packageName)
                                        appModel.appName = (searchPageApi.title)
                                        appModel.apkUrl = (searchPageApi.apkUrl)
                                        appModel.channelID = (searchPageApi.channelID)
                                        appModel.version = (searchPageApi.version)
                                        appModel.iconUrl = (searchPageApi.iconUrl)
                                        list.add(appModel)
                                    }
                                }
                            }
                        }
                        // Posted even when the list is empty, so a successful search with no hits
                        // still reaches the observer.
                        searchResultData.searchAppModelList = list
                        LogUtils.i("json==" + GsonUtils.toJson(searchResultData))
                        LiveEventBus.get<Any>("aggregated_search_result").post(searchResultData)
                    } else {
                        println("业务返回失败"
                                + " subCode:" + response.getSubCode()
                                + " response :" + response.getSubMsg())
                    }
                } else {
                    println("请求网关返回失败 :" + GsonUtils.toJson(response))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * True from onPause until onResume; searchYouKuData and searchTengXunData drop responses while
     * it is set.
     */
    private var isStop = false
    public override fun onPause() {
        super.onPause()
        isStop = true
    }

    /**
     * Builds the channel rank list from cached JSON in preferences, using key tengXunMovieJson or
     * youKuMovieRankJson depending on each configured app's package. Lists are concatenated,
     * shuffled and published once. With search off, no apps, or a parse exception, nothing is
     * published.
     */
    private fun popularChannelData() {
        try {
            val videoSearch: VideoSearch? =
                BaseApplication.launchConfigBean.launcherConfig.videoSearch
            if (videoSearch != null) {
                if (videoSearch.searchSwitch) {
                    val allRankAppMovie = ArrayList<SearchAppModel>()
                    val appMovieList: List<MovieItem>? = videoSearch.videoApps
                    if (appMovieList == null || appMovieList.isEmpty()) return
                    for (searchPageApi in appMovieList) {
                        // component5 is the fifth declared property of MovieItem, used here as the
                        // package name to match against the provider lists.
                        val packageName = searchPageApi.component5()
                        if (AppChannelUtil.tenXunPackageNameList.contains(packageName)) {
                            val resultString = SPUtils.getInstance().getString("tengXunMovieJson", "")
                            if (!TextUtils.isEmpty(resultString)) {
                                val list = GsonUtils.fromJson<List<SearchAppModel>>(resultString, object : TypeToken<List<SearchAppModel>?>() {}.type)
                                allRankAppMovie.addAll(list)
                            }
                        } else if (AppChannelUtil.YOU_KU_PACKAGE_NAME.contains(packageName)) {
                            val resultStringYouKu = SPUtils.getInstance().getString("youKuMovieRankJson", "")
                            if (!TextUtils.isEmpty(resultStringYouKu)) {
                                val list: MutableList<SearchAppModel> = GsonUtils.fromJson(resultStringYouKu,
                                    object : TypeToken<MutableList<SearchAppModel?>?>() {}.type
                                )
                                allRankAppMovie.addAll(list)
                            }
                        }
                    }
                    Collections.shuffle(allRankAppMovie)
                    publishRank("popular_channel_data", allRankAppMovie)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as popularChannelData, but reads tengXunTVJson or youKuTVRankJson and publishes to
     * popular_content_data.
     */
    private fun popularContentData() {
        try {
            val videoSearch: VideoSearch? =
                BaseApplication.launchConfigBean.launcherConfig.videoSearch
            if (videoSearch != null) {
                if (videoSearch.searchSwitch) {
                    val allRankAppMovie = ArrayList<SearchAppModel>()
                    val appMovieList: List<MovieItem>? = videoSearch.videoApps
                    if (appMovieList == null || appMovieList.isEmpty()) return
                    for (searchPageApi in appMovieList) {
                        val packageName = searchPageApi.component5()
                        if (AppChannelUtil.tenXunPackageNameList.contains(packageName)) {
                            val resultString = SPUtils.getInstance().getString("tengXunTVJson", "")
                            if (!TextUtils.isEmpty(resultString)) {
                                val list = GsonUtils.fromJson<List<SearchAppModel>>(resultString, object : TypeToken<List<SearchAppModel>?>() {}.type)
                                allRankAppMovie.addAll(list)
                            }
                        } else if (AppChannelUtil.YOU_KU_PACKAGE_NAME.contains(packageName)) {
                            val resultStringYouKu = SPUtils.getInstance().getString("youKuTVRankJson", "")
                            if (!TextUtils.isEmpty(resultStringYouKu)) {
                                val list: MutableList<SearchAppModel> = GsonUtils.fromJson(resultStringYouKu,
                                    object : TypeToken<MutableList<SearchAppModel?>?>() {}.type
                                )
                                allRankAppMovie.addAll(list)
                            }
                        }
                        // The shuffle and publish sit inside the loop, so this posts once per
                        // configured app, each time with everything gathered so far. The last post
                        // holds the full list.
                        Collections.shuffle(allRankAppMovie)
                        publishRank("popular_content_data", allRankAppMovie)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks one entry of apkUrl at the index Utils.getNum returns, or an empty path if there are
     * none. An installed app whose channel is not in channelID gets its cached APK deleted and an
     * uninstall request, then returns. An installed app at or above the configured version, or
     * with no version set, is opened. Otherwise the APK is installed from cache or downloaded.
     */
    fun installOrLaunch(appMenuBean: SearchAppModel) {
        try {
            val filePath = if (!appMenuBean.apkUrl.isEmpty()) appMenuBean.apkUrl.get(Utils.getNum(appMenuBean.apkUrl.size)) else ""
            val isExist = AppUtils.isPackageInstalled(appMenuBean.packageName)
            if (isExist) {
                val channelId = AppChannelUtil.getChannel(BaseApplication.appContext, appMenuBean.packageName)
                // An empty or null channelID list skips the channel check, so any installed build
                // is accepted.
                if (appMenuBean.channelID != null && !appMenuBean.channelID.isEmpty() && !appMenuBean.channelID.contains(channelId)) {
                    if (!TextUtils.isEmpty(filePath)) {
                        val apkFileDir = FileUtils.apkDir
                        val apkFile = File(apkFileDir)
                        apkFile.mkdir()
                        var targetFileName: String? = filePath.substring(filePath.lastIndexOf("/") + 1)
                        if (!targetFileName!!.contains(".apk")) {
                            targetFileName = "$targetFileName.apk"
                        }
                        if (targetFileName.length >= 250) {
                            val md5Name = EncryptUtils.encryptMD5ToString(targetFileName)
                            targetFileName = "$md5Name.apk"
                        }
                        val targetFile = File(apkFileDir + targetFileName)
                        //删除下载的文件
                        if (targetFile.exists()) {
                            targetFile.delete()
                        }
                        com.blankj.utilcode.util.AppUtils.uninstallApp(appMenuBean.packageName)
                    }
                    return
                }
                val apkVersion = AppUtils.getAppVersionCode(this, appMenuBean.packageName)
                if (!TextUtils.isEmpty(appMenuBean.version)) {
                    val version = appMenuBean.version
                    // A non-numeric version throws here; the outer catch ends the method without
                    // opening or downloading.
                    val tempVersion = version.toInt()
                    LogUtils.i("apkVersion=====" + apkVersion + "=====version===" + tempVersion)
                    // Example: configured version 12 and installed 12 opens the app; configured 13
                    // and installed 12 falls through to the download below.
                    if (tempVersion <= apkVersion) {
                        ToastUtil.showCleanToast(BaseApplication.appContext)
                        OpenApkUtils.openMovieApk(appMenuBean)
                        return
                    }
                } else {
                    ToastUtil.showCleanToast(BaseApplication.appContext)
                    OpenApkUtils.openMovieApk(appMenuBean)
                    return
                }
            }
            // Reached when the app is missing or older than the configured version; both cases
            // need a network and a download link.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong(getString(R.string.network_not_connected_check))
                return
            }
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.showLong(getString(R.string.not_find_link))
                return
            }
            val apkFileDir = FileUtils.apkDir
            val apkFile = File(apkFileDir)
            apkFile.mkdir()
            // The file name is the last path segment, with ".apk" added if absent. Example: a URL
            // ending in "/app-release" gives "app-release.apk". Names of 250 characters or more
            // are replaced by their MD5 hex plus ".apk" to stay inside common file-name length
            // limits.
            var targetFileName: String = filePath.substring(filePath.lastIndexOf("/") + 1)
            if (!targetFileName.contains(".apk")) {
                targetFileName = "$targetFileName.apk"
            }
            if (targetFileName.length >= 250) {
                val md5Name = EncryptUtils.encryptMD5ToString(targetFileName)
                targetFileName = "$md5Name.apk"
            }
            val targetFile = File(apkFileDir + targetFileName)
            // A file already at the target path is installed directly and no download starts.
            if (targetFile.exists()) {
                AppUtils.installApk(BaseApplication.appContext, targetFile)
                return
            }
            if (downLoadingAppDialog == null || !downLoadingAppDialog!!.isShow) {
                downLoadingAppDialog = DownLoadingAppDialog(this, appMenuBean.iconUrl)
                downLoadingAppDialog!!.show()
            }
            // While no download is running, the temp path is the target path with ".apk" replaced
            // by ".temp", for example x.apk becomes x.temp; otherwise it is an empty string.
            val filePathTemp: String? = if (!HttpHelper.isDownloading) {
                targetFile.absolutePath.replace(".apk", ".temp")
            } else ""
            // Removes a leftover temp file so the download starts from an empty file.
            com.blankj.utilcode.util.FileUtils.delete(filePathTemp)
            val finalTargetFile = targetFile
            HttpHelper.downloadFile(filePath,
                filePathTemp, object : HttpHelper.HttpCallback {
                    override fun onStart() {
                    }

                    override fun onSuccess(response: String?) {
                        // Posting to contentTextview runs this on the UI thread. The temp file is
                        // renamed to the final name, its path is stored on
                        // MainActivity.currentInstallPath, the dialog closes and the install
                        // starts.
                        contentTextview.post {
                            val newFile = FileUtils.renameFile(filePathTemp, finalTargetFile.absolutePath)
                            MainActivity.currentInstallPath = newFile.absolutePath
                            downLoadingAppDialog!!.closeDialog()
                            AppUtils.installApk(BaseApplication.appContext, newFile)
                        }
                    }

                    override fun onProgressUpdate(total: Long, downloaded: Long) {
                        downLoadingAppDialog!!.setData(total, downloaded)
                    }

                    override fun onError(error: String?) {
                        contentTextview.post {
                            downLoadingAppDialog!!.closeDialog()
                        }
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The parameter named icon is the search keyword and is appended to the query string. A
     * response arriving while paused is dropped. Each list entry becomes a card whose cover_id is
     * the show id; show_id is not set here.
     */
    private fun searchTengXunData(icon: String, searchPageApi: MovieItem) {
        val searchResultData = searchRequests.newResult(icon)
        HttpHelper.loadHttpJson(
            "http://tv.aiseet.atianqi.com//i-tvbin/qtv_video/search/get_search_video?page_size=15&page_num=0&key="
                    + icon + "&search_type=1&tabid=0&pay_filter=0&format=json&Q-UA=PT%3DSNMAPP",
            object : HttpHelper.HttpCallback {
                override fun onStart() {
                }

                override fun onSuccess(response: String) {
                    try {
                        if (isStop) {
                            return
                        }
                        LogUtils.i("searchTengXunData response : $response")
                        val list = ArrayList<SearchAppModel>()
                        try {
                            // The parse is wrapped on its own so a failure still reaches the post
                            // below, with searchAppModelList left as newResult set it.
                            val dataBean =
                                GsonUtils.fromJson(response, TengXunMovieSearchModel::class.java)
                                    .data
                            val listSearchModel = dataBean.list
                            if (listSearchModel != null && listSearchModel.size > 0) {
                                for (dataDTO in listSearchModel) {
                                    val content = dataDTO.component1()
                                    val showId = dataDTO.component2()
                                    val imgUrl = dataDTO.component7()
                                    val showName = dataDTO.component14()
                                    val appModel = SearchAppModel()
                                    appModel.name = showName
                                    appModel.content = content
                                    appModel.image_url = imgUrl
                                    appModel.cover_id = showId
                                    appModel.packageName = (searchPageApi.packageName)
                                    appModel.appName = (searchPageApi.title)
                                    appModel.apkUrl = (searchPageApi.apkUrl)
                                    appModel.channelID = (searchPageApi.channelID)
                                    appModel.version = (searchPageApi.version)
                                    appModel.iconUrl = (searchPageApi.iconUrl)
                                    list.add(appModel)
                                }
                            }
                            searchResultData.searchAppModelList = list
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        LiveEventBus.get<Any>("aggregated_search_result").post(searchResultData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onProgressUpdate(total: Long, downloaded: Long) {
                }

                override fun onError(error: String) {
                }
            }
        )
    }

    /**
     * Settings for the client in searchYouKuData: gateway address, MD5 signing, application key
     * and the API method name.
     */
    companion object {
        private const val serverUrl = "https://ott-api.youku.com/gateway/request.do"
        private const val signType = "MD5"
        private const val appKey = "YOUR_YOUKU_APP_KEY"
        private const val methodName = "ott.media.video.search"
    }
}
