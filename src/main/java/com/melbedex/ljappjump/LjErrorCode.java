/*
 * Integer result codes passed to LjJumpCallback: zero is success, negatives are failures. The
 * network, server and decrypt codes do not appear in LjAppJump; onDegraded receives whatever code
 * the caught ApiException carries.
 */
package com.melbedex.ljappjump;

/**
 * LjAppJump 错误码。
 */
public final class LjErrorCode {

    private LjErrorCode() {
        // utility
    }

    /** 成功。 */
    public static final int SUCCESS = 0;

    /**
     * 网络异常。
     */
    public static final int ERR_NETWORK = -1;

    /**
     * 服务端错误。
     */
    public static final int ERR_SERVER = -2;

    /**
     * 解密失败。
     */
    public static final int ERR_DECRYPT = -3;

    /**
     * 调用 jumpApp 时 Wasu 未安装。
     */
    public static final int ERR_NOT_INSTALLED = -10;

    /**
     * startActivity 抛异常。
     */
    public static final int ERR_LAUNCH = -13;

    /**
     * channel 为空，jumpApp 时回调。
     */
    public static final int ERR_INVALID_CHANNEL = -4;

    /**
     * 调用 jumpApp 但未先 init。
     */
    public static final int ERR_NOT_INITIALIZED = -100;
}
