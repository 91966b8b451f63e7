/*
 * Shows the system settings screen. It sets the title from a string resource and shows the back
 * button, which closes the activity when tapped.
 */
package com.zentafen.matchapp.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentafen.matchapp.R;

public class SettingActivity extends Activity {
    private TextView textView;
    private Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting);
        
        textView = (TextView) findViewById(R.id.title_text);
        textView.setText(getResources().getString(R.string.system_setting));
        
        backBtn = (Button) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
