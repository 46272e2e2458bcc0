/*
 * Builds a read-only device status screen. Each setup step reads one source (SystemStats,
 * SystemInfo, Build, DisplayUtils or CameraUtils) and writes text, progress values and visibility
 * into views of the activity_optimize layout. All of this runs once on the UI thread from
 * onCreate, and nothing refreshes it later. The usage bars share one rule: below 50 percent they
 * get the cpu_usage drawable, otherwise the memory_usage one. The only state passed between steps
 * is storageSizes, which the storage step fills and the memory-space step reads, so those two
 * steps must keep their order.
 */
package com.master.booster.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;
import com.master.booster.view.TopBarView;

import app.util.BaseActivity;
import app.util.CameraUtils;
import app.util.SystemStats;
import app.util.DisplayUtils;
import app.util.RuntimeFlags;
import app.util.SizeFormatter2;
import app.util.SystemInfo;

import java.util.Map;

public class MyDeviceStatusActivity extends BaseActivity {
    /**
     * Log tag built from the simple class name, used by the debug logging in the storage, CPU and
     * navigation-bar code.
     */
    private static final String TAG3 = MyDeviceStatusActivity.class.getSimpleName();
    // [0] total, [1] available, [2] used
    private long[] storageSizes;
    /**
     * Intent extra key whose int value onCreate copies into fullscreenAdKey.
     */
    public static final String EXTRA_FULLSCREEN_AD_KEY = "fullscreen_adkey";
    /**
     * Holds the EXTRA_FULLSCREEN_AD_KEY value, and stays 0 when the launching intent is null or
     * carries no such extra.
     */
    private int fullscreenAdKey = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(false);
        setContentView(R.layout.activity_optimize);
        Intent intent = getIntent();
        // The null guard leaves fullscreenAdKey at its default of 0 instead of throwing.
        if(intent != null){
            fullscreenAdKey = intent.getIntExtra(EXTRA_FULLSCREEN_AD_KEY, 0);
        }

