/*
 * Small state machine for the block flag and the boot token it was set in; DeviceDisableGuard
 * saves both fields after each update.
 */
package com.obsaria.gklauncher.ui.device;

/**
 * 记录禁用状态及其所属的开机会话。已禁用时，只有在同类开机标识发生变化且允许解除时才按新配置更新。
 */
public final class DeviceDisableSession {
    private boolean blocked;
    private String blockedBoot;

    public DeviceDisableSession(boolean blocked, String blockedBoot) {
        this.blocked = blocked;
        this.blockedBoot = blockedBoot == null ? "" : blockedBoot;
    }

    /**
     * @param configuredDisabled 新的 otherSetting 是否声明禁用
     * @param allowUnblock       为 true 时才允许在新的开机会话中按新配置解除禁用
     */
    public boolean update(String currentBoot, boolean configuredDisabled, boolean allowUnblock) {
        if (blocked) {
            // Example: blocked in "count:5", update("count:6", false, true) clears the block,
            // while update("count:5", false, true) keeps it.
            if (allowUnblock && isNewBoot(blockedBoot, currentBoot)) {
                blocked = configuredDisabled;
                blockedBoot = configuredDisabled ? currentBoot : "";
            }
        } else if (configuredDisabled) {
            blocked = true;
            blockedBoot = currentBoot;
        }
        return blocked;
    }

    private static boolean isNewBoot(String savedBoot, String currentBoot) {
        if (savedBoot == null || currentBoot == null || savedBoot.equals(currentBoot)) return false;
        int savedType = savedBoot.indexOf(':');
        int currentType = currentBoot.indexOf(':');
        // A token counts as a new boot only if both share the same prefix before the first ':';
        // "count:5" against a "kernel:" token is not new, and a token without ':' never is.
        return savedType > 0 && savedType == currentType
                && savedBoot.substring(0, savedType).equals(currentBoot.substring(0, currentType));
    }

    public boolean isBlocked() { return blocked; }
    public String getBlockedBoot() { return blockedBoot; }
}
