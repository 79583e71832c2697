/*
 * Shows a menu of health-device tiles and sends each tap to its screen. On creation it first loads
 * the saved account and token from shared preferences into two fields. It then wires every tile
 * and the back icon to the single onClick switch. Only the health tile passes the account and
 * token on, as intent extras. The device tiles start their screens with no extras and leave this
 * screen open under them. The back icon and the system back key both bring MainActivity forward
 * with FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
 */
package com.example.lbq.guard.modules.zonghepingjia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.HealthActivity;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_ewenji.activity.EwjActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_feihuoliang.activity.FhlActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.activity.ShActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.activity.TzcActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.activity.XtyActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyaji.activity.XyjActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyangyi.activity.XyyActivity;

public class AssessActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Tile containers found in findObject; onClick tells their clicks apart by view id, so a new
     * tile needs both a findViewById with setOnClickListener and a matching case in the switch.
     */
    private  RelativeLayout rl_health,rl_zhjk_ewj,rl_zhjk_sh,rl_zhjk_xty,rl_zhjk_tzc,rl_zhjk_xyj,rl_zhjk_xyy,rl_zhjk_fhl;
    private ImageView iv_jkda_fh;// 返回键
    /**
     * Filled from shared preferences in onCreate and read only by the health tile, which passes
     * both fields on as extras.
     */
    private String read_shoujihao_tzc;//  帐号
    private String read_token_tzc;// token

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess);
        // Runs before findObject so the account and token are loaded before any tile can be
        // tapped.
        read_duqu_tzc();
        findObject();
    }
    // 初始化控件
    private void findObject() {
        iv_jkda_fh = (ImageView) findViewById(R.id.iv_jkda_fh);
        iv_jkda_fh.setOnClickListener(this);
        rl_zhjk_tzc = (RelativeLayout) findViewById(R.id.rl_zhjk_tzc);
        rl_zhjk_tzc.setOnClickListener(this);
        rl_zhjk_sh = (RelativeLayout) findViewById(R.id.rl_zhjk_sh);
        rl_zhjk_sh.setOnClickListener(this);
        rl_zhjk_xyj = (RelativeLayout) findViewById(R.id.rl_zhjk_xyj);
        rl_zhjk_xyj.setOnClickListener(this);
        rl_zhjk_xyy = (RelativeLayout) findViewById(R.id.rl_zhjk_xyy);
        rl_zhjk_xyy.setOnClickListener(this);
        rl_zhjk_fhl = (RelativeLayout) findViewById(R.id.rl_zhjk_fhl);
        rl_zhjk_fhl.setOnClickListener(this);
        rl_zhjk_xty = (RelativeLayout) findViewById(R.id.rl_zhjk_xty);
        rl_zhjk_xty.setOnClickListener(this);
        rl_zhjk_ewj = (RelativeLayout) findViewById(R.id.rl_zhjk_ewj);
        rl_zhjk_ewj.setOnClickListener(this);
        rl_health = (RelativeLayout) findViewById(R.id.rl_health);
        rl_health.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId())
       {
           //返回键
           case R.id.iv_jkda_fh:
           {
               // Unlike the tile cases, this one calls finish, so this screen leaves the stack
               // instead of staying beneath MainActivity.
               Intent intent_iv_jkda_fh = new Intent(this, MainActivity.class);
               // 清除栈中目标之上的活动
               intent_iv_jkda_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent_iv_jkda_fh);
               finish();
           }
           break;
           // 健康详情
           case R.id.rl_health:
           {
               Intent intent_rl_health = new Intent(this, HealthActivity.class);
               // The extra keys reuse this class's field names, and the receiving screen has to
               // read exactly these two strings.
               intent_rl_health.putExtra("read_shoujihao_tzc",read_shoujihao_tzc);
               intent_rl_health.putExtra("read_token_tzc",read_token_tzc);
               // 清除栈中目标之上的活动
               intent_rl_health.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent_rl_health);
           }
           break;
           // 体脂秤
           case R.id.rl_zhjk_tzc:
           {
               // No extras are passed here; EwjActivity, for one, reads the account and token from
               // the same preference files itself.
               Intent intent_rl_zhjk_tzc = new Intent(this, TzcActivity.class);
               // 清除栈中目标之上的活动
               intent_rl_zhjk_tzc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent_rl_zhjk_tzc);
           }
           break;
           // 手环
           case R.id.rl_zhjk_sh:
           {
               Intent intent_rl_zhjk_sh = new Intent(this, ShActivity.class);
               // 清除栈中目标之上的活动
               intent_rl_zhjk_sh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent_rl_zhjk_sh);
           }
           break;
           // 血压计
           case R.id.rl_zhjk_xyj:
           {
               Intent intent_rl_zhjk_xyj = new Intent(this, XyjActivity.class);
               // 清除栈中目标之上的活动
               intent_rl_zhjk_xyj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent_rl_zhjk_xyj);
           }
           break;
           // 血氧仪
           case R.id.rl_zhjk_xyy:
           {
               Intent intent_rl_zhjk_xyy = new Intent(this, XyyActivity.class);
               // 清除栈中目标之上的活动
               intent_rl_zhjk_xyy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent_rl_zhjk_xyy);
           }
           break;
           // 肺活量
           case R.id.rl_zhjk_fhl:
           {
               Intent intent_rl_zhjk_fhl = new Intent(this, FhlActivity.class);
               // 清除栈中目标之上的活动
               intent_rl_zhjk_fhl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent_rl_zhjk_fhl);
           }
           break;
           // 血糖仪
           case R.id.rl_zhjk_xty:
           {
               Intent intent_rl_zhjk_xty = new Intent(this, XtyActivity.class);
               // 清除栈中目标之上的活动
               intent_rl_zhjk_xty.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent_rl_zhjk_xty);
           }
           break;
           // 耳温计
           case R.id.rl_zhjk_ewj:
           {
               Intent intent_rl_zhjk_ewj = new Intent(this, EwjActivity.class);
               // 清除栈中目标之上的活动
               intent_rl_zhjk_ewj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent_rl_zhjk_ewj);
           }
           break;
           default:
               break;
       }
    }
    //返回键
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen by default; MainActivity is then started with
        // CLEAR_TOP so back lands on it, and finish is called as the back icon case does.
        super.onBackPressed();
        Intent intent_iv_jkda_fh = new Intent(this, MainActivity.class);
        // 清除栈中目标之上的活动
        intent_iv_jkda_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_jkda_fh);
        finish();
    }
    // 读取账号
    public void read_mima_tzc(String total_shoujihao_tzc)
    {
        // Looks up key account in the private preference file mima; the argument is only the
        // fallback returned when the key is absent.
        SharedPreferences sharedPreferences = getSharedPreferences("mima", Context.MODE_PRIVATE);
        read_shoujihao_tzc = sharedPreferences.getString("account", total_shoujihao_tzc); // 读取出来的账号
    }
    // 读取token
    public void read_token_tzc(String token_tzc)
    {
        // Same pattern with key token in the file token; a missing key leaves the field equal to
        // the fallback.
        SharedPreferences sharedPreferences = getSharedPreferences("token", Context.MODE_PRIVATE);
        read_token_tzc = sharedPreferences.getString("token", token_tzc); // 读取出来的token
    }
    // 账号和token读取
    private void read_duqu_tzc() {
        // Each field is passed as its own fallback, and both are still null on this first call, so
        // a missing preference leaves the field null and the health tile then sends null extras.
        read_mima_tzc(read_shoujihao_tzc);
        read_token_tzc(read_token_tzc);
    }

}
