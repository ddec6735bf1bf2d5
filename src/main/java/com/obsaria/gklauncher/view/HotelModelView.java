/*
 * Builds the hotel-mode home panel: a rotating image banner, an introduction card and an info
 * card, all filled from the hotel section of BaseApplication.launchConfigBean. initData decides on
 * each call whether to bind everything at once or, on the first window with theme 2, to load the
 * two cards through ImageLoadUtils first and hold the banner back. Each card's ready or failed
 * callback counts toward the expected total. When that total is reached, the banner is built and
 * started, and its first images are preloaded after a short delay. Signature strings and last-URL
 * fields let repeated initData calls skip unchanged images, and getters expose the startup
 * timings.
 */
package com.obsaria.gklauncher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.HotelConfig;
import com.obsaria.gklauncher.entity.HotelMode;
import com.obsaria.gklauncher.entity.RotatingImage;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.ViewUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.Collections;
import java.util.List;

public class HotelModelView extends LinearLayout {
    /**
     * Milliseconds one banner page transition takes; each page then stays for the fixed 9000 ms
     * loop time set in initBanner.
     */
    private static final int HOTEL_BANNER_SCROLL_TIME_MS = 600;
    /**
     * Delay before the banner preload, counted from the moment all startup cards have reported, so
     * the preload requests start after the card loads have settled.
     */
    private static final long HOTEL_BANNER_PRELOAD_DELAY_MS = 300L;
    /**
     * Upper bound on how many banner images preloadHotelBannerImages fetches: a list of 6 preloads
     * the first 4, and a list of 2 preloads both.
     */
    private static final int HOTEL_BANNER_PRELOAD_COUNT = 4;
    /** Time (System.currentTimeMillis()) of the last key press in the menus shown over the home banner. */
    public static long lastKeyDownTime;
    private Context context;
    private View hotel_banner_view;

    private ImageView hotel_imageview;

    private LinearLayout hotel_banner_imageview;
    public  Banner hotel_banner;
    private ImageView hotel_Introduction_imageview;

    private LinearLayout hotel_introduction_parent_view;

    /**
     * Signature of the last image list given to the banner adapter, in the form sort|pic; per
     * image; initBanner compares against it to skip a rebuild.
     */
    private String lastBannerSignature = "";
    /**
     * Last intro and info card URLs bound; initData rebinds a card only when its URL differs from
     * the one stored here.
     */
    private String lastIntroImageUrl = "";
    private String lastInfoImageUrl = "";
    /**
     * True until the first initData call with startupFirstWindow set; while it is true, calls
     * without that flag return right after the hotel-mode checks.
     */
    private boolean startupFirstHotelWindowPending = true;
    /**
     * Set when the startup path holds the banner back; cleared when the banner is finally built,
     * so one deferral builds it at most once.
     */
    private boolean hotelBannerDeferred;
    /**
     * Startup bookkeeping, reset when a startup pass begins: the expected and bind counts rise
     * together for each card started, the ready count rises on each card callback, and both
     * uptimes are SystemClock.uptimeMillis values that stay 0 until they are reached.
     */
    private int hotelStartupExpectedCount = 0;
    private int hotelStartupBindCount = 0;
    private int hotelStartupReadyCount = 0;
    private boolean hotelStartupReadyLogged = false;
    private long hotelStartupBindCompleteUptime = 0L;
    private long hotelStartupMainReadyCompleteUptime = 0L;
    /**
     * URLs of the last banner preload; a later preload with the same first URLs is skipped.
     */
    private String lastBannerPreloadSignature = "";
    /**
     * Lazily built Glide options, one pair for cards and one pair for the banner; in each pair,
     * one variant is used when BaseApplication.isPicZip is set.
     */
    private RequestOptions hotelCardOptions;
    private RequestOptions hotelCardOptionsZip;
    private RequestOptions hotelBannerOptions;
    private RequestOptions hotelBannerOptionsZip;
    /**
     * Kept in a field so that scheduleBannerPreload and stop remove the same pending instance from
     * the view's message queue.
     */
    private final Runnable bannerPreloadRunnable = new Runnable() {
        @Override
        public void run() {
            preloadHotelBannerImages();
        }
    };

