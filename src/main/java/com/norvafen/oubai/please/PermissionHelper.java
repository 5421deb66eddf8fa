/*
 * Forwards a permission check to checkSelfPermission, with one overload per activity type, and
 * returns PackageManager's granted or denied code.
 */
package com.norvafen.oubai.please;

public final class PermissionHelper {
    /**
     * checkSelfPermission exists from API 23, which is why GameActivity calls this only behind its
     * SDK_INT check.
     */
    public static int checkPermission(GameActivity context, String permissionName) {
        return context.checkSelfPermission(permissionName);
    }

    public static int checkPermission(JokerActivity context, String permissionName) {
        return context.checkSelfPermission(permissionName);
    }

    public static int checkPermission(ShareActivity context, String permissionName) {
        return context.checkSelfPermission(permissionName);
    }

}
