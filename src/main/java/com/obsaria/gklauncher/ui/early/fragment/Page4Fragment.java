/*
 * Shows six app tiles for one page of the early-education launcher. Each tile's image comes from
 * the launch config, and a click passes the tile's config entry to AppUtils.installOrLaunch along
 * with a shared download dialog. Images load lazily: onResume or triggerStartupWarmup calls
 * onUpdate once, guarded by isUpdate, which posts a delayed load that runs only if page index 3 is
 * visible or secondary warmup is allowed. Pressing down on a top tile (app1, app2) moves focus to
 * whichever bottom tile on that side last had focus. The host reads currentFocusView, isUpFocus
 * and checkFocus to learn where focus sits.
 */
package com.obsaria.gklauncher.ui.early.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.entity.Page1;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.ViewUtils;
import com.obsaria.gklauncher.view.EarlyEducationModelView;

public class Page4Fragment extends Fragment {

    private View page4_app1_parent_view1;
    private ImageView page4_app1_imageview;
    private View page4_app2_parent_view2;
    private ImageView page4_app2_imageview;
    private View page4_app3_parent_view3;
    private ImageView page4_app3_imageview;
    private View page4_app4_parent_view4;
    private ImageView page4_app4_imageview;
    private View page4_app5_parent_view4;
    private ImageView page4_app5_imageview;
    private View page4_app6_parent_view4;
    private ImageView page4_app6_imageview;

    /**
     * One dialog is shared by all six tiles. A click keeps it only while it is showing; otherwise
     * it is rebuilt with the clicked tile's icon URL. A second click during a visible download
     * therefore reuses the dialog already on screen.
     */
    private DownLoadingAppDialog downLoadingAppDialog;

    /**
     * Built once in onUpdate with rounded corners and optional RGB_565 decoding. setImage clones
     * it before adding a size override, so this shared instance never carries one tile's size.
     */
    private RequestOptions options;
    /**
     * True once an image load has been scheduled for the current view, so onResume and
     * triggerStartupWarmup do not schedule a second one. Only clearPic sets it back to false.
     */
    private boolean isUpdate;

    /**
     * Every tile's focus listener writes its own tile here, on gaining and on losing focus. It is
     * null until the first focus event.
     */
    private View currentFocusView;

    /**
     * Bottom-left tile (app3 or app4) that last had focus. It starts at app3, so pressing down
     * from app1 before any bottom tile has had focus lands on app3.
     */
    private int lastLeftBottomFocusId = R.id.page4_app3_parent_view3;
    /**
     * Same memory for the bottom-right pair (app5 or app6), defaulting to app6.
     */
    private int lastRightBottomFocusId = R.id.page4_app6_parent_view4;

    public View getCurrentFocusView() {
        return currentFocusView;
    }

