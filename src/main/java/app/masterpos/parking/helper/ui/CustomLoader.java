/*
 * Shows a non-cancelable AlertDialog built from layout_loader whose textLoader view holds a status
 * message. show(String) replaces that text only when the message is non-empty, so an empty string
 * keeps the previous or layout-defined text.
 */
package app.masterpos.parking.helper.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.masterpos.parking.R;

public class CustomLoader extends AlertDialog {

    private TextView textView;
    public CustomLoader(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_loader, null);
        textView = view.findViewById(R.id.textLoader);

        setCancelable(false);
        setView(view);
        create();
    }

    public void show(String message) {
        if (!message.isEmpty()){
            textView.setText(message);
        }

        show();
    }

}
