/*
 * Holds the footer state of a load-more list item and maps it onto view visibility: callers set
 * loadState, then applyLoadState shows exactly one of the loading, fail and end views, or none, on
 * the bound holder. Subclasses supply the layout and the three child view ids. A load-end id of 0
 * means the layout has no end view, which both skips its visibility update and makes isLoadEnd
 * report true.
 */
package com.obsaria.gklauncher.view;

import com.obsaria.gklauncher.adapter.BaseViewHolder;

public abstract class LoadMoreView {

    /**
     * 1 全部隐藏，2 加载中，3 加载失败，4 加载结束
     */
    public int loadState = 1;

    public boolean loadEnd = false;

    /**
     * 如果loadmoreview 被复用  convert 不能复用了。必须在这里设置 view 的变化
     */
    public void applyLoadState(BaseViewHolder holder){
        // Every branch sets all three views, because a recycled holder keeps whatever visibility
        // the previous state left; a value outside 1 to 4 changes nothing and leaves that old
        // visibility in place.
        if (loadState == 1){
            setLoadingVisible(holder,false);
            setLoadFailVisible(holder,false);
            setLoadEndVisible(holder,false);
        }else if (loadState == 2){
            setLoadingVisible(holder,true);
            setLoadFailVisible(holder,false);
            setLoadEndVisible(holder,false);
        }else if (loadState == 3){
            setLoadingVisible(holder,false);
            setLoadFailVisible(holder,true);
            setLoadEndVisible(holder,false);
        }else if (loadState == 4){
            setLoadingVisible(holder,false);
            setLoadFailVisible(holder,false);
            setLoadEndVisible(holder,true);
        }
    }

    /**
     * 因为loadmore 复用的特殊性。不设置的话，复用就会出现问题
     * @param holder
     * @param visible
     */
    public final void setLoadingVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(),visible);
    }

    public final void setLoadFailVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadFailViewId(),visible);
    }

    /**
     * 加载结束的 view 不存在（id 为 0）时不做处理
     */
    public final void setLoadEndVisible(BaseViewHolder holder, boolean visible) {
        int loadingViewId = getLoadEndViewId();
        // A zero id skips the call, so a subclass without an end view can return 0 from
        // getLoadEndViewId.
        if (loadingViewId != 0){
            holder.setVisible(loadingViewId,visible);
        }
    }

    public abstract int getLayoutId();
    /**
     * load more view  加载更多
     *
     * @return
     */
    public abstract int getLoadingViewId();

    /**
     * load fail view 网络错误重试
     *
     * @return
     */
    public abstract int getLoadFailViewId();

    /**
     * load end view
     *
     * @return
     */
    public abstract int getLoadEndViewId();
    /**
     * @return 返回loadState状态
     *
     * 1, 2, 3, 4
     */
    public int getLoadState() {
        return loadState;
    }

    /**
     * 设置 loadState 状态
     * @param loadState   1, 2, 3, 4
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }
    /**
     * 是否loadEnd状态
     * @return
     */
    public final boolean isLoadEnd() {
        // With no end view in the layout, the footer counts as ended whatever the loadEnd flag
        // holds.
        if (getLoadEndViewId() == 0){
            return true;
        }
        return loadEnd;
    }
}
