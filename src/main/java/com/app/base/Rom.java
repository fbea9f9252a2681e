/*
 * Detects the vendor ROM by reading system properties through the getprop shell command, and sends
 * notch queries and settings to the matching vendor helper. Huawei is checked first, then Xiaomi,
 * Oppo and Vivo, and the first match wins. Android 9 and later falls back to the AndroidP helper
 * only when no vendor property matched. Each vendor check starts a new getprop process, so
 * hasNotch may run up to four before it falls back.
 */
package com.app.base;

import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;

import com.app.base.rom.AndroidP;
import com.app.base.rom.ColorOs;
import com.app.base.rom.EMUI;
import com.app.base.rom.FuntouchOs;
import com.app.base.rom.MIUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Rom {

	/**
	 * A ROM counts as present when its property reads back non-empty.
	 */
	private static String EMUI_ROM_VERSION = "ro.build.version.emui";
	private static String MIUI_ROM_VERSION = "ro.miui.ui.version.code";
	private static String OPPO_ROM_VERSION = "ro.build.version.opporom";
	private static String VIVO_ROM_VERSION = "ro.vivo.os.version";

	// 通过 getprop 读取系统属性，读取失败时返回 null
	static String getSystemProperty(String name) {
		String value = null;
		BufferedReader bufferedReader = null;
		try {
			// If getprop prints nothing, readLine returns null and trim throws a
			// NullPointerException, which the Exception handler swallows, so value stays null.
			bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("getprop " + name).getInputStream()), 1024);
			value = bufferedReader.readLine().trim();
		} catch (IOException ignored) {
		} catch (Exception ignored) {
		} catch (Throwable th) {
			// Only Errors reach this handler, since every Exception is caught above; the reader is
			// closed before rethrowing.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ignored) {

				}
			}
			throw th;
		}
		// On the normal and swallowed-exception paths the reader is closed here instead.
		if (bufferedReader != null) {
			try {
				bufferedReader.close();
			} catch (IOException ignored) {}
		}
		return value;
	}

	/**
	 * 专注：此处针对华为、小米特殊处理，其他的Android厂商的异形屏暂不处理
	 */
	public static boolean forceHideNotch() {
		// 针对华为机型：
		if (isEmui()) {
			// Huawei is checked before Xiaomi; every other ROM returns false.
			return EMUI.forceHideNotch();
		}

		// 针对小米机型：
		if (isMiui()) {
			return MIUI.forceHideNotch();
		}

		return false;
	}

	/**
	 * 是否有挖孔屏
	 *
	 * @param window
	 * @return
	 */
	public static boolean hasNotch(@NonNull Window window) {
		if (isEmui()) {
			return EMUI.hasNotch(window);
		} else if (isMiui()) {
			return MIUI.hasNotch(window);
		} else if (isOppo()) {
			return ColorOs.hasNotch(window);
		} else if (isVivo()) {
			return FuntouchOs.hasNotch(window);
		} else if (Rom.isAndroid28orAbove()) {
			return AndroidP.hasNotch(window);
		}
		return false;
	}

	// 设置应用程序是否使用挖孔区域
	public static void useNotchArea(@NonNull Window window, boolean useNotch){
		// With no Oppo or Vivo branch here, those devices on Android 9 or later reach the AndroidP
		// helper.
		if (isEmui()) {
			EMUI.useNotchArea(window, useNotch);
		} else if (isMiui()) {
			MIUI.useNotchArea(window, useNotch);
		} else if (Rom.isAndroid28orAbove()) {
			AndroidP.useNotchArea(window, useNotch);
		}
	}

	public static boolean isAndroid19orAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isAndroid21orAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isAndroid23orAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isAndroid28orAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}

	public static boolean isEmui() {
		return !TextUtils.isEmpty(getSystemProperty(EMUI_ROM_VERSION));
	}

	public static boolean isFlyme() {
		// Reads Build.DISPLAY instead of getprop, so this check starts no process.
		String str = Build.DISPLAY;
		return !TextUtils.isEmpty(str) && str.contains("Flyme");
	}

	public static boolean isMiui() {
		return !TextUtils.isEmpty(getSystemProperty(MIUI_ROM_VERSION));
	}

	public static boolean isOppo() {
		return !TextUtils.isEmpty(getSystemProperty(OPPO_ROM_VERSION));
	}

	public static boolean isVivo(){
		return !TextUtils.isEmpty(getSystemProperty(VIVO_ROM_VERSION));
	}
}
