/*
 * Holds the settings for one directory scan: root path, level, hidden-directory skipping, excluded
 * paths and depth bounds. The defaults are level 1, max depth 30 and min depth 15 unless a
 * constructor overrides them.
 */
package app.util;

import java.util.ArrayList;

public class ScanConfig {

    private static final int DEFAULT_LEVEL = 1;
    private static final int DEFAULT_MAX_DEPTH = 30;
    private static final int DEFAULT_MIN_DEPTH = 15;

    protected String path;
    /**
     * 扫描等级
     */
    protected int level;
    /**
     * 是否跳过隐藏目录
     */
    protected boolean skipHidden;
    /**
     * 排除扫描范围
     */
    protected ArrayList<String> exclusions;
    /**
     * 最大扫描深度
     */
    protected int maxDepth;
    /**
     * 最小扫描深度
     */
    protected int minDepth;

    /**
     * Every public constructor chains here first, so the exclusion list is never null and
     * skipHidden starts false.
     */
    private ScanConfig() {
        skipHidden = false;
        exclusions = new ArrayList<String>();
        maxDepth = DEFAULT_MAX_DEPTH;
        minDepth = DEFAULT_MIN_DEPTH;
    }

    public ScanConfig(String path) {
        this();
        this.path = path;
        level = DEFAULT_LEVEL;
    }

    public ScanConfig(String path, int level) {
        this();
        this.path = path;
        this.level = level;
    }

    public ScanConfig(String path, int level, int maxDepth, int minDepth) {
        this();
        this.path = path;
        this.level = level;
        this.maxDepth = maxDepth;
        this.minDepth = minDepth;
    }

    /**
     * 添加排除范围
     *
     * @param path
     */
    public void addExclusion(String path) {
        // Duplicates are kept; the path is added unchecked.
        exclusions.add(path);
    }

    /**
     * 复制扫描配置信息
     *
     * @return
     */
    public ScanConfig copy() {
        // The copy takes the path, level and depth bounds. Its exclusion list is a new empty one
        // and skipHidden is false, both from the private constructor.
        ScanConfig config = new ScanConfig();
        config.path = this.path;
        config.level = this.level;
        config.maxDepth = this.maxDepth;
        config.minDepth = this.minDepth;
        return config;
    }

    /**
     * 设置是否跳过隐藏目录
     *
     * @param skipHidden
     */
    public void setSkipHidden(boolean skipHidden) {
        this.skipHidden = skipHidden;
    }

}
