/*
 * Shows five app cards for the launcher's block theme and lets a remote or touch user launch,
 * install, replace or remove the app behind each card. Card images and default app entries come
 * from the BlockModel on BaseApplication.launchConfigBean. User replacements are stored as
 * HomeApplication rows at position slot+40 through the DAO session, and clicks check those rows
 * first. Menu mode is driven from outside through setIsMenu and setKeyOption: they show a marker
 * on the focused card and set that card's MovieItem status, and the click listeners read that
 * status. initData must run after construction to bind images. The first run under theme 7 records
 * startup timestamps that the getters expose.
 */
package com.obsaria.gklauncher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dao.HomeApplicationDao;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.entity.BlockModel;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.entity.OtherModelSetting;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.ToastUtil;
import com.obsaria.gklauncher.utils.ViewUtils;

public class BlockThemelView extends LinearLayout {
    /**
     * Focusable containers for cards 1 to 5. Focus, key, touch and click listeners are all
     * attached to these, not to the images.
     */
    private RelativeLayout block_view1_parent;
    private RelativeLayout block_view2_parent;
    private RelativeLayout block_view3_parent;
    private RelativeLayout block_view4_parent;
    private RelativeLayout block_view5_parent;
    /**
     * Rebuilt on every showAddApplicationPopupWindow call. Both selection listeners dismiss
     * whichever instance was created last.
     */
    private AddApplicationPopupWindow mAddApplicationPopupWindow;
    private Context context;
    /**
     * Card images. bindBlockImage fills them with each MovieItem's imgUrl.
     */
    private ImageView imageview1;
    private ImageView imageview2;
    private ImageView imageview3;
    private ImageView imageview4;
    private ImageView imageview5;
 //是否显示替换的View
    private ImageView imageview1_tihuan;
    private ImageView imageview2_tihuan;
    private ImageView imageview3_tihuan;
    private ImageView imageview4_tihuan;
    private ImageView imageview5_tihuan;
    /**
     * Kept across clicks so that a dialog which is still showing is passed to
     * AppUtils.installOrLaunch again instead of being replaced.
     */
    private DownLoadingAppDialog downLoadingAppDialog;
    /** 最近一次获得焦点的右侧大块 id，用于从左侧块右移时优先恢复 */
    private int lastRightColumnFocusId = R.id.block_view2_parent;

    /** 触屏识别为「轻点一步」的最大拖动、位移与时长 */
    private static final float TAP_SLOP_X_PX = 120f;
    /**
     * Movement limits are asymmetric: downward drift may reach 420 px, but upward movement and
     * horizontal movement each stop at 120 px. All are measured in raw screen pixels between DOWN
     * and UP.
     */
    private static final float TAP_SLOP_UP_PX = 120f;
    private static final float TAP_DRIFT_DOWN_PX = 420f;
    private static final long TAP_TIMEOUT_MS = 400L;

    /**
     * Installs a touch listener that makes a tap on an unfocused card only move focus to it, while
     * a tap on an already focused card clicks it. Moves that fail the tap limits are swallowed on
     * UP, so they neither focus nor click.
     */
    private void attachTwoStepTouch(View v, final String logTag) {
        if (v == null) {
            return;
        }
        v.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private long downTime;
            private boolean focusedBeforeDown;

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                int action = ev.getActionMasked();
                switch (action) {
                    // Returning false on DOWN lets the view's own onTouchEvent still handle the
                    // press. The listener only takes over at UP.
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getRawX();
                        downY = ev.getRawY();
                        downTime = SystemClock.uptimeMillis();
                        // Focus is sampled before the gesture so that the tap which focuses a card
                        // is not also counted as its click.
                        focusedBeforeDown = view.isFocused();
                        return false;
                    case MotionEvent.ACTION_UP:
                        view.setPressed(false);
                        view.cancelLongPress();
                        // dx is absolute but dy keeps its sign, so the downward and upward limits
                        // can differ.
                        float dx = Math.abs(ev.getRawX() - downX);
                        float dy = ev.getRawY() - downY;
                        long dt = SystemClock.uptimeMillis() - downTime;
                        // Example: DOWN at y=500 and UP at y=800 after 250 ms with dx=40 gives
                        // dy=300 ≤ 420, so it is a tap. UP at y=350 gives dy=-150, which is above
                        // the 120 px upward limit, so it is not a tap.
                        boolean isTap = dt <= TAP_TIMEOUT_MS && dx <= TAP_SLOP_X_PX
                                && ((dy >= 0 && dy <= TAP_DRIFT_DOWN_PX) || (dy < 0 && -dy <= TAP_SLOP_UP_PX));
                        if (XLog.on(LogModule.NAV)) {
                            XLog.d(LogModule.NAV, "BLOCK_TAP", logTag + " isTap=" + isTap
                                    + " dx=" + Math.round(dx) + " dy=" + Math.round(dy) + " dt=" + dt
                                    + " focusedBefore=" + focusedBeforeDown);
                        }
                        // UP is consumed even for a non-tap, so the view's own click never fires
                        // from a drag or a long hold.
                        if (!isTap) {
                            return true;
                        }
                        // 已聚焦时轻点触发点击，未聚焦时只请求焦点
                        if (focusedBeforeDown) {
                            // Consuming UP means onTouchEvent never sees it, so a click has to be
                            // triggered here by hand.
                            view.performClick();
                        } else {
                            view.requestFocus();
                        }
                        return true;
                    // MOVE, CANCEL and other actions pass through to the view's normal handling.
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Passes the fangkuaiModel flags to the host MainActivity. It does nothing when the config,
     * the setting or the model is missing, or when the context is not a MainActivity.
     * isShowAllapps is only logged, not forwarded.
     */
    private void applyFangkuaiModelConfig() {
        try {
            if (BaseApplication.launchConfigBean == null || BaseApplication.launchConfigBean.getUserConfig() == null) {
                return;
            }
            OtherModelSetting otherModelSetting = BaseApplication.launchConfigBean.getUserConfig().getOtherModelSetting();
            if (otherModelSetting == null || otherModelSetting.getFangkuaiModel() == null) {
                XLog.d(LogModule.CFG, "BLOCK_CFG", "fangkuaiModel absent");
                return;
            }
            if (!(context instanceof MainActivity)) {
                return;
            }
            XLog.i(LogModule.CFG, "BLOCK_CFG", "oldMan=" + otherModelSetting.getFangkuaiModel().isShowOldManMenu()
                    + " battery=" + otherModelSetting.getFangkuaiModel().isShowBattery()
                    + " pct=" + otherModelSetting.getFangkuaiModel().isShowBatteryPercentage()
                    + " allapps=" + otherModelSetting.getFangkuaiModel().isShowAllapps());
            ((MainActivity) context).applyOldManMenuConfig(
                    7,
                    otherModelSetting.getFangkuaiModel().isShowOldManMenu(),
                    otherModelSetting.getFangkuaiModel().isShowBattery(),
                    otherModelSetting.getFangkuaiModel().isShowBatteryPercentage()
            );
        } catch (Throwable t) {
            // Any Throwable is logged here so that a bad config cannot stop initData, which calls
            // this before binding images.
            XLog.e(LogModule.CFG, "BLOCK_CFG_FAIL", "", t);
        }
    }





    /**
     * All constructors chain to the three-argument form, so initView(Context) always runs exactly
     * once per instance.
     */
    public BlockThemelView(Context context) {
        this(context, null);
    }

    public BlockThemelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockThemelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates view_block_theme into this LinearLayout, then looks up child views, then attaches
     * listeners. The listeners use the fields the lookup fills, so that order has to stay.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_block_theme, this);
        initView();//方块界面
        initListener();//设置监听

    }

