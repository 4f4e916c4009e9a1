/*
 * Shows short toasts with a custom layout_toast view whose textToast background is tinted by kind.
 * success, error and info each build a new toast with the success, danger or info color resource
 * and show it at once.
 */
package app.masterpos.parking.helper.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.masterpos.parking.R;

public class CustomToast extends Toast {

    /**
     * Private, so toasts are made only through the static helpers. The tint is applied to the text
     * view's background, so the layout's background drawable decides which shape gets colored.
     */
    private CustomToast(Context context, String text, ColorStateList color) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_toast,null);

        TextView textView = view.findViewById(R.id.textToast);
        textView.setText(text);
        this.setDuration(Toast.LENGTH_SHORT);
        textView.setBackgroundTintList(color);

        this.setView(view);
    }



    public static void success(Context context, String text){
        CustomToast toast = new CustomToast(
                context,
                text,
                ColorStateList.valueOf(context.getColor(R.color.success))
        );
        toast.show();
    }

    public static void error(Context context, String text){
        CustomToast toast = new CustomToast(
                context,
                text,
                ColorStateList.valueOf(context.getColor(R.color.danger))
        );
        toast.show();
    }

    public static void info(Context context, String text) {
        CustomToast toast = new CustomToast(
                context,
                text,
                ColorStateList.valueOf(context.getColor(R.color.info))
        );
        toast.show();
    }
}