    public HotelModelView(Context context) {
        this(context,null);
    }

    public HotelModelView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Every constructor ends here: the layout is inflated into this view and its children are
     * looked up before any other method can touch them.
     */
    public HotelModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.view_hotel_model,this);

        initView();

    }
    /**
     * Makes D-pad up from any of the three focusable cards move to the view with the given id.
     */
    public  void  setFocusView(int id){
        hotel_banner_imageview.setNextFocusUpId(id);
        hotel_introduction_parent_view.setNextFocusUpId(id);
        hotel_banner_view.setNextFocusUpId(id);
    }

    /**
     * Requests focus in up to three tries: at once, after a post to the next message-loop turn,
     * and again 80 ms later. Each retry runs only while the card still lacks focus, which covers a
     * card that cannot take focus at the first request.
     */
    public  void  setFocus(){
        if (hotel_banner_imageview == null) {
            return;
        }
        final View target = hotel_banner_imageview;
        if (!target.requestFocus()) {
            post(() -> {
                if (!target.hasFocus() && !target.requestFocus()) {
                    target.postDelayed(() -> {
                        if (!target.hasFocus()) {
                            target.requestFocus();
                        }
                    }, 80L);
                }
            });
        }
    }

    private void initView() {
        hotel_banner_view = findViewById(R.id.hotel_banner_view);
        hotel_imageview = findViewById(R.id.hotel_imageview);
        hotel_banner_imageview = findViewById(R.id.hotel_banner_imageview);
        hotel_introduction_parent_view = findViewById(R.id.hotel_introduction_parent_view);
        hotel_banner = findViewById(R.id.hotel_banner);
        // The banner rounds its own corners with the sm_5 dimension, which is why the banner
        // request options apply no transform.
        hotel_banner.setBannerRound(getResources().getDimension(R.dimen.sm_5));
        hotel_Introduction_imageview = findViewById(R.id.hotel_Introduction_imageview);

        // Clicking the banner card opens the introduction popup; the cast requires this view to
        // have been created with an Activity context.
        hotel_banner_imageview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new HotelIntroductionPopupWindow((Activity) context);
            }
        });
        LinearLayout.LayoutParams layoutParams_hotel_banner_imageview = (LinearLayout.LayoutParams) hotel_banner_imageview.getLayoutParams();
        // All three cards use the same ViewUtils focus effect, with the card passed as both target
        // views.
        hotel_banner_imageview.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.viewChange6Hotel(v, v, hasFocus);
            }
        });

        LinearLayout.LayoutParams layoutParams_hotel_introduction_parent_view = (LinearLayout.LayoutParams) hotel_introduction_parent_view.getLayoutParams();
        hotel_introduction_parent_view.setOnFocusChangeListener((v,hasFocus)->{
            ViewUtils.viewChange6Hotel(v,v,hasFocus);
        });

        LinearLayout.LayoutParams layoutParams_hotel_banner_view = (LinearLayout.LayoutParams) hotel_banner_view.getLayoutParams();
        hotel_banner_view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.viewChange6Hotel(v, v,hasFocus);
            }
        });
    }



    public void initData() {
        initData(false);
    }

    public void initData(boolean startupFirstWindow) {
        try {
            // The appTheme preference wins, then setupMode, then 0; only the value 2 counts as the
            // new model that can defer the banner.
            int setupModeType = PreferencesUtil.getIntOrDefault("appTheme",PreferencesUtil.getIntOrDefault("setupMode",0));
            boolean newModel = setupModeType == 2;

            // Startup mode needs all three conditions: no startup pass has run yet, the theme is
            // 2, and the caller marks this as the first window.
            boolean startupMode = startupFirstHotelWindowPending && newModel && startupFirstWindow;
            HotelMode hotelModeBean = BaseApplication.launchConfigBean.getHotelMode();
            if(hotelModeBean!=null){
                if (hotelModeBean.isOpen() ) {
                    HotelConfig  hotelConfig = BaseApplication.launchConfigBean.getHotelMode().getHotelConfig();
                    // Until the first-window call arrives, ordinary refreshes do nothing, so the
                    // startup pass finds the cards still unbound and counts each card it starts.
                    if (startupFirstHotelWindowPending && !startupFirstWindow) {
                        return;
                    }
                    // Counters are reset before any card is bound, because bindHotelCard
                    // increments them and the ready callbacks compare against them.
                    if (startupMode) {
                        startupFirstHotelWindowPending = false;
                        hotelStartupExpectedCount = 0;
                        hotelStartupBindCount = 0;
                        hotelStartupReadyCount = 0;
                        hotelStartupReadyLogged = false;
                        hotelStartupBindCompleteUptime = 0L;
                        hotelStartupMainReadyCompleteUptime = 0L;
                        hotelBannerDeferred = true;
                    } else {
                        // A first-window call on another theme still ends the pending state, so
                        // later plain refreshes are no longer skipped.
                        if (startupFirstWindow) {
                            startupFirstHotelWindowPending = false;
                        }
                        hotelBannerDeferred = false;
                        initBanner();
                    }
                    RequestOptions cardOptions = getHotelCardOptions();
                    String introImg = hotelConfig.getBannerImg();
                    // TextUtils.equals treats two nulls as equal, so a card whose URL stays null
                    // is never rebound. The new URL is stored before binding, so a failed load is
                    // not retried by later calls that carry the same URL.
                    if (!TextUtils.equals(lastIntroImageUrl, introImg)) {
                        lastIntroImageUrl = introImg;
                        bindHotelCard(hotel_Introduction_imageview, introImg, "intro", cardOptions, startupMode);
                    }
                    String infoImg = hotelConfig.getInfoImg();
                    if (!TextUtils.equals(lastInfoImageUrl, infoImg)) {
                        lastInfoImageUrl = infoImg;
                        bindHotelCard(hotel_imageview, infoImg, "info", cardOptions, startupMode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty URLs leave the card unchanged and add nothing to the startup count. In startup
     * mode the card loads through ImageLoadUtils with a listener; otherwise Glide loads it
     * directly with the card options, sized to the view when its size is known.
     */
    private void bindHotelCard(ImageView imageView, String imageUrl, String slot, RequestOptions fallbackOptions, boolean startupMode) {
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (startupMode) {
            hotelStartupExpectedCount++;
            hotelStartupBindCount++;
            // Both counters rise together, so this holds after every startup bind, and the
            // recorded time ends up as that of the last card bound.
            if (hotelStartupExpectedCount > 0 && hotelStartupBindCount >= hotelStartupExpectedCount) {
                hotelStartupBindCompleteUptime = SystemClock.uptimeMillis();
            }
            // Success and failure both report to onHotelStartupCardReady, so a failed card still
            // lets the count reach the expected total and release the banner.
            ImageLoadUtils.INSTANCE().loadStartupRoundedCardImage(imageView, imageUrl, new ImageLoadUtils.OnImageLoadStateListener() {
                @Override
                public void onReady(Drawable drawable, DataSource dataSource) {
                    onHotelStartupCardReady(slot, imageView, imageUrl, dataSource);
                }

                @Override
                public void onFailed(GlideException glideException) {
                    onHotelStartupCardReady(slot, imageView, imageUrl, null);
                }
            });
            return;
        }
        Glide.with(BaseApplication.appContext)
                .load(imageUrl)
                .apply(withTargetSize(fallbackOptions, imageView))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Called once per startup card outcome. Example: with both cards bound, the expected count is
     * 2, and only the second callback builds, starts and preloads the banner; the logged flag
     * stops later callbacks from repeating this. The check on an expected count above 0 means the
     * banner is released here only when at least one startup card load was started.
     */
    private void onHotelStartupCardReady(String slot, ImageView imageView, String imageUrl, DataSource dataSource) {
        hotelStartupReadyCount++;
        if (!hotelStartupReadyLogged
                && hotelStartupExpectedCount > 0
                && hotelStartupReadyCount >= hotelStartupExpectedCount) {
            hotelStartupReadyLogged = true;
            hotelStartupMainReadyCompleteUptime = SystemClock.uptimeMillis();
            if (hotelBannerDeferred) {
                hotelBannerDeferred = false;
                initBanner();
                start();
                scheduleBannerPreload();
            }
        }
    }

    private void initBanner() {
        try {
            List<RotatingImage> rotatingImageList = BaseApplication.launchConfigBean.getHotelMode().getRotatingImage();
            if (rotatingImageList == null) {
                return;
            }
            // Collections.sort reorders the shared config list itself, so preloadHotelBannerImages
            // later reads the images in display order.
            Collections.sort(rotatingImageList, (imageA, imageB) ->
                    Integer.compare(imageA.getSort(), imageB.getSort()));
            // The signature joins sort and picture for each image; for example, images sorted 1
            // with pic a and 2 with pic b give 1|a;2|b;. A change in either field, or in the image
            // count, therefore rebuilds the adapter.
            StringBuilder signatureBuilder = new StringBuilder();
            for (RotatingImage rotatingImage : rotatingImageList) {
                signatureBuilder.append(rotatingImage.getSort())
                        .append('|')
                        .append(rotatingImage.getPic())
                        .append(';');
            }
            String signature = signatureBuilder.toString();
            // Matching images plus an existing adapter leave nothing to redo; a missing adapter
            // forces the first build even when the signature matches.
            if (TextUtils.equals(lastBannerSignature, signature) && hotel_banner.getAdapter() != null) {
                return;
            }
            lastBannerSignature = signature;
            hotel_banner.setLoopTime(9000L);
            hotel_banner.setScrollTime(HOTEL_BANNER_SCROLL_TIME_MS);
            hotel_banner.setAdapter(new BannerImageAdapter<RotatingImage>(rotatingImageList) {
                @Override
                public void onBindView(BannerImageHolder holder, RotatingImage data, int position, int size) {
                    // Each page loads at its holder view's size when that size is known, using the
                    // same banner options as the preload.
                    Glide.with(holder.imageView.getContext())
                            .load(data.getPic()) // 图片url
                            .apply(withTargetSize(getHotelBannerOptions(), holder.imageView))
                            .dontAnimate()
                            .into(holder.imageView);
                }
            }).setIndicator(new StrokeCircleIndicator(BaseApplication.appContext));
            hotel_banner.setIndicatorNormalColor(ContextCompat.getColor(BaseApplication.appContext, R.color.white));
            hotel_banner.setIndicatorSelectedColor(ContextCompat.getColor(BaseApplication.appContext, R.color.black));
            hotel_banner.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removing the pending preload first keeps at most one queued and restarts the delay on each
     * call.
     */
    private void scheduleBannerPreload() {
        removeCallbacks(bannerPreloadRunnable);
        postDelayed(bannerPreloadRunnable, HOTEL_BANNER_PRELOAD_DELAY_MS);
    }

    /**
     * Warms Glide's caches for up to HOTEL_BANNER_PRELOAD_COUNT leading banner images; it skips
     * URLs already preloaded and silently drops any failure.
     */
    private void preloadHotelBannerImages() {
        try {
            List<RotatingImage> rotatingImageList = BaseApplication.launchConfigBean.getHotelMode().getRotatingImage();
            if (rotatingImageList == null || rotatingImageList.isEmpty()) {
                return;
            }
            int preloadCount = Math.min(rotatingImageList.size(), HOTEL_BANNER_PRELOAD_COUNT);
            StringBuilder signatureBuilder = new StringBuilder();
            for (int i = 0; i < preloadCount; i++) {
                signatureBuilder.append(rotatingImageList.get(i).getPic()).append(';');
            }
            String signature = signatureBuilder.toString();
            if (TextUtils.equals(lastBannerPreloadSignature, signature)) {
                return;
            }
            lastBannerPreloadSignature = signature;
            // Size comes from the banner's measured size, or else from its layout params when both
            // are positive pixel values. MATCH_PARENT and WRAP_CONTENT are negative, so they leave
            // the size at 0. Example: an unmeasured banner with params of 1280x400 preloads at
            // 1280x400.
            int width = hotel_banner == null ? 0 : hotel_banner.getWidth();
            int height = hotel_banner == null ? 0 : hotel_banner.getHeight();
            if ((width <= 0 || height <= 0) && hotel_banner != null && hotel_banner.getLayoutParams() != null) {
                ViewGroup.LayoutParams params = hotel_banner.getLayoutParams();
                if (params.width > 0 && params.height > 0) {
                    width = params.width;
                    height = params.height;
                }
            }
            for (int i = 0; i < preloadCount; i++) {
                String picUrl = rotatingImageList.get(i).getPic();
                if (TextUtils.isEmpty(picUrl)) {
                    continue;
                }
                // A known size is used both as the override and as the preload size; without one,
                // Glide preloads the image at its own size.
                if (width > 0 && height > 0) {
                    Glide.with(BaseApplication.appContext)
                            .load(picUrl)
                            .apply(getHotelBannerOptions().clone().override(width, height))
                            .preload(width, height);
                } else {
                    Glide.with(BaseApplication.appContext)
                            .load(picUrl)
                            .apply(getHotelBannerOptions())
                            .preload();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Card options round the corners by the sm_10 dimension and cache the transformed result on
     * disk. The isPicZip variant also decodes as RGB_565, which uses two bytes per pixel instead
     * of four. Each variant is built once and reused.
     */
    private RequestOptions getHotelCardOptions() {
        if (BaseApplication.isPicZip) {
            if (hotelCardOptionsZip == null) {
                hotelCardOptionsZip = RequestOptions
                        .bitmapTransform(new RoundedCorners((int) getResources().getDimension(R.dimen.sm_10)))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(false)
                        .format(DecodeFormat.PREFER_RGB_565);
            }
            return hotelCardOptionsZip;
        }
        if (hotelCardOptions == null) {
            hotelCardOptions = RequestOptions
                    .bitmapTransform(new RoundedCorners((int) getResources().getDimension(R.dimen.sm_10)))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(false);
        }
        return hotelCardOptions;
    }

    /**
     * Banner options apply no transform, because the banner view does the rounding, and decode as
     * RGB_565; each variant is built on first use.
     */
    private RequestOptions getHotelBannerOptions() {
        if (BaseApplication.isPicZip) {
            if (hotelBannerOptionsZip == null) {
                hotelBannerOptionsZip = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(false)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .dontTransform();
            }
            return hotelBannerOptionsZip;
        }
        if (hotelBannerOptions == null) {
            hotelBannerOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .dontTransform();
        }
        return hotelBannerOptions;
    }

    /**
     * Returns the options as passed when the view's size is unknown; otherwise it returns a clone
     * overridden to that size, so the shared cached options never carry one view's size. Example:
     * a view still at 0x0 with params of 300x200 gets override(300, 200), while MATCH_PARENT
     * params leave the options as passed.
     */
    private RequestOptions withTargetSize(RequestOptions options, android.view.View view) {
        if (options == null || view == null) {
            return options;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if ((width <= 0 || height <= 0) && view.getLayoutParams() != null) {
            android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params.width > 0 && params.height > 0) {
                width = params.width;
                height = params.height;
            }
        }
        if (width > 0 && height > 0) {
            return options.clone().override(width, height);
        }
        return options;
    }

    /**
     * Also cancels a pending preload, so none starts while the banner is stopped.
     */
    public void stop(){
        removeCallbacks(bannerPreloadRunnable);
        hotel_banner.stop();
    }
    public void start(){
        hotel_banner.start();
    }

    /**
     * These three getters report the last startup pass; the uptimes stay 0 until they are reached,
     * and the count stays 0 when no startup card was bound.
     */
    public long getStartupVisibleBindCompleteUptime() {
        return hotelStartupBindCompleteUptime;
    }

    public long getStartupVisibleMainReadyCompleteUptime() {
        return hotelStartupMainReadyCompleteUptime;
    }

    public int getStartupVisibleRequiredCount() {
        return hotelStartupExpectedCount;
    }

}
