package com.solvavo.android;

import android.os.Build;

import com.solvavo.api.ui.LuaForm;

public final class SystemBarStyle {

    private static int defaultStatusBarColor;
    private static int defaultNavigationBarColor;

    private static int statusBarColor;
    private static int navigationBarColor;
    private static int cutoutMode;
    private static boolean lightStatusBar;

    private static int statusBarFlags;
    private static int navigationBarFlags;
    private static int lightStatusBarFlags;
    private static int cutoutFlags;

    /**
     * Sets the application's default status bar color.
     *
     * @param color Color value.
     */
    static void setDefaultStatusBarColor(int color) {
        defaultStatusBarColor = color;
    }

    /**
     * Sets the application's default navigation bar color.
     *
     * @param color Color value.
     */
    static void setDefaultNavigationBarColor(int color) {
        defaultNavigationBarColor = color;
    }

    /**
     * Applies the status bar color to the current activity window on the main thread.
     * Does nothing below API level 21.
     *
     * @param color Color value.
     */
    public static void setStatusBarColor(int color) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) return;
        KonyMain.runOnMainThread(new StatusBarColorTask(color));
    }

    /**
     * Applies the overriding status bar color if one is set, otherwise the default color.
     */
    public static void refreshStatusBarColor() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) return;
        setStatusBarColor((statusBarFlags & 0x01) == 0x01 ? statusBarColor :
                defaultStatusBarColor);
    }

    /**
     * Sets the overriding status bar color.
     *
     * @param color Color value.
     */
    public static void setStatusBarColorOverride(int color) {
        statusBarColor = color;
        statusBarFlags |= 0x01;

        /** Update imaging registry about the change of color value */
        LuaForm registry = LuaForm.getInstance();
        if (registry != null) registry.onStatusBarColorChanged();
    }

    /**
     * Unsets the overriding status bar color, so that the default color is used again.
     */
    public static void clearStatusBarColorOverride() {
        statusBarColor = 0x00;
        statusBarFlags &= 0xFFFFFFFE;

        /** Update imaging registry about the removal of color value */
        LuaForm registry = LuaForm.getInstance();
        if (registry != null) registry.onStatusBarColorChanged();
    }

    /**
     * Applies the navigation bar color to the current activity window on the main thread.
     * Does nothing below API level 21.
     *
     * @param color Color value.
     */
    public static void setNavigationBarColor(int color) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) return;
        KonyMain.runOnMainThread(new NavigationBarColorTask(color));
    }

    /**
     * Applies the overriding navigation bar color if one is set, otherwise the default color.
     */
    public static void refreshNavigationBarColor() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) return;
        setNavigationBarColor((navigationBarFlags & 0x02) == 0x02 ? navigationBarColor :
                defaultNavigationBarColor);
    }

    /**
     * Sets the overriding navigation bar color.
     *
     * @param color Color value.
     */
    public static void setNavigationBarColorOverride(int color) {
        navigationBarColor = color;
        navigationBarFlags |= 0x02;

        /** Update imaging registry about the change of color value */
        LuaForm registry = LuaForm.getInstance();
        if (registry != null) registry.onNavigationBarColorChanged();
    }

    /**
     * Unsets the overriding navigation bar color, so that the default color is used again.
     */
    public static void clearNavigationBarColorOverride() {
        navigationBarColor = 0x00;
        navigationBarFlags &= 0xFFFFFFFD;

        /** Update imaging registry about the removal of color value */
        LuaForm registry = LuaForm.getInstance();
        if (registry != null) registry.onNavigationBarColorChanged();
    }

    /**
     * Applies the system UI visibility of the current activity window on the main thread:
     * light status bar icons when true, cleared otherwise. Does nothing below API level 19.
     *
     * @param isLightStatusBar whether the flags are set.
     */
    public static void setLightStatusBar(boolean isLightStatusBar) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT) return;
        KonyMain.runOnMainThread(new LightStatusBarTask(isLightStatusBar));
    }

    /**
     * Applies the overriding value if one is set, otherwise false.
     */
    public static void refreshLightStatusBar() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT) return;
        setLightStatusBar((lightStatusBarFlags & 0x04) == 0x04 ? lightStatusBar : false);
    }

    /**
     * Sets the overriding value.
     *
     * @param isLightStatusBar whether the flags are set.
     */
    public static void setLightStatusBarOverride(boolean isLightStatusBar) {
        lightStatusBar = isLightStatusBar;
        lightStatusBarFlags |= 0x04;

        /** Update imaging registry about the change of value */
        LuaForm registry = LuaForm.getInstance();
        if (registry != null) registry.onLightStatusBarChanged();
    }

    /**
     * Unsets the overriding value.
     */
    public static void clearLightStatusBarOverride() {
        lightStatusBar = false;
        lightStatusBarFlags &= 0xFFFFFFFB;

        /** Update imaging registry about the removal of value */
        LuaForm registry = LuaForm.getInstance();
        if (registry != null) registry.onLightStatusBarChanged();
    }

    /**
     * Applies the display cutout mode on the main thread.
     * <p>
     * This method does not check for any invalid modes.
     * <p>
     * It is worthwhile noting that this will be executed only if the android SDK >= 14.
     *
     * @param mode Mode value.
     */
    public static void setDisplayCutoutMode(int mode) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
        KonyMain.runOnMainThread(new SystemUiVisibilityTask(mode, sdkVersion));
    }

    /**
     * Sets the overriding cutout mode.
     * <p>
     * This method does not check of valid inputs of mode. It should be checked from the caller.
     *
     * @param mode Mode value.
     */
    public static void setCutoutModeOverride(int mode) {
        cutoutMode = mode;
        cutoutFlags |= 0x08;

        /** Update imaging registry about the change of cutout mode value */
        LuaForm registry = LuaForm.getInstance();
        if (registry != null) registry.onCutoutModeChanged();
    }

    /**
     * Unsets the overriding cutout mode.
     */
    public static void clearCutoutModeOverride() {
        cutoutMode = 0;
        cutoutFlags &= 0xFFFFFFF7;

        /** Update imaging registry about the removal of cutout mode value */
        LuaForm registry = LuaForm.getInstance();
        if (registry != null) registry.onCutoutModeChanged();
    }

    /**
     * Applies the overriding cutout mode if one is set.
     */
    public static void refreshCutoutMode() {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
        if ((cutoutFlags & 0x08) == 0x08) {
            setDisplayCutoutMode(cutoutMode);
        }
    }
}
