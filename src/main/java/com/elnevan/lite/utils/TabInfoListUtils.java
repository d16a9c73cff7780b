package com.elnevan.lite.utils;

import com.elnevan.lite.bean.TabInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The home feed's tabs when the start-up config has none, and comparing two tab lists.
 */
public class TabInfoListUtils {
    private static final String DEFAULT_TABS = "["
            + "{\"category\":\"0\",\"tabName\":\"推荐\",\"tabTitle\":\"推荐\"},"
            + "{\"category\":\"10\",\"tabName\":\"关注\",\"tabTitle\":\"关注\"},"
            + "{\"category\":\"1\",\"tabName\":\"视频\",\"tabTitle\":\"视频\"},"
            + "{\"category\":\"2\",\"tabName\":\"图片\",\"tabTitle\":\"图片\"},"
            + "{\"category\":\"3\",\"tabName\":\"段子\",\"tabTitle\":\"段子\"}]";

    public static List<TabInfo> getDefaultTabs() {
        return new Gson().fromJson(DEFAULT_TABS, new TypeToken<List<TabInfo>>() {
        }.getType());
    }

    /** Whether the new list has other tabs than the shown one (none given counts as no change). */
    public static boolean isTabListChanged(List<TabInfo> shown, List<TabInfo> latest) {
        if (latest == null) {
            return false;
        }
        if (shown == null || shown.size() != latest.size()) {
            return true;
        }
        for (int i = 0; i < shown.size(); i++) {
            TabInfo a = shown.get(i);
            TabInfo b = latest.get(i);
            if (!equal(a.getCategory(), b.getCategory()) || !equal(a.getTabName(), b.getTabName())
                    || !equal(a.getTabTitle(), b.getTabTitle())) {
                return true;
            }
        }
        return false;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
