/*
 * Dialog that lets the user edit a title and an artist string. The constructor keeps the starting
 * values, and onCreate puts them into two edit fields. The OK button passes both texts, trimmed,
 * to the OkClickListener but does not close the dialog, so the listener must dismiss it. Cancel
 * only dismisses.
 */
package com.priratia.sdl.music.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priratia.sdl.music.R;

public class DowloadLrcSetDialog extends Dialog implements View.OnClickListener{
	String mtitle;
	String martist;
	OkClickListener mokClickListener;	
	EditText et_title;
	EditText et_artist;
	Button confirmbutton;
	Button cancelbutton;
	
	public DowloadLrcSetDialog(Context context, String title, String artist, OkClickListener okClickListener) {
		super(context, R.style.MyDialog);
	   this.mokClickListener = okClickListener;
		mtitle = title;
		martist = artist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_ok:
			{
				// Leading and trailing spaces are removed. An empty field is passed on as an empty
				// string, and nothing is checked before the call.
				String title = et_title.getText().toString().trim();
				String artist = et_artist.getText().toString().trim();
				if (mokClickListener != null)
					mokClickListener.onClickOk(title, artist);
			}
				break;
			case R.id.cancelButton:
				dismiss();
				break;
			default:break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setdownloadinfo);
                
    	et_title = (EditText)findViewById(R.id.et_title);
    	et_artist = (EditText)findViewById(R.id.et_artist);
    	et_title.setText(mtitle);
    	et_artist.setText(martist);
    	
    	// Places the cursor at the end of each prefilled text.
    	et_title.setSelection(et_title.getText().toString().length());
    	et_artist.setSelection(et_artist.getText().toString().length());
    	
        confirmbutton = (Button) findViewById(R.id.common_ok);
        cancelbutton = (Button) findViewById(R.id.cancelButton);
        cancelbutton.setOnClickListener(this);
        confirmbutton.setOnClickListener(this);
    }

    public interface OkClickListener
    {
		public void onClickOk(String title, String artist);
	}

}
