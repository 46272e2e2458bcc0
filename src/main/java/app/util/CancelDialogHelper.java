/*
 * Shows a custom dialog with a title, a message and two buttons, both of which only dismiss it,
 * through a lazily created shared instance.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

public class CancelDialogHelper {

    private static final String TAG = "abs";

    private static CancelDialogHelper instance;
    private Context context;

    private CancelDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * The first call's context is stored for the life of the instance; contexts passed to later
     * calls are ignored here.
     */
    public static CancelDialogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CancelDialogHelper(context);
        }
        return instance;
    }

    /**
     * Builds and inflates with its own context argument, not the stored one; showing it needs a
     * context that can host a window, such as an Activity.
     */
    public void showCancelDialog(Context context, String title, String messageTV) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must contain titleTV, messageTV, cancel_btn and ok_btn, or the lookups return
        // null and the calls on them throw.
        View fillin = inflater.inflate(R.layout.cancel_dialog_layout, null, false);
        TextView titleTV = (TextView) fillin.findViewById(R.id.titleTV);
        TextView messageTV2 = (TextView) fillin.findViewById(R.id.messageTV);
        titleTV.setText(title);
        messageTV2.setText(messageTV);
        ((TextView) fillin.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) fillin.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(fillin);
        dialog.show();
    }
}
