/*
 * Holds the string keys and integer codes the app uses for its statistics and preferences, grouped
 * into sections by comment. It has no methods. Every member is a static final primitive or String
 * initialized with a literal, so javac inlines the values into callers, and changing one requires
 * recompiling them.
 */
package app.util;

public class PrefKeys {

    /**
     * 首页各种通用统计key
     */

    /*************************** Activity数据统计 ****************/
    public static final String KEY_SCENE = "scene";
    public static final String KEY_TIME = "time";

    /**
     * 从外层通知点击进入外层
     */
    public static final String KEY_ACC_PAGE = "accpage"; // activity

    /**
     * 停止弹窗
     */
    public static final String KEY_STOP_DIALOG = "stop_dialog"; // activity
    /**
     * Both keys extend the KEY_STOP_DIALOG value with a suffix, so all three strings stay
     * distinct.
     */
    public static final String KEY_STOP_DIALOG_CONTINUE = "stop_dialog_continuebt"; // activity
    public static final String KEY_STOP_DIALOG_STOP = "stop_dialog_stopbt"; // activity

    /**
     * 页面显示统计 来源
     */
    public static final String KEY_ACCELERATE_SHOW = "accelerate_show"; // activity
    /**
     * Equals the KEY_ACCELERATE_SHOW value followed by "_from".
     */
    public static final String KEY_ACCELERATE_SHOW_FROM = "accelerate_show_from"; // activity

    /**
     * 手机加速界面快速搜索 是否拦截键入标示
     */
    public static final String KEY_IS_IPT = "is_ipt"; // activity

    /*************************** 主界面数据统计接口 ****************/
    public static final String KEY_MAIN_CIRCLE_ICON = "m_circle_ic"; // 点击图标统计
    public static final String KEY_MAIN_PAGE = "mainpage"; // Activity统计
    public static final String KEY_SELF = "self";
    public static final String KEY_MAIN_CIRCLE = "maincircle"; // 左滑统计
    public static final String KEY_DT = "dt";
    public static final String KEY_MAIN_AD = "mainad";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_POS = "pos";
    /**
     * Holds "action", the same string as KEY_ACTION and KEY_LMK_ACTION, so the three would
     * overwrite one another if used in one map.
     */
    public static final String KEY_MAIN_ACTION = "action";
    public static final String KEY_SHN = "shn";

    /**
     * 主页面统计
     */
    public static final String KEY_SLEF = "slef";

    public static final String KEY_MAIN_CIRCLE_CLICK = "m_circle_cl"; // 左滑点击统计
    public static final String KEY_MAIN_SETTING = "main_setting";
    public static final String KEY_SETTING_PAGE = "setting_pg"; // app通用 设置界面的访问量


    /**
     * 警告界面统计
     */
    public static final String KEY_CHARGE_STATE = "charge_st";
    public static final String KEY_CHARGE_PAGE = "charge_pg"; // app通用 警告界面的访问量
    /**
     * Holds "charge_st", the same string as KEY_CHARGE_STATE, so either name produces the same
     * key.
     */
    public static final String KEY_CHARGE_STATE_ALIAS = "charge_st"; // 别名统计
    /**
     * First of the scene ids declared here; SECOND to SIXTH continue with 2 to 6, so every scene
     * id is distinct.
     */
    public static final int SCENE_ID_MAIN = 1;

    /**
     * 垃圾清理统计
     */
    public static final String KEY_TRASH_CMK = "trash_cmk";
    /**
     * The trash keys all share the "trash_" prefix and differ only in the letters after it.
     */
    public static final String KEY_TRASH_CNS = "trash_cns";
    public static final String KEY_TRASH_CNC = "trash_cnc";

    public static final String KEY_TRASH_CPS = "trash_cps";
    public static final String KEY_TRASH_CPBC = "trash_cpbc";
    public static final String KEY_TRASH_CRPS = "trash_crps";
    public static final String KEY_TRASH_CMPIC = "trash_cmpic";

    /**
     * 清理提示框即垃圾清理统计
     */
    public static final String KEY_RDK = "rdk"; // nw+uid perference key
    /**
     * KEY_ACTION, KEY_SHOW, KEY_CLICK and KEY_CLOSE hold the same strings as the matching KEY_LMK_
     * constants below.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_SHOW = "show"; // 显示
    public static final String KEY_CLICK = "click"; // 点击
    public static final String KEY_CLOSE = "close"; // 关闭

    /**
     * 配置统计
     */
    public static final String KEY_FROM = "from"; // 来源
    public static final String KEY_LMK = "lmk"; // nw+uid perference key
    /**
     * These four repeat the strings of KEY_ACTION, KEY_SHOW, KEY_CLICK and KEY_CLOSE one for one.
     */
    public static final String KEY_LMK_ACTION = "action";
    public static final String KEY_LMK_SHOW = "show"; // 显示
    public static final String KEY_LMK_CLICK = "click"; // 点击
    public static final String KEY_LMK_CLOSE = "close"; // 关闭

    public static final String KEY_BMK = "bmk"; // nw+uid perference key

    public static final String KEY_SIZE = "size";
    public static final String KEY_PGVK = "pgvk"; // nw+uid perference key
    public static final String KEY_PGVSS = "pgvss";
    /**
     * PGV_TYPE_A and PGV_TYPE_B are the codes 1 and 2.
     */
    public static final int PGV_TYPE_A = 1;
    public static final int PGV_TYPE_B = 2;

