/*
 * Shows a score-order button; whenever it gains focus, a dialog lists four sort orders, and the
 * chosen label replaces the button's text. Nothing else in this code reads the choice, so only the
 * visible label changes.
 */
package com.brivetor.funtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class FilterActivity extends Activity implements View.OnFocusChangeListener{
    
    private static final String TAG = FilterActivity.class.getSimpleName();
    private Button mFilterButtonScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        mFilterButtonScore = (Button)findViewById(R.id.bt_filter_score);
        mFilterButtonScore.setOnFocusChangeListener(this);
    }
    
    /**
     * Builds a new dialog on each call. The click listener captures the same final array the
     * dialog shows, so which always indexes one of the four labels.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择一个排列顺序");
        final String[] sortOrders ={"全部","最高评分","最高最热","最新更新"};
        
        builder.setItems(sortOrders, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mFilterButtonScore.setText(sortOrders[which]);
                
            }
        });
        builder.show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on every focus gain, so moving focus away and back opens the dialog again.
        if( hasFocus ){
            switch(v.getId()){
                case R.id.bt_filter_score:
                    showDialog();
                    break;
            }
        }
    }


}
