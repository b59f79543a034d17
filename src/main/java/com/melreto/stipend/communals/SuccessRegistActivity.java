/*
 * Shows the screen that follows registration. It reads a title, a user name and a teacher flag
 * from the launching intent, fills three text views, and sends the user on to MainActivity when
 * the button is pressed.
 */
package com.melreto.stipend.communals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melreto.stipend.MainActivity;
import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseNetActivity;

public class SuccessRegistActivity extends BaseNetActivity {

	private TextView jzzh;
	private TextView titlesuccess;
	private TextView usernamel;
	private String titleshow;
	private String usershow;
	private String jzzhshow;
	private RelativeLayout relativeLayout3;
	private Boolean teacherorstudent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sucreg);
		
		 Intent i=getIntent(); 
		 titleshow = i.getStringExtra("titles"); 
		 usershow = i.getStringExtra("userName"); 	
		 // If the extra is absent it reads as false, so the section hidden below stays visible
		 // unless the caller sets the flag.
		 teacherorstudent = i.getBooleanExtra("teacher", false); 
		 // Derived display value: the user name "abc" gives "abc_jz"; with no userName extra, Java
		 // string concatenation yields "null_jz".
		 jzzhshow = usershow+"_jz";
		 
		 indata();
	}
	
	
	
	
	
	private void indata() {
		relativeLayout3 = (RelativeLayout)findViewById(R.id.relativeLayout3);
		
		
		titlesuccess = (TextView)findViewById(R.id.tv_gx);
		
		
		usernamel = (TextView)findViewById(R.id.usernamel);
		
		jzzh = (TextView)findViewById(R.id.jzzh);
		
		titlesuccess.setText(titleshow);
		usernamel.setText(usershow);
		jzzh.setText(jzzhshow);
		
		if(teacherorstudent){
			relativeLayout3.setVisibility(View.GONE);
		}
		
		gotologin = (Button)findViewById(R.id.bt_gologin);
		gotologin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SuccessRegistActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so pressing back from MainActivity does not
				// return here.
				SuccessRegistActivity.this.finish();
			}
		});
		
	}

	private Button gotologin;
}