    /**
     * Reads the id of currentFocusView, so a focus event must have set that field before this is
     * called.
     */
    public boolean isUpFocus() {
        int id = currentFocusView.getId();
        return id == R.id.page4_app1_parent_view1 || id == R.id.page4_app2_parent_view2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_page4, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        page4_app1_parent_view1 = rootView.findViewById(R.id.page4_app1_parent_view1);
        page4_app2_parent_view2 = rootView.findViewById(R.id.page4_app2_parent_view2);
        page4_app3_parent_view3 = rootView.findViewById(R.id.page4_app3_parent_view3);
        page4_app4_parent_view4 = rootView.findViewById(R.id.page4_app4_parent_view4);
        page4_app5_parent_view4 = rootView.findViewById(R.id.page4_app5_parent_view4);
        page4_app6_parent_view4 = rootView.findViewById(R.id.page4_app6_parent_view4);

        page4_app1_imageview = rootView.findViewById(R.id.page4_app1_imageview);
        page4_app2_imageview = rootView.findViewById(R.id.page4_app2_imageview);
        page4_app3_imageview = rootView.findViewById(R.id.page4_app3_imageview);
        page4_app4_imageview = rootView.findViewById(R.id.page4_app4_imageview);
        page4_app5_imageview = rootView.findViewById(R.id.page4_app5_imageview);
        page4_app6_imageview = rootView.findViewById(R.id.page4_app6_imageview);

        page4_app1_parent_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp1().getIconUrl());
                    }
                    // The app entry is read from BaseApplication at click time, so whatever config is
                    // loaded at that moment is what gets installed or launched.
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp1(), downLoadingAppDialog, page4_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page4_app2_parent_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp2().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp2(), downLoadingAppDialog, page4_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page4_app3_parent_view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp3().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp3(), downLoadingAppDialog, page4_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page4_app4_parent_view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp4().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp4(), downLoadingAppDialog, page4_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page4_app5_parent_view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp5().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp5(), downLoadingAppDialog, page4_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page4_app6_parent_view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp6().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage4().getApp6(), downLoadingAppDialog, page4_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        page4_app1_parent_view1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page4_app1_parent_view1;
                ViewUtils.viewChange9Cipian(v, v, hasFocus);
            }
        });
        // Only ACTION_DOWN of the down key is handled. Returning false when requestFocusById fails
        // lets the system's normal focus search handle the key.
        page4_app1_parent_view1.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return requestFocusById(lastLeftBottomFocusId);
                }
            }
            return false;
        });

        page4_app2_parent_view2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page4_app2_parent_view2;
                ViewUtils.viewChange9Cipian(v, v, hasFocus);
            }
        });
        // Mirrors app1's handler for the right column, sending down presses to the remembered
        // bottom-right tile.
        page4_app2_parent_view2.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return requestFocusById(lastRightBottomFocusId);
                }
            }
            return false;
        });

        page4_app3_parent_view3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page4_app3_parent_view3;
                // Recorded only on gain, so moving up to a top tile keeps this tile remembered for
                // the next down press.
                if (hasFocus) {
                    lastLeftBottomFocusId = R.id.page4_app3_parent_view3;
                }
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });

        page4_app4_parent_view4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page4_app4_parent_view4;
                if (hasFocus) {
                    lastLeftBottomFocusId = R.id.page4_app4_parent_view4;
                }
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });

        page4_app5_parent_view4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page4_app5_parent_view4;
                if (hasFocus) {
                    lastRightBottomFocusId = R.id.page4_app5_parent_view4;
                }
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });

        page4_app6_parent_view4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page4_app6_parent_view4;
                if (hasFocus) {
                    lastRightBottomFocusId = R.id.page4_app6_parent_view4;
                }
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });
    }

    /**
     * Looks the id up in the fragment's current root view. It returns false when the view is not
     * created, the id is missing, or the target is not VISIBLE, so the key goes unconsumed. The
     * focusable flags are forced on first because requestFocus returns false for a view that is
     * not focusable.
     */
    private boolean requestFocusById(int viewId) {
        View view = getView() != null ? getView().findViewById(viewId) : null;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return view.requestFocus();
        }
        return false;
    }

    /**
     * The view's plain tag remembers the last requested URL so repeated onUpdate runs do not
     * reload unchanged images. The tag is set before Glide starts, so a second call made while a
     * load is in flight is also skipped.
     */
    private void setImage(ImageView imageView, String picUrl) {
        Object currentUrl = imageView.getTag();
        // Skips when both values are null or the URL equals the tag. Example: tag "a" and picUrl
        // "a" skips; tag "a" and picUrl null loads; tag null and picUrl "b" loads and sets the tag
        // to "b".
        if (!(picUrl == null && currentUrl == null) && (picUrl == null || !picUrl.equals(currentUrl))) {
            imageView.setTag(picUrl);
            RequestOptions options = this.options;
            // Before layout getWidth returns 0, so the size falls back to the measured size and
            // then to a positive fixed layout-params size. Example: width 0, measured 0, params
            // 300 gives 300. MATCH_PARENT (-1) params are ignored, and if either side stays
            // unknown no override is added and Glide sizes the target itself.
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            if (width <= 0) {
                width = imageView.getMeasuredWidth();
            }
            if (height <= 0) {
                height = imageView.getMeasuredHeight();
            }
            if (width <= 0 || height <= 0) {
                ViewGroup.LayoutParams p = imageView.getLayoutParams();
                if (p != null) {
                    if (width <= 0 && p.width > 0) width = p.width;
                    if (height <= 0 && p.height > 0) height = p.height;
                }
            }
            if (width > 0 && height > 0) {
                // Cloning keeps the override on a copy; overriding this.options directly would pin
                // every later tile to this tile's size.
                options = this.options.clone().override(width, height);
            }
            Glide.with(this)
                    .asDrawable()
                    .load(picUrl)
                    .timeout(120000)
                    .apply(options)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    public void onUpdate() {
        // Posting with a 1000 ms delay runs the load on the main thread one second later. By then
        // the fragment may be detached, hence the checks at the top of run.
        page4_app1_imageview.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // getResources below throws once the fragment is detached, so the run stops
                    // here in that case.
                    if (!isAdded() || getContext() == null) {
                        return;
                    }
                    int currentPage = EarlyEducationModelView.getCurrentVisiblePage();
                    boolean warmupAllowed = EarlyEducationModelView.isSecondaryPageWarmupAllowed();
                    // Returning here still leaves isUpdate true, so this fragment schedules
                    // nothing more until clearPic resets it.
                    if (!EarlyEducationModelView.isCurrentPageVisible(3) && !warmupAllowed) {
                        return;
                    }

                    if (BaseApplication.launchConfigBean == null || BaseApplication.launchConfigBean.getZaojiaoModel() == null) {
                        return;
                    }
                    if (options == null) {
                        options = new RequestOptions();
                        // bitmapTransform returns new options carrying the rounded-corner
                        // transform; the radius is the sm_7 dimension converted to pixels and
                        // truncated to an int.
                        options = RequestOptions.bitmapTransform(new RoundedCorners((int) getResources().getDimension(R.dimen.sm_7)));
                        // When BaseApplication.isPicZip is set, decoding prefers RGB_565, which
                        // uses two bytes per pixel instead of four and has no alpha.
                        if (BaseApplication.isPicZip) {
                            options.format(DecodeFormat.PREFER_RGB_565);
                        }
                    }

                    Page1 page1 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage4();
                    if (page1 != null) {
                        setImage(page4_app1_imageview, page1.getApp1() != null ? page1.getApp1().getImgUrl() : null);
                        setImage(page4_app2_imageview, page1.getApp2() != null ? page1.getApp2().getImgUrl() : null);
                        setImage(page4_app3_imageview, page1.getApp3() != null ? page1.getApp3().getImgUrl() : null);
                        setImage(page4_app4_imageview, page1.getApp4() != null ? page1.getApp4().getImgUrl() : null);
                        setImage(page4_app5_imageview, page1.getApp5() != null ? page1.getApp5().getImgUrl() : null);
                        setImage(page4_app6_imageview, page1.getApp6() != null ? page1.getApp6().getImgUrl() : null);
                        // currentPage was read before the images were requested, and the ready
                        // signal is sent only when it was 0.
                        if (currentPage == 0) {
                            EarlyEducationModelView.markPrimaryPageReadyAndWarmupOthers();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * 若尚未加载过图片则触发一次 onUpdate（isUpdate 去重）。
     */
    public void triggerStartupWarmup() {
        // A null image view means onCreateView has not run yet, and onUpdate would fail when it
        // posts.
        if (isUpdate || page4_app1_imageview == null) {
            return;
        }
        isUpdate = true;
        onUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set after the call, which works because onUpdate only posts its work and
        // returns immediately.
        if (!isUpdate) {
            onUpdate();
            isUpdate = true;
        }

        // isInit is a static flag on EarlyEducationModelView, so only the first resume that finds
        // it false gives initial focus to app1.
        if (!EarlyEducationModelView.isInit) {
            EarlyEducationModelView.isInit = true;
            page4_app1_parent_view1.requestFocus();
        }
    }

    /**
     * Cancels each tile's Glide request and clears the flag, so the next onResume or
     * triggerStartupWarmup schedules a new load. Exceptions, such as Glide rejecting a fragment
     * with no host, are printed and skip the remaining clears.
     */
    public void clearPic() {
        try {
            isUpdate = false;
            Glide.with(this).clear(page4_app1_imageview);
            Glide.with(this).clear(page4_app2_imageview);
            Glide.with(this).clear(page4_app3_imageview);
            Glide.with(this).clear(page4_app4_imageview);
            Glide.with(this).clear(page4_app5_imageview);
            Glide.with(this).clear(page4_app6_imageview);
            page4_app1_imageview.setTag(null);
            page4_app2_imageview.setTag(null);
            page4_app3_imageview.setTag(null);
            page4_app4_imageview.setTag(null);
            page4_app5_imageview.setTag(null);
            page4_app6_imageview.setTag(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hasFocus is also true when a child of the tile holds focus, and it reads live focus state
     * rather than currentFocusView.
     */
    public boolean checkFocus() {
        return page4_app1_parent_view1.hasFocus() || page4_app2_parent_view2.hasFocus();
    }
}