    public static final String KEY_PGVC = "pgvc"; // nw+uid perference key
    /**
     * C and D reuse the values 1 and 2 of A and B, so a stored number alone cannot tell A from C
     * or B from D.
     */
    public static final int PGV_TYPE_C = 1;
    public static final int PGV_TYPE_D = 2;
    public static final String KEY_ESP = "esp";

    public static final String KEY_SWIPE_STATE = "swipe_st"; // 左右滑入口点击统计
    public static final String KEY_IGNORE_STATE = "ignore_st";
    public static final String KEY_IGNORE_PAGE = "ignore_pg";
    public static final String KEY_IPG_ICON = "ipg_aicon";
    public static final String KEY_IPG_PAGE = "ipg_apg";
    public static final String KEY_IGNORE_ADD = "ignore_add";
    public static final String KEY_ADD_PKG = "add_pkg"; // 添加的应用包名统计
    public static final String KEY_LAUNAGE_STATE = "launage_st"; // 语言切换入口点击统计
    public static final String KEY_LAUNAGE_PAGE = "launage_pg"; // 语言切换界面访问量
    public static final String KEY_ABOUT_STATE = "about_st"; // 关于入口点击统计
    public static final String KEY_ABOUT_PAGE = "about_pg"; // 关于界面访问量

    /**
     * Rmc 统计
     */
    public static final String KEY_RMC = "rmc";
    /**
     * Each rm key differs from the others only in its last letter.
     */
    public static final String KEY_RMI = "rmi";
    public static final String KEY_RMO = "rmo";
    public static final String KEY_RMV = "rmv";
    public static final String KEY_RMF = "rmf";
    public static final String KEY_RMP = "rmp";

    /**
     * 异常数据统计
     */
    public static final String KEY_XCPTN = "xcptn";
    /**
     * 验签的统计项
     */
    public static final String KEY_SIGN = "sign";

    /**********************************************************************************************
     * 统一返回内容统计
     */
    public static final String KEY_S_N = "s_n";

    /**
     * KEY_S_H and KEY_S_D share the "s_" prefix with KEY_S_N.
     */
    public static final String KEY_S_H = "s_h";

    public static final String KEY_S_D = "s_d";

    /**
     * A compile-time true constant, so branches that test it are settled when callers are
     * compiled.
     */
    public static final boolean ENABLED_FLAG = true;

    /**
     * 归因
     */
    public static final String KEY_INSTALL_REFERRER = "install_referrer";

    /**
     * KEY_R_T and KEY_R_T_D extend this value step by step with "_t" and then "_d".
     */
    public static final String KEY_R = "r";

    public static final String KEY_R_T = "r_t";

    public static final String KEY_R_T_D = "r_t_d";
    /**
     * 通知的统计接口
     */
    public static final String KEY_MAIN_NOTIFY = "main_notify";

    public static final String KEY_SNLOF = "snlof";

    /**
     * "showt" and "clickt" differ from KEY_SHOW and KEY_CLICK only by a trailing "t".
     */
    public static final String KEY_SHOWT = "showt";

    public static final String KEY_CLICKT = "clickt";

    /**
     * 1. landing page 相关统计
     */

    public static final String KEY_LANDING_PAGE = "landingpage";

    /**
     * Each landing prefix ends in an underscore so that a suffix can be appended, e.g. this prefix
     * plus "1" gives "landing_sh_1".
     */
    public static final String KEY_LANDING_SH_PREFIX = "landing_sh_";

    public static final String KEY_LANDING_BTCL_PREFIX = "landing_btcl_";

    public static final String KEY_LANDING_RECL_PREFIX = "landing_recl_";

    public static final String KEY_LANDING_BACL_PREFIX = "landing_bacl_";

    public static final String KEY_SASSV = "sassv";

    public static final String KEY_SP_MK = "sp_mk";

    public static final String KEY_SP_PS = "sp_ps";
    /**
     * cooler 统计
     */
    public static final String KEY_COOLER_MK = "cooler_mk";

    /**
     * Every cooler key shares the "cooler_" prefix with KEY_COOLER_MK.
     */
    public static final String KEY_COOLER_MPCC = "cooler_mpcc";

    public static final String KEY_COOLER_MPCS = "cooler_mpcs";

    public static final String KEY_COOLER_CCS = "cooler_ccs";

    public static final String KEY_COOLER_CCFS = "cooler_ccfs";

    public static final String KEY_COOLER_CDBC = "cooler_cdbc";

    public static final String KEY_COOLER_SPS = "cooler_sps";

    public static final int SCENE_ID_SECOND = 2;

    public static final String KEY_PGESK = "pgesk";

    public static final String KEY_ESPSK = "espsk";


    public static final int SCENE_ID_THIRD = 3;

    /**
     * STATE_OFF and STATE_ON are 0 and 1.
     */
    public static final int STATE_OFF = 0;

    public static final int STATE_ON = 1;

    public static final String KEY_SSK = "ssk";

    public static final String KEY_FWP = "fwp";

    /**
     * The hpci keys differ only in their last letter.
     */
    public static final String KEY_HPCIK = "hpcik";

    public static final String KEY_HPCIA = "hpcia";

    public static final String KEY_HPCIS = "hpcis";

    public static final String KEY_HPCIC = "hpcic";


    /**
     * Continues the scene id sequence after SCENE_ID_THIRD with 4, 5 and 6.
     */
    public static final int SCENE_ID_FOURTH = 4;

    public static final int SCENE_ID_FIFTH = 5;

    public static final int SCENE_ID_SIXTH = 6;

}