    /**
     * hasFocus is true when the card or any descendant holds focus, so this reports whether focus
     * is anywhere inside the five cards.
     */
    public boolean isViewFocus() {

        return block_view1_parent.hasFocus()
                || block_view2_parent.hasFocus()
                || block_view3_parent.hasFocus()
                || block_view4_parent.hasFocus()
                || block_view5_parent.hasFocus();
    }

    /**
     * 设置是否为menu
     */
    public boolean setIsMenu(boolean isMenu) {
        // Requires launchConfigBean and its BlockModel to be non-null. Only the focused card's
        // branch can match, because focus sits in one card at a time.
        BlockModel blockModel = BaseApplication.launchConfigBean.getBlockModel();
        // Entering menu mode on an unlocked focused card shows the marker with the tihuan image
        // but leaves its status unchanged. A locked card (lock_switch 1) returns false and gets no
        // marker.
        if (isMenu) {
            if (block_view1_parent.hasFocus()) {
                if (blockModel.getApp1().getLock_switch() == 1) {
                    return false;
                }
                imageview1_tihuan.setVisibility(VISIBLE);
                imageview1_tihuan.setImageResource(R.mipmap.tihuan);
            }
            if (block_view2_parent.hasFocus()) {
                if (blockModel.getApp2().getLock_switch() == 1) {
                    return false;
                }
                imageview2_tihuan.setVisibility(VISIBLE);
                imageview2_tihuan.setImageResource(R.mipmap.tihuan);
            }
            if (block_view3_parent.hasFocus()) {
                if (blockModel.getApp3().getLock_switch() == 1) {
                    return false;
                }
                imageview3_tihuan.setVisibility(VISIBLE);
                imageview3_tihuan.setImageResource(R.mipmap.tihuan);
            }
            if (block_view4_parent.hasFocus()) {
                if (blockModel.getApp4().getLock_switch() == 1) {
                    return false;
                }
                imageview4_tihuan.setVisibility(VISIBLE);
                imageview4_tihuan.setImageResource(R.mipmap.tihuan);
            }
            if (block_view5_parent.hasFocus()) {
                if (blockModel.getApp5().getLock_switch() == 1) {
                    return false;
                }

                imageview5_tihuan.setVisibility(VISIBLE);
                imageview5_tihuan.setImageResource(R.mipmap.tihuan);
            }
        } else {
            // The static flag is cleared before the lock checks, so it is cleared even when this
            // call returns false for a locked card.
            MainActivity.isMenu = false;
            if (block_view1_parent.hasFocus()) {
                if (blockModel.getApp1().getLock_switch() == 1) {
                    return false;
                }
                imageview1_tihuan.setVisibility(GONE);
                // Resetting the status to 0 means the next marker shown on this card starts in the
                // state that opens the add popup.
                blockModel.getApp1().setStatus(0);
            }
            if (block_view2_parent.hasFocus()) {
                if (blockModel.getApp2().getLock_switch() == 1) {
                    return false;
                }
                imageview2_tihuan.setVisibility(GONE);
                blockModel.getApp2().setStatus(0);
            }
            if (block_view3_parent.hasFocus()) {
                if (blockModel.getApp3().getLock_switch() == 1) {
                    return false;
                }
                imageview3_tihuan.setVisibility(GONE);
                blockModel.getApp3().setStatus(0);
            }
            if (block_view4_parent.hasFocus()) {
                if (blockModel.getApp4().getLock_switch() == 1) {
                    return false;
                }
                imageview4_tihuan.setVisibility(GONE);
                blockModel.getApp4().setStatus(0);
            }
            if (block_view5_parent.hasFocus()) {
                if (blockModel.getApp5().getLock_switch() == 1) {
                    return false;
                }
                imageview5_tihuan.setVisibility(GONE);
                blockModel.getApp5().setStatus(0);
            }
        }
        return true;
    }

