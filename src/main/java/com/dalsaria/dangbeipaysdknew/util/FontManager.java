/*
 * Keeps one shared FontManager, created when getInstance first loads InstanceHolder, and loads
 * Typeface objects from app assets.
 */
package com.dalsaria.dangbeipaysdknew.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * 
 * 字体加载管理
 *
 */
public class FontManager {
    
    private static final String TAG = FontManager.class.getSimpleName();

    /**
     * 构造方法
     */
    private FontManager() {
    }

    public static class InstanceHolder {
        //创建单例
        private static FontManager INSTANCE = new FontManager();
    }

    /**
     * 获取实例
     * @return 返回该类实例
     */
    public static FontManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 创建Typeface对象
     * @param manager AssetManager
     * @param filePath 字体文件存在的路径
     * @return 返回Typeface对象
     */
    public Typeface createTypeface(AssetManager manager, String filePath) {
        // Any Throwable, such as a missing or unreadable font file, is swallowed, so callers must
        // handle a null result.
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(manager, filePath);
        } catch (Throwable e) {
        }
        return typeface;
    }
}
