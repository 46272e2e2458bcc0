/*
 * Shows a bottom-anchored dialog through one shared instance. getInstance replaces the stored
 * Context on every call, so the dialog attaches to the Context given most recently. showDialog
 * first records the current time in AppSettings, then builds a fresh Dialog whose two buttons only
 * dismiss it.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

/**
 * A lazily created singleton that uses the Context passed to its latest getInstance call. It
 * is not thread-safe.
 */
public class ChargeGuideDialog {
    private static final String TAG = "abj";
    private Context context;
    private static ChargeGuideDialog instance;

    public static ChargeGuideDialog getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeGuideDialog(context);
        }
        instance.context = context;
        return instance;
    }

    private ChargeGuideDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // The time is stored before the dialog is built, so it is recorded even if inflation or
        // show fails.
        AppSettings.getInstance().setChargeGuideShowTime(System.currentTimeMillis());
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.charge_guide_lock_screen_dialog_layout, null);
        ImageView close = (ImageView) contentView.findViewById(R.id.smart_charge_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        });
        TextView charge = (TextView) contentView.findViewById(R.id.smart_charge_button);
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        // Read only after setContentView: inflating with a null parent leaves the view without
        // layout params until the dialog attaches it.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Full screen width, and a fixed height of 412 dp converted to pixels.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        params.height = DisplayUtils.dipToPx(context, 412);
        contentView.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.BOTTOM);//可以自定义弹出的位置
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }
}