        // Every section is filled only after setContentView, because each setup step looks up its
        // views in the inflated layout and findViewById would return null before that.
        setupViews();
    }

    /**
     * Runs the section fillers in a fixed order. setupStorageInfo must come before
     * setupMemorySpaceInfo, because it is the only place storageSizes is assigned, and the ROM and
     * SD rows stay unset when it has not been.
     */
    private void setupViews(){
        TopBarView topBarView = (TopBarView) findViewById(R.id.topBarView);
        topBarView.setWhiteTheme();
        topBarView.setAvoidShowInStatusBar();
        setupCpuInfo();
        setupRamInfo();
        setupStorageInfo();
        setupDeviceInfo();
        setupCpuHardwareInfo();
        setupMemorySpaceInfo();
        setupScreenInfo();
        setupMultiTouchInfo();
        setupSensorInfo();
    }

    private void setupCpuInfo(){
        ProgressBar cpuProgressBar = (ProgressBar) findViewById(R.id.cpu_progress);
        TextView cpuUsage = (TextView) findViewById(R.id.cpu_usage);
        // The fractional CPU load becomes a whole percentage by truncation. For example, 0.437
        // becomes 43, which is under 50 and so gets the cpu_usage drawable, while 0.5 or more gets
        // memory_usage.
        int cpuUsageValues = (int)(SystemStats.getCpuUsage() * 100);
        if(cpuUsageValues < 50){
            // The drawable is swapped before setProgress, so the bar draws the new value with the
            // chosen drawable.
            cpuProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.cpu_usage));
        } else {
            cpuProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.memory_usage));
        }
        cpuProgressBar.setProgress(cpuUsageValues);
        cpuUsage.setText(cpuUsageValues + "%");
    }

    private void setupRamInfo(){
        ProgressBar ramProgressBar = (ProgressBar) findViewById(R.id.ram_progress);
        TextView ramUsage = (TextView) findViewById(R.id.ram_usage);
        String ramUsageString = getString(R.string.ram_usage);
        long memoryTotalSize = SystemInfo.getInstance(BoostApplication.getInstance()).getTotalMemory();
        // Used RAM is total minus available from the same SystemInfo singleton. For example,
        // 4,000,000,000 − 1,500,000,000 = 2,500,000,000 bytes, and the ram_usage format string
        // receives the used value first and the total second.
        long ramUsedSize = (memoryTotalSize - SystemInfo.getInstance(BoostApplication.getInstance()).getAvailableMemory());

        String totalMemorySizeFormat = SizeFormatter2.formatBytes(memoryTotalSize);
        String ramUsedSizeFormat = SizeFormatter2.formatBytes(ramUsedSize);

        String ramUsageText = String.format(ramUsageString, ramUsedSizeFormat, totalMemorySizeFormat);
        // The bar percentage comes from getMemoryUsage, not from the used and total values above,
        // so the bar and the label are computed independently. The fraction is truncated the same
        // way as the CPU one.
        int ramUsagePercentage = (int)(SystemInfo.getInstance(BoostApplication.getInstance()).getMemoryUsage() * 100);

        ramUsage.setText(ramUsageText);
        if(ramUsagePercentage < 50){
            ramProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.cpu_usage));
        } else {
            ramProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.memory_usage));
        }
        ramProgressBar.setProgress(ramUsagePercentage);
    }

    private void setupStorageInfo(){
        // Storage stats are read only when the external storage state is MEDIA_MOUNTED. Otherwise
        // the whole storage row is hidden and storageSizes stays null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist){
            storageSizes = SystemInfo.getInstance(BoostApplication.getInstance()).getStorageStats();
            ProgressBar storageProgressBar = (ProgressBar) findViewById(R.id.storage_progress);
            TextView storageUsage = (TextView) findViewById(R.id.storage_usage);
            String storageUsageFormat = getString(R.string.storage_usage);
            String usedStorageSizeFormat = SizeFormatter2.formatBytes(storageSizes[2]);
            String totalServiceableSizeFormated = SizeFormatter2.formatBytes(storageSizes[0]);
            String storageUsageText = String.format(storageUsageFormat, usedStorageSizeFormat, totalServiceableSizeFormated);
            // Used over total as a float fraction: 16 GiB used of 64 GiB gives 0.25, so the bar
            // shows 25 and gets the cpu_usage drawable. With a total of 0 the float division gives
            // NaN or Infinity instead of throwing, and the int cast below turns those into 0 or
            // Integer.MAX_VALUE.
            float f1 = storageSizes[2] / (float)(storageSizes[0]);

            storageUsage.setText(storageUsageText);
            int systemStorageUsagePercentage = (int)(f1 * 100);
            if(systemStorageUsagePercentage < 50){
                storageProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.cpu_usage));
            } else {
                storageProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.memory_usage));
            }
            storageProgressBar.setProgress(systemStorageUsagePercentage);
            // Raw byte counts are logged only when RuntimeFlags.enabled is set.
            if(RuntimeFlags.enabled){
                Log.d(TAG3, "totalSize:" + storageSizes[0] + ",availableSize:" + storageSizes[1] + ",usedSize:" + storageSizes[2]);
            }
        } else {
            RelativeLayout storageUsageRelativeLayout = (RelativeLayout) findViewById(R.id.storage_layout);
            storageUsageRelativeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills OS version, manufacturer and model, the Build.DISPLAY string and root state, and
     * always hides the IMEI row. It then fills the camera rows only if CAMERA permission is
     * already granted.
     */
    private void setupDeviceInfo() {
        TextView androidVersionTextView = (TextView) findViewById(R.id.android_version);
        TextView RootStateTextView = (TextView) findViewById(R.id.root_state);
        TextView brand = (TextView) findViewById(R.id.phone_brand);
        TextView model = (TextView) findViewById(R.id.firmware);
        String buildModel = Build.MODEL;
        String buildBrand = Build.MANUFACTURER;
        boolean isRooted = SystemInfo.getInstance(BoostApplication.getInstance()).isRooted();
        String androidRootVersion = Build.VERSION.RELEASE;
        String androidImei = Build.DISPLAY;
        boolean debug = RuntimeFlags.enabled;
        // The release string gets an "Android " prefix, so release 9 shows "Android 9".
        androidVersionTextView.setText("Android " + androidRootVersion);
        // The manufacturer is upper-cased and joined to the model with one space.
        brand.setText(buildBrand.toUpperCase() + " " + buildModel);
        model.setText(androidImei);
        LinearLayout imeiLayout = (LinearLayout) findViewById(R.id.imei_layout);
        // The IMEI row is hidden unconditionally, and nothing on this screen fills it.
        imeiLayout.setVisibility(View.GONE);
        if(isRooted){
            RootStateTextView.setText(getString(R.string.rooted));
        } else {
            RootStateTextView.setText(getString(R.string.not_rooted));
        }
        // Permission is only checked here, never requested. Without it both camera rows are hidden
        // and CameraUtils is never called.
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        boolean permissionGranted = permissionState == PackageManager.PERMISSION_GRANTED;
        if(permissionGranted){
            showCameraPixels();
        } else {
            View backCameraView = (View)findViewById(R.id.back_camera_layout);
            View fontCameraView = (View)findViewById(R.id.front_camera_layout);
            backCameraView.setVisibility(View.GONE);
            fontCameraView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills in the camera megapixel rows.
     */
    public void showCameraPixels(){
        TextView backCameraText = (TextView) findViewById(R.id.back_camera_pixel);
        TextView fontCameraText = (TextView) findViewById(R.id.front_camera_pixel);
        int backCameraId = CameraUtils.findBackCameraId();
        int frontCameraId = CameraUtils.findFrontCameraId();
        // Each camera row is filled only when the id returned by CameraUtils equals the matching
        // CameraInfo facing constant; any other value hides that row instead.
        if(backCameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
            String megapixelText = CameraUtils.getMegapixelText(backCameraId);
            backCameraText.setText(megapixelText);
        } else {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.back_camera_layout);
            linearLayout.setVisibility(View.GONE);
        }
        if(frontCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
            String megapixelText = CameraUtils.getMegapixelText(frontCameraId);
            fontCameraText.setText(megapixelText);
        } else {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.front_camera_layout);
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads CPU details as a map keyed cpu_name, cpu_cores and cpu_hardware. The hardware row is
     * hidden when its entry is null or empty, while name and cores are written as returned.
     */
    private void setupCpuHardwareInfo(){
        LinearLayout cpuHardwareLayout = (LinearLayout) findViewById(R.id.cpu_hardware_layout);
        TextView cpuHardware = (TextView) findViewById(R.id.cpu_hardware);
        TextView cpuModel = (TextView) findViewById(R.id.cpu_model);
        TextView cpuCoreCount = (TextView) findViewById(R.id.cpu_cores);
        TextView cpuFrequency = (TextView) findViewById(R.id.cpu_frequency);
        // Unlike the guarded log below, this one runs on every call and queries getCpuInfo and all
        // three frequency getters only to build the message.
        Log.d(TAG3, "cpuName:" + SystemInfo.getInstance(BoostApplication.getInstance()).getCpuInfo()
                + ",:" + SystemInfo.getInstance(BoostApplication.getInstance()).getCurrentCpuFreq()
                + ",maxFrequency:" + SystemInfo.getInstance(BoostApplication.getInstance()).getMaxCpuFreq()
                + ",minFrequency:" + SystemInfo.getInstance(BoostApplication.getInstance()).getMinCpuFreq());
        Map<String, String> cpuInfo = SystemInfo.getInstance(BoostApplication.getInstance()).getCpuInfo();
        String cpuModelString = cpuInfo.get("cpu_name");
        String cpuCoreCounts = cpuInfo.get("cpu_cores");
        cpuModel.setText(cpuModelString);
        // A core count of "8" displays as "8 Cores".
        cpuCoreCount.setText(cpuCoreCounts + " Cores");
        if(RuntimeFlags.enabled){
            Log.d(TAG3, "cpu_hardware：" + cpuInfo.get("cpu_hardware"));
        }

        if(!TextUtils.isEmpty(cpuInfo.get("cpu_hardware"))){
            cpuHardware.setText(cpuInfo.get("cpu_hardware"));
        } else {
            cpuHardwareLayout.setVisibility(View.GONE);
        }
        // The frequency row shows getMaxCpuFreq's value as returned, with no formatting added
        // here.
        cpuFrequency.setText(SystemInfo.getInstance(BoostApplication.getInstance()).getMaxCpuFreq());
    }

    /**
     * Shows RAM and ROM as available and total in whole megabytes through the ram_use and rom_use
     * format strings, with the available value first.
     */
    public void setupMemorySpaceInfo(){
        TextView ramSpace = (TextView) findViewById(R.id.ram_space);
        TextView romSpace = (TextView) findViewById(R.id.rom_space);
        TextView sdSpace = (TextView) findViewById(R.id.sd_space);
        long ramTotalSize = bytesToMb(SystemInfo.getInstance(BoostApplication.getInstance()).getTotalMemory());
        long ramAvailableSize = bytesToMb (SystemInfo.getInstance(BoostApplication.getInstance()).getAvailableMemory());
        // Example: a total of 3,221,225,472 bytes gives 3072, so the total argument is "3072MB",
        // while the available number is passed without a unit.
        ramSpace.setText(String.format(getString(R.string.ram_use), ramAvailableSize + "", ramTotalSize + "MB"));

        // storage sizes are only read when external storage is mounted
        if (this.storageSizes != null) {
            // Here index 0 is total and index 1 is available; the used value at index 2 is not
            // shown in this row.
            long romTotalSize = bytesToMb(this.storageSizes[0]);
            long romAvailableSize = bytesToMb(this.storageSizes[1]);
            String romUseTv = String.format(getString(R.string.rom_use), romAvailableSize + "", romTotalSize + "MB");
            romSpace.setText(romUseTv);
            // The SD row reuses the ROM text, so both rows show the same external storage figures.
            sdSpace.setText(romUseTv);
        }
    }

    /**
     * Integer division by 1,048,576 truncates, so 1,572,864 bytes (1.5 MB) becomes 1. The constant
     * is an int, but the division is done in long because bytes is long.
     */
    private long bytesToMb(long bytes){
        return bytes / (1024 * 1024);
    }

    private void setupScreenInfo(){
        TextView screenResolution = (TextView) findViewById(R.id.screen_resolution);
        TextView screenDensity = (TextView) findViewById(R.id.screen_density);
        String screenResolutionFormat = getString(R.string.screen_resolution_data);
        // The navigation bar height is added to DisplayUtils' height, for example 1794 + 126 =
        // 1920. The shown resolution therefore includes the bar area whenever
        // getNavigationBarHeight finds one.
        int height = DisplayUtils.getScreenHeightPx() + getNavigationBarHeight(this);
        String resolution = String.format(screenResolutionFormat, DisplayUtils.getScreenWidthPx(this) + "", height + "");
        screenResolution.setText(resolution);
        // Density is shown as the raw dpi value with a " DPI" suffix, for example "480 DPI".
        screenDensity.setText(DisplayUtils.getDensityDpi() + " DPI");
    }

    /**
     * Writes supported or not supported depending on SystemInfo.hasMultiTouch for this activity's
     * context.
     */
    public void setupMultiTouchInfo(){
        TextView screenMultiTouch = (TextView) findViewById(R.id.screen_multi_touch);
        if(SystemInfo.getInstance(BoostApplication.getInstance()).hasMultiTouch(this)){
            screenMultiTouch.setText(getString(R.string.supported));
        } else {
            screenMultiTouch.setText(getString(R.string.not_supported));
        }
    }

    /**
     * Static, so it needs only a Context. It returns the framework's navigation_bar_height
     * dimension in pixels whenever the identifier lookup for config_showNavigationBar gives a
     * non-zero id, and returns 0 when that lookup gives 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if(id != 0){
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            Log.d(TAG3, "height：" + resourceId);
            Log.d(TAG3, "height：" + context.getResources().getDimensionPixelSize(resourceId));
            return context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Sets each sensor row to supported or not supported from SystemInfo.hasSensor, using the
     * numeric type given at each call. Every check goes through SystemInfo.getInstance again.
     */
    private void setupSensorInfo() {
        TextView accelerometer = (TextView) findViewById(R.id.accelerometer_sensor);
        TextView magneticField = (TextView) findViewById(R.id.magnetic_field_sensor);
        TextView orientation = (TextView) findViewById(R.id.orientation_sensor);
        TextView gyroscope = (TextView) findViewById(R.id.gyroscope_sensor);
        TextView light = (TextView) findViewById(R.id.light_sensor);
        TextView proximity = (TextView) findViewById(R.id.distance_sensor);
        TextView temperature = (TextView) findViewById(R.id.temperature_sensor);
        boolean hasAccelerometer = SystemInfo.getInstance(BoostApplication.getInstance()).hasSensor(1);
        if (hasAccelerometer) accelerometer.setText(getString(R.string.supported));
        else accelerometer.setText(getString(R.string.not_supported));
        boolean hasMagneticField = SystemInfo.getInstance(BoostApplication.getInstance()).hasSensor(2);
        if (hasMagneticField) magneticField.setText(getString(R.string.supported));
        else magneticField.setText(getString(R.string.not_supported));
        boolean hasOrientation = SystemInfo.getInstance(BoostApplication.getInstance()).hasSensor(3);
        if (hasOrientation) orientation.setText(getString(R.string.supported));
        else orientation.setText(getString(R.string.not_supported));
        boolean hasGyroscope = SystemInfo.getInstance(BoostApplication.getInstance()).hasSensor(4);
        if (hasGyroscope) gyroscope.setText(getString(R.string.supported));
        else gyroscope.setText(getString(R.string.not_supported));
        boolean hasLight = SystemInfo.getInstance(BoostApplication.getInstance()).hasSensor(5);
        if (hasLight) light.setText(getString(R.string.supported));
        else light.setText(getString(R.string.not_supported));
        boolean hasTemperature = SystemInfo.getInstance(BoostApplication.getInstance()).hasSensor(7);
        if (hasTemperature) temperature.setText(getString(R.string.supported));
        else temperature.setText(getString(R.string.not_supported));
    }


    /**
     * Returns true for every instance, so any BaseActivity logic keyed on isFullScreen treats this
     * screen as full-screen.
     */
    @Override
    public boolean isFullScreen(){
        return true;
    }
}
