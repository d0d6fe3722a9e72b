package com.drasafen.doctor;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The dialog, its context and its views are held in static fields, so only one picker exists at a
 * time and each createDialog() call replaces the views the previous one set.
 */
public class TimerDialog extends Dialog{
    private static Context context = null;
    private static TimerDialog dialog = null;
    
    public static ImageView cancelButton;
    public static ImageView commitButton;
    public static TextView amButton, pmButton;
    
    public static DatePicker datePicker;
    
    /**
     * This is the only constructor that stores the context, so it must run before createDialog(), or
     * createDialog() inflates with a null context.
     */
    public TimerDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TimerDialog(Context context, int theme){
        super(context, theme);
    }

    /**
     * Builds a new dialog from the static context and fills the static view fields from its
     * layout; these views are read later by setTabSelected.
     */
    public static TimerDialog createDialog(){
        dialog = new TimerDialog(context, R.style.CustomAlterDialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.alter_dialog_timepicker, null);
        
        dialog.setContentView(layout);
        // Gravity and width are written straight into the window's attributes, so the picker sits
        // at the bottom and spans the full screen width.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        cancelButton = (ImageView) dialog.findViewById(R.id.iv_timer_cancel);
        commitButton = (ImageView) dialog.findViewById(R.id.iv_timer_commit);
        amButton = (TextView) dialog.findViewById(R.id.timer_button_am);
        pmButton = (TextView) dialog.findViewById(R.id.timer_button_pm);
        datePicker = (DatePicker) dialog.findViewById(R.id.dp_picker);
        return dialog;
    }
    /**
     * Drops the static context, dialog and views once the screen that built this picker is gone,
     * so they no longer keep that screen alive.
     */
    public void release(){
        if(dialog == this){
            context = null;
            dialog = null;
            cancelButton = commitButton = null;
            amButton = pmButton = null;
            datePicker = null;
        }
    }

    /**
     * 0为上半部分
     * 1为下半部分
     */
    public int setTabSelected(int current, int select){
        // Before createDialog() has run the views are still null, so nothing is restyled.
        if(dialog != null){
            if(current != select){
                if(select == 0){
                    current = 0;
                    amButton.setBackgroundResource(R.drawable.shape_timer_blue_left);
                    amButton.setTextColor(context.getResources().getColor(R.color.white));
                    pmButton.setBackgroundResource(R.drawable.shape_timer_white_right);
                    pmButton.setTextColor(context.getResources().getColor(R.color.gray_71));
                }else if(1 == select){
                    amButton.setBackgroundResource(R.drawable.shape_timer_white_left);
                    amButton.setTextColor(context.getResources().getColor(R.color.gray_71));
                    pmButton.setBackgroundResource(R.drawable.shape_timer_blue_right);
                    pmButton.setTextColor(context.getResources().getColor(R.color.white));
                    current = 1;
                }
            }
        }
        return current;
    }
}