    /**
     * 设置替换View的显示---按键
     */

    public void setKeyOption(String direction) {
        //重置所有替换视图
        imageview1_tihuan.setVisibility(GONE);
        imageview2_tihuan.setVisibility(GONE);
        imageview3_tihuan.setVisibility(GONE);
        imageview4_tihuan.setVisibility(GONE);
        imageview5_tihuan.setVisibility(GONE);
        // Only the focused card gets a marker. "up" sets status 0 with the tihuan image, and any
        // other direction sets status 1 with the yichu image. The click listeners then branch on
        // that status.
        BlockModel blockModel = BaseApplication.launchConfigBean.getBlockModel();
        // 根据焦点状态和方向显示相应的替换图标
        if (block_view1_parent.hasFocus()) {
            imageview1_tihuan.setVisibility(VISIBLE);
            if (direction.equals("up")) {
                imageview1_tihuan.setImageResource(R.mipmap.tihuan);
                blockModel.getApp1().setStatus(0); //替换
            } else {
                imageview1_tihuan.setImageResource(R.mipmap.yichu);
                blockModel.getApp1().setStatus(1); //移除
            }
        }
        if (block_view2_parent.hasFocus()) {
            imageview2_tihuan.setVisibility(VISIBLE);
            if (direction.equals("up")) {
                imageview2_tihuan.setImageResource(R.mipmap.tihuan);
                blockModel.getApp2().setStatus(0); //替换
            } else {
                imageview2_tihuan.setImageResource(R.mipmap.yichu);
                blockModel.getApp2().setStatus(1); //移除
            }
        }
        if (block_view3_parent.hasFocus()) {
            imageview3_tihuan.setVisibility(VISIBLE);
            if (direction.equals("up")) {
                imageview3_tihuan.setImageResource(R.mipmap.tihuan);
                blockModel.getApp3().setStatus(0); //替换
            } else {
                imageview3_tihuan.setImageResource(R.mipmap.yichu);
                blockModel.getApp3().setStatus(1);
            }
        }
        if (block_view4_parent.hasFocus()) {
            imageview4_tihuan.setVisibility(VISIBLE);
            if (direction.equals("up")) {
                imageview4_tihuan.setImageResource(R.mipmap.tihuan);
                blockModel.getApp4().setStatus(0); //替换
            } else {
                imageview4_tihuan.setImageResource(R.mipmap.yichu);
                blockModel.getApp4().setStatus(1);
            }
        }
        if (block_view5_parent.hasFocus()) {
            imageview5_tihuan.setVisibility(VISIBLE);
            if (direction.equals("up")) {
                imageview5_tihuan.setImageResource(R.mipmap.tihuan);
                blockModel.getApp5().setStatus(0); //替换
            } else {
                imageview5_tihuan.setImageResource(R.mipmap.yichu);
                blockModel.getApp5().setStatus(1);
            }
        }
    }


