/*
 * Compound view that inflates memory_relativelayout and fills its number, unit and caption text
 * views. setMemUsage and the two-argument setMemorySize show a bare count with the unit hidden,
 * while setMemorySize(int) formats kilobytes and splits the unit suffix off the number.
 */
package com.master.booster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.RuntimeFlags;
import app.util.SizeFormatter2;

public class MemoryLayout extends RelativeLayout {

    private static final String TAG = "MemoryLayout";
    private TextView textView;
    private TextView sizeTxt;
    private TextView unitTxt;
    private Context context;

    public MemoryLayout(Context context) {
        super(context);
        initViews(context);
    }

    public MemoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MemoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.memory_relativelayout, this);
        textView = (TextView) findViewById(R.id.textview);
        sizeTxt = (TextView) findViewById(R.id.memory_size);
        unitTxt = (TextView) findViewById(R.id.memory_unit);
    }

    public void setMemUsage(int memUsage) {
        if(RuntimeFlags.enabled) {
            Log.d(TAG, "percent:"+memUsage);
        }
        sizeTxt.setText(memUsage+"");
        unitTxt.setText("%");
        // The % unit is set but hidden, so only the number shows.
        unitTxt.setVisibility(INVISIBLE);
        textView.setText(R.string.apps);
    }

	public void setMemorySize(int size, boolean small) {
        sizeTxt.setText(size+"");
        textView.setText(context.getResources().getString(R.string.apps));
        unitTxt.setVisibility(INVISIBLE);
    }

    /**
     * Unit visibility is not touched here, so it stays hidden if an earlier call hid it.
     */
    public void setMemorySize(int total) {
        String val = SizeFormatter2.formatKilobytes(total);
        // The last two characters are taken as the unit: a result like "512KB" shows "512" and
        // "KB"; a result ending in none of MB, GB or KB leaves number and unit unchanged while the
        // caption still switches.
        if(val.endsWith("MB")){
            unitTxt.setText("MB");
            sizeTxt.setText(val.substring(0, val.length() - 2));
        }else if(val.endsWith("GB")){
            unitTxt.setText("GB");
            sizeTxt.setText(val.substring(0, val.length() - 2));
        }else if(val.endsWith("KB")){
            unitTxt.setText("KB");
            sizeTxt.setText(val.substring(0, val.length() - 2));
        }
        textView.setText(R.string.clean_up);
    }

}
