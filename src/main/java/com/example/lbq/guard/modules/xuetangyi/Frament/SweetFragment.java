/*
 * Dialog that asks which kind of glucose reading to take, then starts SweetActivity with the
 * choice in the "aaa" extra (1 fasting, 2 after a meal) and closes the activity that hosted it.
 * onCreateDialog builds the view and wires both buttons to onClick before the dialog is created.
 */
package com.example.lbq.guard.modules.xuetangyi.Frament;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.xuetangyi.activity.SweetActivity;

public class SweetFragment extends DialogFragment implements View.OnClickListener{
    Button btn_xty_kflj,btn_xty_chlj;
    LayoutInflater inflater;
    View view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //获取该Activity里面的布局给View
        inflater=getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the window, and setView
        // places the view in it.
        view = inflater.inflate(R.layout.fragment_sweet, null);
        btn_xty_kflj = (Button) view.findViewById(R.id.btn_xty_kflj);
        btn_xty_chlj = (Button) view.findViewById(R.id.btn_xty_chlj);
        ButterKnife.bind(this,view);
        findObject();
        builder.setView(view);
        return builder.create();
    }

    private void findObject(){
        btn_xty_kflj.setOnClickListener(this);
        btn_xty_chlj.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_xty_kflj:
                Intent intent_kf = new Intent();
                intent_kf.setClass(getActivity(),SweetActivity.class);
                // SweetActivity reads this extra with a default of 0, and 0 makes it show this
                // dialog again, so only 1 or 2 leads to uploads.
                intent_kf.putExtra("aaa",1);
                startActivity(intent_kf);
                break;
            case R.id.btn_xty_chlj:
                Intent intent_ch = new Intent();
                intent_ch.setClass(getActivity(),SweetActivity.class);
                intent_ch.putExtra("aaa",2);
                startActivity(intent_ch);
                break;
        }
        // The screen that showed this choice closes with it; the one started above takes its place.
        getActivity().finish();
    }

}
