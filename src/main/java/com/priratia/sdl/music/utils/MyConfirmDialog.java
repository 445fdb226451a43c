/*
 * Two-button confirmation dialog that shows a title and a message. The three-argument constructor
 * uses fixed labels and makes the dialog its own listener, so either button only dismisses it. The
 * seven-argument constructor takes the labels and listeners from the caller. onCreate wires
 * whichever listeners are stored, so they must be set before the dialog is first shown.
 */
package com.priratia.sdl.music.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priratia.sdl.music.R;

public class MyConfirmDialog extends Dialog implements View.OnClickListener
{

    Button cancelbutton;
    String mtitle;
    String mMessage;
    String mCancelLabel;
    String mOkLabel;
    View.OnClickListener mCancelClickListener;
    View.OnClickListener mOkClickListener;

    /**
     * With this constructor both buttons get plain labels and only close the dialog.
     */
    public MyConfirmDialog(Context context, String title, String message)
    {
        super(context, R.style.MyDialog);
        mtitle = title;
        mMessage = message;
        mCancelLabel = "取消";
        mOkLabel = "确定";
        mCancelClickListener = this;
        mOkClickListener = this;
    }

    /**
     * A null listener leaves that button with no click handler, so tapping it does nothing and the
     * dialog stays open.
     */
    public MyConfirmDialog(Context context, String title, String message, String cancelLabel, String okLabel,
                           View.OnClickListener cancelClickListener, View.OnClickListener okClickListener)
    {
        super(context, R.style.MyDialog);
        mtitle = title;
        mMessage = message;
        mCancelLabel = cancelLabel;
        mOkLabel = okLabel;
        mCancelClickListener = cancelClickListener;
        mOkClickListener = okClickListener;
    }

    @Override
    public void onClick(View v)
    {
        // Runs only when this instance is the registered listener, which happens with the
        // three-argument constructor.
        switch (v.getId())
        {
        case R.id.cancelButton:
        case R.id.common_ok:
            dismiss();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        Button bt_cancelButton = (Button) findViewById(R.id.cancelButton);
        Button bt_common_ok = (Button) findViewById(R.id.common_ok);

        // Listeners given by the caller replace this class's onClick, so dismissing the dialog is
        // up to them.
        bt_cancelButton.setOnClickListener(mCancelClickListener);
        bt_common_ok.setOnClickListener(mOkClickListener);

        tv_title.setText(mtitle);
        tv_message.setText(mMessage);

        // The labels are set here rather than in the layout, so the stored strings replace any
        // text the layout gives the buttons.
        bt_cancelButton.setText(mCancelLabel);
        bt_common_ok.setText(mOkLabel);
    }

}
