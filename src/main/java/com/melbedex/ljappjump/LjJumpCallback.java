/*
 * Receives exactly one outcome per jumpApp call; precondition errors arrive on the caller's
 * thread, all others on the main thread.
 */
package com.melbedex.ljappjump;

/**
 * 跳转结果回调。三种语义：
 *
 * - {@link #onSuccess()}：账号获取成功，正常跳转至 Wasu 端。
 * - {@link #onDegraded(int, String)}：账号获取失败，不带账号字段降级跳转至 Wasu 端。
 * - {@link #onError(int, String)}：未 init、channel 为空、Wasu 未安装或启动 Activity 失败。
 *
 * jumpApp 后台流程中的回调切到主线程执行。
 */
public interface LjJumpCallback {
    void onSuccess();

    /**
     * 降级跳转：账号获取失败，不传账号字段。
     *
     * @param errCode 账号获取失败的错码
     * @param message 失败描述
     */
    void onDegraded(int errCode, String message);

    void onError(int errCode, String message);
}
