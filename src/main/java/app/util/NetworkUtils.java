/*
 * Classifies the active connection into wifi, mobile generations or none, and opens HTTP
 * connections that go through the system proxy on mobile data. A single ConnectivityManager is
 * fetched once and cached for all static methods. openConnection2 asks isMobileNetwork first, then
 * ProxyHelper for host and port, and falls back to a direct connection when either is missing.
 * ProxyHelper picks a proxy API by platform level and reaches one of them only by reflection.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class NetworkUtils {

    /**
     * define the network type
     */
    public static final int NETWORK_NONE = -1;
    /**
     * Return codes shared by getNetworkClass and getNetworkKind; NETWORK_MOBILE comes only from
     * getNetworkKind, and the 2G, 3G and 4G codes come only from getNetworkClass.
     */
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_MOBILE = 4;

    public static final int NETWORK_4G = 5;

    private static final boolean DEBUG = false;
    private static final String TAG = "NetworkUtils";

    /**
     * In the classifiers below these numbers are compared against NetworkInfo.getType(), not
     * getSubtype().
     */
    private static final int SUBTYPE_EVDO_0 = 6;
    private static final int SUBTYPE_HSUPA = 9;
    private static final int SUBTYPE_EDGE = 2;
    private static final int SUBTYPE_1XRTT = 7;
    private static final int SUBTYPE_EVDO_B = 12;
    private static final int SUBTYPE_LTE = 13;
    private static final int SUBTYPE_EHRPD = 14;
    private static final int SUBTYPE_HSPAP = 15;

    /**
     * Filled from the first caller's Context and reused afterwards, so later calls never consult
     * their own Context for it.
     */
    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * get network type
     *
     * @return the network type
     */
    public static int getNetworkClass(Context context) {
        // A null manager or no active network both give NETWORK_NONE.
        ConnectivityManager connectMgr = getConnectivityManager(context);
        if (connectMgr == null) {
            return NETWORK_NONE;
        }
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            int nSubType = networkInfo.getSubtype();
            // Connection types equal to TYPE_WIFI, 6 or 9 all count as wifi.
            if (nType == ConnectivityManager.TYPE_WIFI
                    || nType == SUBTYPE_EVDO_0
                    || nType == SUBTYPE_HSUPA) {
                return NETWORK_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE
                    || (nType == SUBTYPE_1XRTT && nSubType > 0)) {
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return NETWORK_3G;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NETWORK_4G;

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    default:
                        return NETWORK_2G;
                }
            } else if (nType == SUBTYPE_EDGE || nType == SUBTYPE_1XRTT) {
                return NETWORK_NONE;
            }

            // Any other connected type not matched above is reported as 2G.
            return NETWORK_2G;
        } else {
            return NETWORK_NONE;
        }
    }

    /**
     * get network Type
     *
     * @return the network type
     */
    public static int getNetworkKind(Context context) {
        // Coarser than getNetworkClass: it ignores subtypes, so type 7 always gives NETWORK_NONE
        // here even when getNetworkClass would grade it by subtype.
        ConnectivityManager connectMgr = getConnectivityManager(context);
        if (connectMgr == null) {
            return NETWORK_NONE;
        }

        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI
                    || nType == SUBTYPE_EVDO_0
                    || nType == SUBTYPE_HSUPA) {
                return NETWORK_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            } else if (nType == SUBTYPE_EDGE || nType == SUBTYPE_1XRTT) {
                return NETWORK_NONE;
            } else {
                // Any unmatched type counts as mobile, not none.
                return NETWORK_MOBILE;
            }
        } else {
            return NETWORK_NONE;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectMgr = getConnectivityManager(context);
        if (connectMgr == null) {
            return false;
        } else {
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            // A connection still being set up counts as available; no active network gives false.
            return info != null && info.isConnectedOrConnecting();
        }
    }

    private static boolean isMobileNetwork(Context context) {
        ConnectivityManager connectMgr = getConnectivityManager(context);
        if (connectMgr == null) {
            return false;
        } else {
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            // Only TYPE_MOBILE matches, so on wifi or any other type openConnection2 never looks
            // up a proxy.
            return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }

    public static HttpURLConnection openConnection2(Context context, String urlString) throws IOException {
        Proxy proxy = null;
        String host = null;
        int port = -1;
        boolean isMobileNetwork = NetworkUtils.isMobileNetwork(context);
        if (isMobileNetwork) {
            host = ProxyHelper.getProxyHost(context, urlString);
            port = ProxyHelper.getProxyPort(context, urlString);
        }
        // A proxy is used only when both lookups succeed: the host must be non-null and the port
        // must differ from the -1 that getProxyPort returns when none is found.
        if (host != null && port != -1) {
            try {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
                URL url = new URL(urlString);
                return (HttpURLConnection) url.openConnection(proxy);
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException, for example from InetSocketAddress with a port outside
                // 0 to 65535, is logged and the code falls through to a direct connection; a
                // malformed URL still throws to the caller.
                Log.w(TAG, "Unexpected exception: ", e);
            }
        }
        // Just fallback to simplest form:
        URL url = new URL(urlString);
        // Opened with no explicit proxy, so the platform's default proxy selection applies.
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * A separate helper class to hide usage of APIs that are not
     * available at certain levels.
     */
    public static class ProxyHelper {

        private static Method proxyMethod = null;

        static {
            try {
                proxyMethod = android.net.Proxy.class.getMethod("getProxy", Context.class, String.class);
            } catch (NoSuchMethodException e) {
                proxyMethod = null;
            }
        }

        /**
         * Returns the proxy host for the given url.
         *
         * @return proxy host.
         */
        @SuppressWarnings("deprecation")
        public static String getProxyHost(Context context, String url) {
            // Below API 16 the Context-based call is used and API 17 and above use the default
            // host, so only API 16 reaches the reflected call.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                return android.net.Proxy.getHost(context);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return android.net.Proxy.getDefaultHost();
            }
            // Jelly Bean: look the proxy up through the reflected getProxy method
            if (proxyMethod != null) {
                try {
                    // A null receiver is passed because getProxy is static; a null result or
                    // NO_PROXY gives null.
                    Proxy proxy = (Proxy) proxyMethod.invoke(null, context, url);
                    if (proxy != null && proxy != Proxy.NO_PROXY) {
                        // The proxy address is cast straight to InetSocketAddress to read its host
                        // name.
                        return ((InetSocketAddress) proxy.address()).getHostName();
                    }
                } catch (IllegalAccessException e) {
                    // no proxy host available
                } catch (InvocationTargetException e) {
                    // no proxy host available
                }
            }
            return null;
        }

        @SuppressWarnings("deprecation")
        public static int getProxyPort(Context context, String url) {
            // -1 is the no-proxy value that openConnection2 checks for.
            int port = -1;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                return android.net.Proxy.getPort(context);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return android.net.Proxy.getDefaultPort();
            }
            // Jelly Bean: look the proxy up through the reflected getProxy method
            if (proxyMethod != null) {
                // Same arguments as in getProxyHost, passed as an explicit array instead of
                // varargs.
                Object[] args = new Object[2];
                args[0] = context;
                args[1] = url;
                try {
                    Proxy proxy = (Proxy) proxyMethod.invoke(null, args);
                    if (proxy != null && proxy != Proxy.NO_PROXY) {
                        return ((InetSocketAddress) proxy.address()).getPort();
                    }
                } catch (IllegalAccessException e) {
                    // no proxy port available
                } catch (InvocationTargetException e) {
                    // no proxy port available
                }
            }
            return port;
        }
    }
}
