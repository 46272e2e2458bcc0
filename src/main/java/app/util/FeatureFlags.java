package app.util;

/**
 * 用于在程序化检测对于统一版本中的不同功能的显示
 */
public class FeatureFlags {
    // 开启统计缓存信息,默认关闭
    public static final boolean ENABLE_CACHE = false;

    /** 调试模式 */
    public static final boolean DEBUG_MODE = true;

    //启用统计跟踪
    public static final boolean ENABLE_TRACKING = false;

    //启用 Ads
    public static final boolean ENABLE_ADS = false;
}