    /**
     * 设置前两个View的UP键的具体指向
     */
    public void setFocusView(int id) {
        // Sets the UP target for cards 1 and 2 only. Cards 3 to 5 keep the up navigation from the
        // layout.
        block_view1_parent.setNextFocusUpId(id);
        block_view2_parent.setNextFocusUpId(id);

    }
    public void setFocus() {
        // Aims focus at card 2. If requestFocus fails, for example before the view is laid out, it
        // retries once on the next message and once more 80 ms after that.
        if (block_view2_parent.requestFocus()) {
            return;
        }
        // 首次请求焦点失败时延后再补焦点
        post(() -> {
            // Stops if something else already gave card 2 focus between the first attempt and this
            // callback.
            if (block_view2_parent.hasFocus()) {
                return;
            }
            if (block_view2_parent.requestFocus()) {
                return;
            }
            // Last retry, checked again for focus so a focus change made in the meantime is not
            // undone twice.
            block_view2_parent.postDelayed(() -> {
                if (!block_view2_parent.hasFocus()) {
                    block_view2_parent.requestFocus();
                }
            }, 80L);
        });
    }
    public boolean isFocus() {

        // Same test as isViewFocus: true while focus is inside any of the five cards.
        if (block_view1_parent.hasFocus()
                || block_view2_parent.hasFocus()
                || block_view3_parent.hasFocus()
                || block_view4_parent.hasFocus()
                || block_view5_parent.hasFocus()
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当前获得焦点的卡片。
     *
     * @return R.id.block_view{1..5}_parent，未命中返回 -1
     */
    public int getFocusedCardId() {
        // The null checks let this be called safely before initView has assigned the fields. It
        // returns -1 when focus is outside every card.
        if (block_view1_parent != null && block_view1_parent.hasFocus()) return R.id.block_view1_parent;
        if (block_view2_parent != null && block_view2_parent.hasFocus()) return R.id.block_view2_parent;
        if (block_view3_parent != null && block_view3_parent.hasFocus()) return R.id.block_view3_parent;
        if (block_view4_parent != null && block_view4_parent.hasFocus()) return R.id.block_view4_parent;
        if (block_view5_parent != null && block_view5_parent.hasFocus()) return R.id.block_view5_parent;
        return -1;
    }

    /**
     * 把焦点恢复到指定卡片。立即请求失败时用 post 再试一次。
     */
    public boolean restoreFocusById(int cardId) {
        // Forces the card focusable in both key and touch mode before requesting focus. It returns
        // false for an unknown id or a card that is not VISIBLE.
        View v = findViewById(cardId);
        if (v == null || v.getVisibility() != VISIBLE) return false;
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        // On a failed request one retry is posted. The method still returns false even if that
        // later retry succeeds.
        if (v.requestFocus()) return true;
        post(() -> {
            View v2 = findViewById(cardId);
            if (v2 != null && v2.getVisibility() == VISIBLE) {
                v2.setFocusable(true);
                v2.setFocusableInTouchMode(true);
                v2.requestFocus();
            }
        });
        return false;
    }

    /**
     * Five containers, five images and five marker overlays are looked up by id from the inflated
     * layout. Every other method depends on these fields.
     */
    private void initView() {
        //以下5个是方块容器
        block_view1_parent = findViewById(R.id.block_view1_parent);
        block_view2_parent = findViewById(R.id.block_view2_parent);
        block_view3_parent = findViewById(R.id.block_view3_parent);
        block_view4_parent = findViewById(R.id.block_view4_parent);
        block_view5_parent = findViewById(R.id.block_view5_parent);

        //以下5个是上面的间接图片
        imageview1 = (ImageView) findViewById(R.id.imageview1);
        imageview2 = (ImageView) findViewById(R.id.imageview2);
        imageview3 = (ImageView) findViewById(R.id.imageview3);
        imageview4 = (ImageView) findViewById(R.id.imageview4);
        imageview5 = (ImageView) findViewById(R.id.imageview5);
//以下5个是上面对应的替换Imageview
        imageview1_tihuan = (ImageView) findViewById(R.id.imageview1_tihuan);
        imageview2_tihuan = (ImageView) findViewById(R.id.imageview2_tihuan);
        imageview3_tihuan = (ImageView) findViewById(R.id.imageview3_tihuan);
        imageview4_tihuan = (ImageView) findViewById(R.id.imageview4_tihuan);
        imageview5_tihuan = (ImageView) findViewById(R.id.imageview5_tihuan);

    }

    /**
     * 监听器设置
     */
    public void initListener() {
        //每一个块的3个监听
        //焦点

        block_view1_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Card 1 gets the viewChange12Block focus effect, while cards 2 to 5 use
                // viewChange6Block.
                ViewUtils.viewChange12Block(block_view1_parent, v, hasFocus);
            }
        });
        block_view2_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only gaining focus updates the remembered card. Losing focus keeps the last
                    // right-column card remembered.
                    lastRightColumnFocusId = R.id.block_view2_parent;
                }
                ViewUtils.viewChange6Block(block_view2_parent, v, hasFocus);
            }
        });

        block_view3_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastRightColumnFocusId = R.id.block_view3_parent;
                }
                ViewUtils.viewChange6Block(block_view3_parent, v, hasFocus);
            }
        });

        block_view4_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastRightColumnFocusId = R.id.block_view4_parent;
                }
                ViewUtils.viewChange6Block(block_view4_parent, v, hasFocus);
            }
        });

        block_view5_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastRightColumnFocusId = R.id.block_view5_parent;
                }
                ViewUtils.viewChange6Block(block_view5_parent, v, hasFocus);
            }
        });

        // On RIGHT key-down from card 1 it returns whether the remembered card took focus. When
        // that is false the framework's default focus search runs instead.
        block_view1_parent.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return requestRememberedRightColumnFocus();
            }
            return false;
        });
        // Shared by cards 2 to 5. It never consumes the key, so LEFT still moves focus normally.
        View.OnKeyListener onTrackRightColumnLeft = (v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Records the card being left so that pressing RIGHT from card 1 comes back to it.
                lastRightColumnFocusId = v.getId();
            }
            return false;
        };
        block_view2_parent.setOnKeyListener(onTrackRightColumnLeft);
        block_view3_parent.setOnKeyListener(onTrackRightColumnLeft);
        block_view4_parent.setOnKeyListener(onTrackRightColumnLeft);
        block_view5_parent.setOnKeyListener(onTrackRightColumnLeft);

        // The tags only appear in NAV log lines, to tell the cards apart.
        attachTwoStepTouch(block_view1_parent, "slot1");
        attachTwoStepTouch(block_view2_parent, "slot2");
        attachTwoStepTouch(block_view3_parent, "slot3");
        attachTwoStepTouch(block_view4_parent, "slot4");
        attachTwoStepTouch(block_view5_parent, "slot5");

        //点击安装或启动应用

        block_view1_parent.setOnClickListener(v -> {

        // Click flow shared by all five cards: with the marker visible, status 0 opens the add
        // popup. Any other status deletes the slot's saved row and leaves menu mode, or opens the
        // add popup when there was no row to delete. With the marker hidden, the card's app is
        // installed or launched.
        BlockModel blockModel = BaseApplication.launchConfigBean.getBlockModel();
        if (imageview1_tihuan.getVisibility() == View.VISIBLE) {
                   if (blockModel.getApp1().getStatus() == 0) {
                        showAddApplicationPopupWindow(1);
                 } else {
                       // deleteItem returns true only when a saved row existed and was deleted.
                       // setIsMenu(false) then hides the marker and resets the status.
                       if (deleteItem(1)){
                          setIsMenu(false);
                       }else {
                                                            showAddApplicationPopupWindow(1);

                       }
                   }
        }else {
                // This null check covers only the launch branch. The marker branch above already
                // dereferenced blockModel.
                if (blockModel==null){
                                    return;
                }
                installOrLaunch(blockModel.getApp1(), 1);
        }

        });
        // Same flow as card 1, for slot 2 and app2.
        block_view2_parent.setOnClickListener(v -> {
                     BlockModel blockModel = BaseApplication.launchConfigBean.getBlockModel();
                    if (imageview2_tihuan.getVisibility() == View.VISIBLE) {
                               if (blockModel.getApp2().getStatus() == 0) {
                                    showAddApplicationPopupWindow(2);
                                } else {
                                                if (deleteItem(2)){
                                                      setIsMenu(false);
                                                   }else {
                                                                            showAddApplicationPopupWindow(2);

                                                                             }
                                }
                    }else {
                                                 if (blockModel==null){
                                                                    return;
                                                 }
                                                 installOrLaunch(blockModel.getApp2(),2);
                                    }
                 });
        // Same flow as card 1, for slot 3 and app3.
        block_view3_parent.setOnClickListener(v -> {
            BlockModel blockModel = BaseApplication.launchConfigBean.getBlockModel();
            if (imageview3_tihuan.getVisibility() == View.VISIBLE) {
                if (blockModel.getApp3().getStatus() == 0) {
                    showAddApplicationPopupWindow(3);
                } else {
                    if (deleteItem(3)){
                        setIsMenu(false);
                    }else {
                        showAddApplicationPopupWindow(3);
                    }
                }
            }else {
                if (blockModel==null){
                    return;
                }
                installOrLaunch(blockModel.getApp3(),3);
            }
        });

        // Same flow as card 1, for slot 4 and app4.
        block_view4_parent.setOnClickListener(v -> {
            BlockModel blockModel = BaseApplication.launchConfigBean.getBlockModel();
            if (imageview4_tihuan.getVisibility() == View.VISIBLE) {
                if (blockModel.getApp4().getStatus() == 0) {
                    showAddApplicationPopupWindow(4);
                } else {
                    if (deleteItem(4)){
                        setIsMenu(false);
                    }else {
                        showAddApplicationPopupWindow(4);
                    }
                }
            }else {
                if (blockModel==null){
                    return;
                }
                installOrLaunch(blockModel.getApp4(),4);
            }
        });

        // Same flow as card 1, for slot 5 and app5.
        block_view5_parent.setOnClickListener(v -> {
            BlockModel blockModel = BaseApplication.launchConfigBean.getBlockModel();
            if (imageview5_tihuan.getVisibility() == View.VISIBLE) {
                if (blockModel.getApp5().getStatus() == 0) {
                    showAddApplicationPopupWindow(5);
                } else {
                    if (deleteItem(5)){
                        setIsMenu(false);
                    }else {
                        showAddApplicationPopupWindow(5);
                    }
                }
            }else {
                if (blockModel==null){
                    return;
                }
                installOrLaunch(blockModel.getApp5(),5);
            }
        });
    }

    /**
     * Prefers the remembered card 2 to 5 and falls back to card 2. It returns the result of the
     * last requestFocus tried.
     */
    private boolean requestRememberedRightColumnFocus(){
        View remembered = findViewById(lastRightColumnFocusId);
        // The remembered card must be VISIBLE and focusable before a request is attempted.
        // Otherwise control goes straight to the card 2 fallback.
        if (remembered != null && remembered.getVisibility()==VISIBLE && remembered.isFocusable()&&remembered.requestFocus()){
            return true;
        }
        if (block_view2_parent!=null){
            return block_view2_parent.requestFocus();
        }
        return false;
    }
     /**
      * Removes the saved replacement for a slot. It returns false both when no row exists and when
      * the query or delete throws, and the caller then opens the add popup.
      */
     private boolean deleteItem(int position) {
        try {
            // Slot rows live at position+40. Slot 3, for example, maps to row position 43.
            // unique() expects at most one row per position.
            HomeApplication itemSave = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                    .where(HomeApplicationDao.Properties.Position.eq(position + 40))
                    .unique();
            if (itemSave != null) {
                BaseApplication.getDaoSession().getHomeApplicationDao().delete(itemSave);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }
    }

    /**
     * 替换面板选择应用后的回调
     */
    public class AppSelectListener implements AddApplicationPopupWindow.AppSelectionListener {

        /**
         * Stores the already offset row position. Slot 2, for example, becomes 42.
         */
        private final int position;

        public AppSelectListener(int position) {
            this.position = position + 40;
        }

        @Override
        public void onAppSelected(AppInfo appInfo) {

            try {

                // A non-empty package name is saved directly. An empty one opens the system app
                // popup for the same row position instead.
                if (!TextUtils.isEmpty(appInfo.getPackageName())){
                    HomeApplication itemSave = new HomeApplication();
                    itemSave.setIcon(AppUtils.createIconBase64(appInfo.getIcon()));
                    itemSave.setPosition(position);
                    itemSave.setName(appInfo.getName());
                    itemSave.setPackageName(appInfo.getPackageName());

                    // Any old row at this position is deleted before saving, which keeps exactly
                    // one row per position for the unique() queries.
                    HomeApplication applicationSave = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                            .where(HomeApplicationDao.Properties.Position.eq(position))
                            .unique();
                    if (applicationSave != null) {
                        BaseApplication.getDaoSession().getHomeApplicationDao().delete(applicationSave);
                    }

                    BaseApplication.getDaoSession().getHomeApplicationDao().save(itemSave);
                    mAddApplicationPopupWindow.dismiss();
                    //将isMenu 设置为false
                    setIsMenu(false);
                    return;
                }
                // position already includes the +40 offset, so the system popup listener must not
                // add it again.
                showSystemApplicationPopupWindow(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Casts context to Activity, so this view must be created with an Activity context. The
     * popup's selection is routed to AppSelectListener with the raw slot number.
     */
    private void showAddApplicationPopupWindow(int position) {
        mAddApplicationPopupWindow = new AddApplicationPopupWindow((Activity) context);
        mAddApplicationPopupWindow.setAppSelectionListener(new BlockThemelView.AppSelectListener(position));
    }
    /**
     * Called with a row position that already has the +40 offset, such as 43 for slot 3.
     */
    public void showSystemApplicationPopupWindow(int position) {
        SystemApplicationPopupWindow popupWindow = new SystemApplicationPopupWindow((Activity) context);
        popupWindow.setAppSelectListener(new BlockThemelView.SystemAppSelectListener(position,popupWindow));
    }

    /**
     * Saves the app chosen in the system popup to the row position it was given, replacing any
     * existing row there, then closes both popups and leaves menu mode.
     */
    public class SystemAppSelectListener implements SystemApplicationPopupWindow.AppSelectListener {
        private final int position;
        private final SystemApplicationPopupWindow popupWindow;

        public SystemAppSelectListener(int position,SystemApplicationPopupWindow popupWindow) {
            // No offset is added here because the caller passes a position that is already offset.
            this.position = position;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onAppSelected(AppInfo appInfo) {
            try {
                LogUtils.i("packageName : " + appInfo.getPackageName());
                HomeApplication itemSave = new HomeApplication();
                itemSave.setIcon(AppUtils.createIconBase64(appInfo.getIcon()));
                itemSave.setPosition(position);
                itemSave.setName(appInfo.getName());
                itemSave.setPackageName(appInfo.getPackageName());

                HomeApplication applicationSave = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                        .where(HomeApplicationDao.Properties.Position.eq(position))
                        .unique();
                if (applicationSave != null) {
                    BaseApplication.getDaoSession().getHomeApplicationDao().delete(applicationSave);
                }
                BaseApplication.getDaoSession().getHomeApplicationDao().save(itemSave);
                // Closes the add popup that led to this one, and then the system popup itself.
                mAddApplicationPopupWindow.dismiss();
                //将isMenu 设置为false
                setIsMenu(false);
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 首次以方块主题（appTheme == 7）加载时为 true：方块图改用
     * {@link ImageLoadUtils#loadStartupRoundedCardImage} 静默加载并延迟预加载，见
     * {@link #onBlockStartupCardReady}。
     */
    private boolean startupFirstBlockWindowPending = true;

    /** 首屏静默加载时要等待的非空 URL 张数（bind 阶段自增） */
    private int blockStartupExpectedCount = 0;
    /** 本窗口内已 onReady 的卡片张数 */
    private int blockStartupReadyCount = 0;
    /** 防止对 onReady 重复汇总 */
    private boolean blockStartupReadyLogged = false;
    /** 首屏图片全部就绪的 uptime 时间戳（未收齐则 0） */
    private long blockStartupBindCompleteUptime = 0L;
    /** 本窗口内全部 wait 图 onReady 在 uptime 时间戳（未收齐则 0） */
    private long blockStartupMainReadyCompleteUptime = 0L;

    /**
     * Binds the five card images from the BlockModel. Only the first call whose theme is 7 uses
     * the counted silent startup load with a deferred preload. Later calls preload immediately and
     * load after layout.
     */
    public void initData() {
        try {
            // appTheme is read first, with setupMode as its default and 0 as the final default.
            int chosenSetup = PreferencesUtil.getIntOrDefault("appTheme",
                    PreferencesUtil.getIntOrDefault("setupMode", 0));
            // startupFirstBlockWindowPending is cleared on the first theme-7 call, so the startup
            // path runs at most once per view instance.
            boolean waitFirstBlockLoad = startupFirstBlockWindowPending && chosenSetup == 7;
            if (waitFirstBlockLoad) {
                // 首次以方块主题加载时复位首屏统计
                startupFirstBlockWindowPending = false;
                // Counters and timestamps are reset before any bind, so bindBlockImage's
                // increments and the onReady callbacks only count this batch.
                blockStartupExpectedCount = 0;
                blockStartupReadyCount = 0;
                blockStartupReadyLogged = false;
                blockStartupBindCompleteUptime = 0L;
                blockStartupMainReadyCompleteUptime = 0L;
            }
            // Menu and battery flags are applied before images, and failures there are contained
            // inside that method.
            applyFangkuaiModelConfig();
            BlockModel blockModel = BaseApplication.launchConfigBean.getBlockModel();
            if (blockModel != null) {
                MovieItem app1 = blockModel.getApp1();
                MovieItem app2 = blockModel.getApp2();
                MovieItem app3 = blockModel.getApp3();
                MovieItem app4 = blockModel.getApp4();
                MovieItem app5 = blockModel.getApp5();

                // On startup the Glide preload waits 600 ms so it does not compete with the
                // visible card loads.
                if (waitFirstBlockLoad) {
                    scheduleDeferredBlockPreload(app1, app2, app3, app4, app5);
                } else {
                    preloadBlockCardImages(app1, app2, app3, app4, app5);
                }

                // A missing MovieItem or empty imgUrl leaves that card as it was and adds nothing
                // to the expected count.
                if (app1 != null) {

                        bindBlockImage(imageview1, app1.getImgUrl(), "slot=1", waitFirstBlockLoad);

                }
                if (app2 != null) {
                        bindBlockImage(imageview2, app2.getImgUrl(), "slot=2", waitFirstBlockLoad);

                }
                if (app3 != null) {
                        bindBlockImage(imageview3, app3.getImgUrl(), "slot=3", waitFirstBlockLoad);

                }
                if (app4 != null) {
                        bindBlockImage(imageview4, app4.getImgUrl(), "slot=4", waitFirstBlockLoad);

                }
                if (app5 != null) {
                        bindBlockImage(imageview5, app5.getImgUrl(), "slot=5", waitFirstBlockLoad);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param useStartupSilentBatch 首次以方块主题加载时为 true，走静默加载并计数，见 {@link #initData()}。
     */
    private void bindBlockImage(ImageView iv, String url, String slot, boolean useStartupSilentBatch) {
        // Skips a null view or empty URL. It also skips a URL equal to the one already tagged on
        // the view, so repeated initData calls with unchanged config start no new loads.
        if (iv == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The tag is set before loading starts, so the comparison reflects the last requested URL,
        // not the last one loaded.
        final Object tag = iv.getTag(R.id.tag_home_item_url);
        if (tag instanceof String && TextUtils.equals((String) tag, url)) {
            return;
        }
        iv.setTag(R.id.tag_home_item_url, url);
        if (useStartupSilentBatch) {
            // Counted before the request starts, so the total is already set when any onReady
            // arrives through the main-thread callback.
            blockStartupExpectedCount++;
            ImageLoadUtils.INSTANCE()
                    .loadStartupRoundedCardImage(iv, url, new ImageLoadUtils.OnImageLoadStateListener() {
                        @Override
                        public void onReady(Drawable drawable, DataSource dataSource) {
                            onBlockStartupCardReady(slot, url, dataSource);
                        }

                        // A failed image is not counted, so the ready count stays below the
                        // expected count and both completion timestamps remain 0. Its URL is
                        // cleared from the tag, so a later bind loads it again.
                        @Override
                        public void onFailed(GlideException exception) {
                            if (url.equals(iv.getTag(R.id.tag_home_item_url))) {
                                iv.setTag(R.id.tag_home_item_url, null);
                            }
                        }
                    });
        } else {
            loadCardImageAfterLayout(iv, url);
        }
    }

    /** 单张图片 onReady；全部就绪时记下时刻 */
    private void onBlockStartupCardReady(String slot, String url, DataSource dataSource) {
        // Counts one ready image. Once every expected image is ready it stores one uptime stamp in
        // both completion fields, only the first time.
        int got = ++blockStartupReadyCount;
        int total = blockStartupExpectedCount;
        // Example: with three URLs bound, expected is 3. The third onReady makes got=3, which
        // passes the check, and later callbacks find blockStartupReadyLogged set and change
        // nothing.
        if (!blockStartupReadyLogged
                && total > 0
                && got >= total) {
            blockStartupReadyLogged = true;
            long t = android.os.SystemClock.uptimeMillis();
            blockStartupBindCompleteUptime = t;
            blockStartupMainReadyCompleteUptime = t;
        }
    }

    /** 首屏图片全部就绪的时刻，未收齐为 0 */
    public long getStartupVisibleBindCompleteUptime() {
        // Stays 0 until every counted startup image has reported ready, and also when the startup
        // path never ran.
        return blockStartupBindCompleteUptime;
    }

    public long getStartupVisibleMainReadyCompleteUptime() {
        // Always equal to the bind timestamp, because both are set from the same uptime value.
        return blockStartupMainReadyCompleteUptime;
    }

    /** 首屏静默加载要等的张数（0 表示未走静默加载） */
    public int getStartupVisibleRequiredCount() {
        // Only bindBlockImage's startup branch raises this count.
        return blockStartupExpectedCount;
    }

    /**
     * Ordered join of the non-empty image URLs from the last preload. An identical set of URLs in
     * the same order skips preloading.
     */
    private String lastPreloadSignature = "";

    /**
     * Items held for the deferred run. Cleared after running or on detach.
     */
    private MovieItem[] pendingBlockPreloadItems;

    /**
     * Removes any pending run first, so repeated scheduling keeps a single preload using the
     * newest items.
     */
    private void scheduleDeferredBlockPreload(MovieItem... items) {
        removeCallbacks(deferredBlockPreloadRunnable);
        pendingBlockPreloadItems = items;
        postDelayed(deferredBlockPreloadRunnable, STARTUP_BLOCK_PRELOAD_DELAY_MS);
    }

    private final Runnable deferredBlockPreloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Null when detach already cleared the items, so a run that still fires does nothing.
            if (pendingBlockPreloadItems != null) {
                preloadBlockCardImages(pendingBlockPreloadItems);
                pendingBlockPreloadItems = null;
            }
        }
    };

    /**
     * Drops the pending preload before detaching so the runnable does not run on a view that is
     * off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(deferredBlockPreloadRunnable);
        pendingBlockPreloadItems = null;
        super.onDetachedFromWindow();
    }

    /**
     * Delay used by scheduleDeferredBlockPreload before the startup preload runs.
     */
    private static final long STARTUP_BLOCK_PRELOAD_DELAY_MS = 600L;

    /**
     * Loads through loadImageWhenVisible2 once the view has a non-zero size. Until then a one-shot
     * layout listener waits for it.
     */
    private void loadCardImageAfterLayout(final ImageView iv, final String url) {
        if (iv == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (iv.getWidth() <= 0 || iv.getHeight() <= 0) {
            iv.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (v.getWidth() > 0 && v.getHeight() > 0) {
                        // The listener removes itself on the first sized layout, so each call
                        // starts one load at most.
                        v.removeOnLayoutChangeListener(this);
                        ImageLoadUtils.loadImageWhenVisible2((ImageView) v, url);
                    }
                }
            });
            return;
        }
        ImageLoadUtils.loadImageWhenVisible2(iv, url);
    }
/**
 * Pre-warms Glide's cache for the card URLs at roughly card size. An unchanged URL set, or one
 * with no URLs at all, is skipped through the signature.
 */
private void preloadBlockCardImages(MovieItem... items) {
        StringBuilder sb = new StringBuilder();
        for (MovieItem item : items) {
            if (item != null && !TextUtils.isEmpty(item.getImgUrl())) {
                sb.append(item.getImgUrl()).append('#');
            }
        }
        String signature = sb.toString();
        // Example: URLs a and b give the signature "a#b#". A later call with the same two URLs
        // returns here, while adding or reordering a URL triggers a new preload.
        if (TextUtils.isEmpty(signature) || TextUtils.equals(signature, lastPreloadSignature)) {
            return;
        }
        lastPreloadSignature = signature;

        // size target: imageview2's size, else a fraction of the screen
        int targetWidth = imageview2 != null && imageview2.getWidth() > 0
                ? imageview2.getWidth()
                : ScreenUtils.getScreenWidth() / 3;

        // imageview2's size is used once it has been laid out. Before that, a 1920×1080 screen
        // gives a target of 640×270.
        int targetHeight = imageview2 != null && imageview2.getHeight() > 0
                ? imageview2.getHeight()
                : ScreenUtils.getScreenHeight() / 4;
        // Null items and items with an empty imgUrl are skipped, matching how the signature was
        // built.
        for (MovieItem it : items) {
            if (it == null || TextUtils.isEmpty(it.getImgUrl())) {
                continue;
            }
            // Pre-warm Glide so later onLayoutChange/scroll calls likely hit memory/disk cache
            Glide.with(context)
                    .load(it.getImgUrl())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .preload(targetWidth, targetHeight);
                }
    }

    /**
     * Looks up the saved replacement row for a slot, using the same +40 offset as deleteItem.
     * Returns null when there is none.
     */
    private HomeApplication queryItem(int position) {
        return BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()

                .where(HomeApplicationDao.Properties.Position.eq(position + 40))
                .unique();
    }
    /**
     * Either launches the user's saved replacement app, or hands the configured MovieItem to
     * AppUtils.installOrLaunch. Example: slot 2 with lock_switch 0 and an installed package saved
     * at row 42 launches that package.
     */
    public void installOrLaunch(MovieItem item,int position) {
        try {
            HomeApplication appinfo = queryItem(position);

            /*
             lock_switch : 0    不锁启动
             1    锁启动
             */
            if (item.getLock_switch() == 1 || appinfo == null || !AppUtils.isPackageInstalled(appinfo.getPackageName())) {
                // The dialog is rebuilt with the item's icon URL unless the one from an earlier
                // click is still showing.
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(context, item.getIconUrl());
                }
                // Reached when the item is locked, no replacement is saved, or the saved package
                // is not installed. block_view1_parent is passed for every slot.
                AppUtils.installOrLaunch(context, item, (downLoadingAppDialog != null ? downLoadingAppDialog : null),block_view1_parent);
            } else {
                // Only reached when the item is unlocked and the saved package is installed.
                ToastUtil.showCleanToast(BaseApplication.appContext);
                AppChannelUtil.openAppWithNameAndPackageName(appinfo.getName(),appinfo.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }



}
