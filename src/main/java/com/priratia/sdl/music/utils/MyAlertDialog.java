/*
 * Reuses the confirm dialog's layout as an information box. The cancel button is hidden, and the
 * OK button gets fixed text and closes the dialog through onClick.
 */
package com.priratia.sdl.music.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priratia.sdl.music.R;

/**
 * One-button message dialog on the confirm dialog's layout; its button closes it.
 */
public class MyAlertDialog extends Dialog implements View.OnClickListener
{
    String mtitle;
    String mMessage;

    public MyAlertDialog(Context context, String title, String message)
    {
        // Title and message are only stored here; they reach the views in onCreate, once the
        // layout exists.
        super(context, R.style.MyDialog);
        mtitle = title;
        mMessage = message;
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        ((TextView) findViewById(R.id.tv_title)).setText(mtitle);
        ((TextView) findViewById(R.id.tv_message)).setText(mMessage);
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        Button bt_common_ok = (Button) findViewById(R.id.common_ok);
        bt_common_ok.setText("确定");
        bt_common_ok.setOnClickListener(this);
    }
}
