/*
 * Home screen that shows the latest reading state for seven device kinds and a sliding side menu
 * with the user's name, avatar, profile entry and logout button. onCreate binds the views, loads
 * the user name, gender, phone number and token from SharedPreferences, and passes the token and
 * phone as JSON to HttpPost.doAsyncPost_zuixin together with handler_main. The handler parses the
 * reply's "data" array and gives every record to seven per-device methods; each acts only on
 * records with its own deviceType and sets that device's status icon, status label, date and time.
 * The seven flag fields are shared between the handler, which resets them, and the per-device
 * methods, which can only clear them. Tile taps open the matching activity, logout posts the
 * encrypted token and opens BeginActivity, and two back presses within two seconds end the
 * process.
 */
package com.example.lbq.guard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lbq.guard.R;
import com.example.lbq.guard.down.OkHttpManager;
import com.example.lbq.guard.land.begin.activity.BeginActivity;
import com.example.lbq.guard.menu.SlidingMenu;
import com.example.lbq.guard.modules.ewenji.activity.WarmActivity;
import com.example.lbq.guard.modules.feihuoyi.activity.LungActivity;
import com.example.lbq.guard.modules.gerenziliao.PersonalActivity;
import com.example.lbq.guard.modules.shouhuan.activity.HandActivity;
import com.example.lbq.guard.modules.tizhicheng.activity.FatActivity;
import com.example.lbq.guard.modules.xuetangyi.activity.SweetActivity;
import com.example.lbq.guard.modules.xueyaji.activity.PressActivity;
import com.example.lbq.guard.modules.xueyangyi.activity.OximeterActivity;
import com.example.lbq.guard.modules.zonghepingjia.activity.AssessActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,Serializable{
    private SlidingMenu mMenu; //侧滑菜单
    private LinearLayout lnlo_tzc,lnlo_sh,lnlo_xyj,lnlo_xyy,lnlo_fhy,lnlo_xty,lnlo_ewj,lnlo_jkda,lnlo_sz;//主页各模块入口
    private RelativeLayout rllt_grzl; //左侧滑个人资料
    private Button btn_tcdqzh; //左侧滑退出当前账号
    /**
     * Holds the time of the last back press that showed the exit toast; starting at 0 means the
     * first press is always more than 2000 ms later, so it only shows the toast.
     */
    private long firstTime = 0;  /*第一次按返回的时间*/

    /**
     * Stays null until read_duqu_main copies the saved token in, which happens before the
     * home-data request is built.
     */
    private String read_token_main; //读取登录成功返回的token
    private String read_userName_main;//读取用户名
    private String read_shoujihao_main; //读取手机号
    private TextView tv_cehua_mingzi; //侧滑用户名
    /**
     * Gender code from the "total_xingbie" preference; 0 selects the male avatar, 1 the female
     * one, and any other value leaves the layout's default image.
     */
    private int duqu_xingbie_personal;
    private ImageView iv_cehua_touxiang; //侧滑栏头像

    /**
     * Raw reply text from the last home-data message; replaced on every message.
     */
    private String result; //接收主页最新数据返回的信息

    private ImageView iv_tzc_zhuangtai,iv_sh_zhuangtai,iv_xyj_zhuangtai,iv_xyy_zhuangtai,iv_fhy_zhuangtai,iv_xty_zhuangtai,iv_ewj_zhuangtai;//7个设备状态图标
    private TextView tv_tzc_zhuangkuang,tv_sh_zhuangkuang,tv_xyj_zhuangkuang,tv_xyy_zhuangkuang,tv_fhy_zhuangkuang,tv_xty_zhuangkuang,tv_ewj_zhuangkuang; //7个设备状态
    private TextView tv_tzc_shijian,tv_sh_shijian,tv_xyj_shijian,tv_xyy_shijian,tv_fhy_shijian,tv_xty_shijian,tv_ewj_shijian;
    private TextView tv_tzc_riqi,tv_sh_riqi,tv_xyj_riqi,tv_xyy_riqi,tv_fhy_riqi,tv_xty_riqi,tv_ewj_riqi;
    /**
     * Written by each per-device method from the record's "status" key; with several matching
     * records the last one processed wins, and the value is not read elsewhere in this class.
     */
    private String status; //命名测量状态

    /**
     * Each is set to true at the start of every handler message and only ever set to false
     * afterwards, so one abnormal record for a device keeps it marked abnormal for the rest of
     * that message.
     */
    private boolean tzc_flag,sh_flag,xyj_flag,xyy_flag,fhy_flag,xty_flag,ewj_flag; //7个设备的状态标识符，异常/正常

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findObject, because findViewById only searches the layout set here and
        // would return null without it.
        setContentView(R.layout.activity_main);
        findObject();//找控件
    }
    private void findObject() {

        // The sliding menu container; toggle and closeMenu on it drive the side panel.
        mMenu = (SlidingMenu) findViewById(R.id.id_menu);

        //7个设备模块
        lnlo_tzc = (LinearLayout) findViewById(R.id.lnlo_tzc);
        iv_tzc_zhuangtai = (ImageView) findViewById(R.id.iv_tzc_zhuangtai);
        tv_tzc_shijian = (TextView) findViewById(R.id.tv_tzc_shijian);
        tv_tzc_riqi = (TextView) findViewById(R.id.tv_tzc_riqi);
        tv_tzc_zhuangkuang = (TextView) findViewById(R.id.tv_tzc_zhuangkuang);
        // Every tile, the profile row and the logout button share this activity as listener, and
        // onClick tells them apart by view id.
        lnlo_tzc.setOnClickListener(this);
        lnlo_sh = (LinearLayout) findViewById(R.id.lnlo_sh);
        iv_sh_zhuangtai = (ImageView) findViewById(R.id.iv_sh_zhuangtai);
        tv_sh_shijian = (TextView) findViewById(R.id.tv_sh_shijian);
        tv_sh_riqi = (TextView) findViewById(R.id.tv_sh_riqi);
        tv_sh_zhuangkuang = (TextView) findViewById(R.id.tv_sh_zhuangkuang);
        lnlo_sh.setOnClickListener(this);
        lnlo_xyj = (LinearLayout) findViewById(R.id.lnlo_xyj);
        iv_xyj_zhuangtai = (ImageView) findViewById(R.id.iv_xyj_zhuangtai);
        tv_xyj_shijian = (TextView) findViewById(R.id.tv_xyj_shijian);
        tv_xyj_riqi = (TextView) findViewById(R.id.tv_xyj_riqi);
        tv_xyj_zhuangkuang = (TextView) findViewById(R.id.tv_xyj_zhuangkuang);
        lnlo_xyj.setOnClickListener(this);
        lnlo_xyy = (LinearLayout) findViewById(R.id.lnlo_xyy);
        iv_xyy_zhuangtai = (ImageView) findViewById(R.id.iv_xyy_zhuangtai);
        tv_xyy_shijian = (TextView) findViewById(R.id.tv_xyy_shijian);
        tv_xyy_riqi = (TextView) findViewById(R.id.tv_xyy_riqi);
        tv_xyy_zhuangkuang = (TextView) findViewById(R.id.tv_xyy_zhuangkuang);
        lnlo_xyy.setOnClickListener(this);
        lnlo_fhy = (LinearLayout) findViewById(R.id.lnlo_fhy);
        iv_fhy_zhuangtai = (ImageView) findViewById(R.id.iv_fhy_zhuangtai);
        tv_fhy_shijian = (TextView) findViewById(R.id.tv_fhy_shijian);
        tv_fhy_riqi = (TextView) findViewById(R.id.tv_fhy_riqi);
        tv_fhy_zhuangkuang = (TextView) findViewById(R.id.tv_fhy_zhuangkuang);
        lnlo_fhy.setOnClickListener(this);
        lnlo_xty = (LinearLayout) findViewById(R.id.lnlo_xty);
        iv_xty_zhuangtai = (ImageView) findViewById(R.id.iv_xty_zhuangtai);
        tv_xty_shijian = (TextView) findViewById(R.id.tv_xty_shijian);
        tv_xty_riqi = (TextView) findViewById(R.id.tv_xty_riqi);
        tv_xty_zhuangkuang = (TextView) findViewById(R.id.tv_xty_zhuangkuang);
        lnlo_xty.setOnClickListener(this);
        lnlo_ewj = (LinearLayout) findViewById(R.id.lnlo_ewj);
        iv_ewj_zhuangtai = (ImageView) findViewById(R.id.iv_ewj_zhuangtai);
        tv_ewj_shijian = (TextView) findViewById(R.id.tv_ewj_shijian);
        tv_ewj_riqi = (TextView) findViewById(R.id.tv_ewj_riqi);
        tv_ewj_zhuangkuang = (TextView) findViewById(R.id.tv_ewj_zhuangkuang);
        lnlo_ewj.setOnClickListener(this);
        lnlo_jkda = (LinearLayout) findViewById(R.id.lnlo_jkda);
        lnlo_jkda.setOnClickListener(this);
        lnlo_sz = (LinearLayout) findViewById(R.id.lnlo_sz);
        lnlo_sz.setOnClickListener(this);

        rllt_grzl = (RelativeLayout) findViewById(R.id.rllt_grzl);
        rllt_grzl.setOnClickListener(this);

        btn_tcdqzh = (Button) findViewById(R.id.btn_tcdqzh);
        btn_tcdqzh.setOnClickListener(this);

        tv_cehua_mingzi = (TextView) findViewById(R.id.tv_cehua_mingzi);
        iv_cehua_touxiang = (ImageView) findViewById(R.id.iv_cehua_touxiang);


        // Called from onCreate on the main thread, so runOnUiThread runs this body at once rather
        // than posting it, and the request below starts before onCreate returns.
        runOnUiThread(new Runnable() {   //设置侧滑栏控件须在主线程
            @Override
            public void run() {
                // The current field value is the default; on first use it is null, so with no
                // saved name the label shows empty text.
                read_userName_main(read_userName_main);//读取用户名
                tv_cehua_mingzi.setText(read_userName_main);
                //读取性别
                duqu_gender_personal(duqu_xingbie_personal);
                // The field is 0 by default and is also the fallback, so a user with no saved
                // gender gets the male avatar.
                if(duqu_xingbie_personal == 0){
                    iv_cehua_touxiang.setImageResource(R.mipmap.touxiang_nan);
                }
                if(duqu_xingbie_personal == 1){
                    iv_cehua_touxiang.setImageResource(R.mipmap.touxiang_nv);
                }

                //读取登录成功后的手机号和token
                read_duqu_main();
                /*主页最新上传数据*/
                try {
                    Log.e("print","...."+read_shoujihao_main);
                    // Request body is a JSON object with exactly two keys, "token" and "mobile",
                    // sent as a string.
                    JSONObject json = new JSONObject();
                    json.put("token", read_token_main);
                    json.put("mobile", read_shoujihao_main);

                    // handler_main receives the reply; it casts msg.obj to String, so whatever
                    // this call sends must carry the reply text there.
                    HttpPost.doAsyncPost_zuixin(handler_main, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



    }

    /**
     * Ignores its argument and only flips the menu between open and closed; the lnlo_sz tap passes
     * mMenu just to satisfy the signature.
     */
    public void toggleMenu(View view){
        mMenu.toggle();
    }

    @Override
    public void onClick(View v){
        // Tiles start their screens with FLAG_ACTIVITY_CLEAR_TOP, so if that screen is already in
        // the task, the activities stacked above it are finished instead of a new copy being
        // added.
        switch (v.getId()){
            case R.id.lnlo_tzc:  //进入体脂秤
                Intent intent_lnlo_tzc = new Intent(MainActivity.this, FatActivity.class);
                intent_lnlo_tzc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_lnlo_tzc);
                break;
            case R.id.lnlo_sh:  //进入手环
                Intent intent_lnlo_sh = new Intent(MainActivity.this, HandActivity.class);
                intent_lnlo_sh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_lnlo_sh);
                break;
            case R.id.lnlo_xyj:  //进入血压计
                Intent intent_lnlo_xyj = new Intent(MainActivity.this, PressActivity.class);
                intent_lnlo_xyj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_lnlo_xyj);
                break;
            case R.id.lnlo_xyy:  //进入血氧仪
                Intent intent_lnlo_xyy = new Intent(MainActivity.this, OximeterActivity.class);
                intent_lnlo_xyy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_lnlo_xyy);
                break;
            case R.id.lnlo_fhy:  //进入肺活仪
                Intent intent_lnlo_fhy = new Intent(MainActivity.this, LungActivity.class);
                intent_lnlo_fhy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_lnlo_fhy);
                break;
            case R.id.lnlo_xty:  //进入血糖仪
                Intent intent_lnlo_xty = new Intent(MainActivity.this, SweetActivity.class);
                intent_lnlo_xty.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_lnlo_xty);
                break;
            case R.id.lnlo_ewj:  //进入额温仪
                Intent intent_lnlo_ewj = new Intent(MainActivity.this, WarmActivity.class);
                intent_lnlo_ewj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_lnlo_ewj);
                break;
            case R.id.lnlo_jkda:  //进入健康档案
                Intent intent_lnlo_jkda = new Intent(MainActivity.this, AssessActivity.class);
                intent_lnlo_jkda.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_lnlo_jkda);
                break;
            case R.id.lnlo_sz:  //打开/关闭侧滑菜单
               // Acts like the toggle: a first tap opens the side panel and a second tap closes
               // it.
               toggleMenu(mMenu);
                break;
            case R.id.rllt_grzl:
                Intent intent_rllt_grzl = new Intent(MainActivity.this, PersonalActivity.class);
                intent_rllt_grzl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_rllt_grzl);
                // The menu is closed after startActivity so that it is shut when the user comes
                // back from the profile screen.
                mMenu.closeMenu(); //进入个人资料时关闭侧滑
                break;
            case R.id.btn_tcdqzh:
                // Logout path: builds the request from the token held in memory, not re-read from
                // preferences, so it carries whatever read_duqu_main loaded in onCreate.
                Intent intent_btn_tcdqzh = new Intent(MainActivity.this, BeginActivity.class);
                intent_btn_tcdqzh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token",read_token_main);
                    // Only enqueues the request; the next screen opens straight away and the reply
                    // arrives later on an OkHttp worker thread.
                    doAsyncPost_zhuxiao(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even when building or sending the logout request threw, because both
                // exceptions are caught above; MainActivity itself is not finished here.
                startActivity(intent_btn_tcdqzh);
                break;

        }
    }

    /*主页退出主账号*/
    public void doAsyncPost_zhuxiao(String json) throws Exception {
        // Sends the token JSON to the logout endpoint asynchronously; the outcome only shows up in
        // the log and, on success, as a toast.
        Log.e("print","发送post请求！！");
        // The whole JSON string is turned by AESOperator.encrypt into the value of a single form
        // field, so the server receives form data with one "json" key, not a JSON body.
        String encryptStr = AESOperator.encrypt(json);
        String url = "https://health.example/healthdata/user/logout";
        RequestBody body = new FormEncodingBuilder()
                .add("json", encryptStr)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .tag(url)
                .build();

        // Uses the client held by OkHttpManager's singleton rather than a new one, so this call
        // shares its settings and connection pool with other requests made through it.
        OkHttpManager.getInstance()
                .getOkHttpClient()
                .newCall(request)
                .enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Covers network-level failures only; an HTTP error status still goes to
                        // onResponse.
                        Log.e("print","post请求失败！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        Log.e("print","post请求成功！");
                        // The body can be read once only, so the text is kept in a local and
                        // reused for the JSON parse and the final log.
                        String result = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A reply without a boolean "success" key throws JSONException, which
                            // is caught below and only printed, so no toast appears.
                            final boolean success = jsonObject.getBoolean("success");
                            if(success){
                                // Toasts need the main thread and this callback runs on a worker
                                // thread, so the toast is posted with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this,success+":"+"成功退出！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.e("print", result);
                        //这里运行在非主线程
                    }
                });
    }

    //读取登录成功返回的token
    public void read_token_main(String token_main) {
        // Reads key "token" from the "token" preference file; the argument is the fallback
        // returned when the key is absent.
        read_token_main = getSharedPreferences("token",
                MODE_PRIVATE).getString("token", token_main);
    }
    //读取登录成功返回的手机号
    public void read_mima_main(String total_shoujihao_main) {
        // Phone number is stored under key "account" in the "mima" file; the current field is
        // passed in as fallback, so a missing key keeps it null.
        read_shoujihao_main = getSharedPreferences("mima",
                MODE_PRIVATE).getString("account", total_shoujihao_main);
        Log.e("print","read_shoujihao_main="+read_shoujihao_main);
    }

    //读取保存的用户名
    public void read_userName_main(String userName_main) {
        // Reads key "userName" from the "userName" file, falling back to the argument.
        read_userName_main = getSharedPreferences("userName",
                MODE_PRIVATE).getString("userName", userName_main);
    }

    //读取性别信息
    public void duqu_gender_personal(int dex_xingbie_personal) {
        // Reads an int, so if the key was saved with another type, getInt throws
        // ClassCastException instead of using the fallback.
        duqu_xingbie_personal = getSharedPreferences("total_xingbie",
                MODE_PRIVATE).getInt("total_xingbie", dex_xingbie_personal);
    }
    //读取手机号和token
    private void read_duqu_main() {
        // Both reads use the fields' own values as fallback, so after the first call a missing
        // preference leaves the earlier value in place.
        read_mima_main(read_shoujihao_main);
        read_token_main(read_token_main);
    }


    /*
    *最新状态上传数据
    */
    Handler handler_main = new Handler(){
        // The Handler is created while the activity is built on the main thread and is tied to
        // that thread's Looper, which is why this method may touch views directly.
        public void handleMessage(Message msg) {
            result = (String) msg.obj;//保存返回数据
            // Reset per message so a device that was abnormal in an earlier reply can show normal
            // again; within one message a flag only moves from true to false.
            tzc_flag = true;
            sh_flag = true;
            xyj_flag = true;
            xyy_flag = true;
            fhy_flag = true;
            xty_flag = true;
            ewj_flag = true;
            //解析选择返回的信息
            try {
                // A reply that is not a JSON object or has no "data" array throws here, and no
                // device row is updated at all.
                JSONArray json_array = new JSONObject(result).getJSONArray("data");
                // Each record goes to all seven methods and each ignores records of other device
                // types. Example: records [{deviceType:2, isNormal:false}, {deviceType:2,
                // isNormal:true}] leave the pressure row abnormal, because xyj_flag is never set
                // back to true, while the date and time come from the second record.
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject json = json_array.getJSONObject(i);
                    json_tzc(json);
                    json_sh(json);
                    json_xyj(json);
                    json_xyy(json);
                    json_fhy(json);
                    json_xty(json);
                    json_ewj(json);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("print", result);
        }
    };

    /*
    *体脂秤远程加载json投盒
    */
    private void json_tzc(JSONObject json){
        try {
            // Filters on deviceType 3; a record without an int deviceType throws and is skipped by
            // the outer catch.
            if (json.getInt("deviceType") == 3) {
                // Read before the state is set, so a matching record with no "status" key aborts
                // this method and the row keeps its previous display.
                status = json.getString("status");
                Boolean isNormal = null;
                try{
                    // A missing or non-boolean "isNormal" throws, is caught, and leaves isNormal
                    // null.
                    isNormal = json.getBoolean("isNormal");
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Null and false both count as abnormal; only an explicit true keeps the flag as
                // it was.
                if(isNormal == null || !isNormal){
                    tzc_flag = false;
                }
                // Both branches are checked in turn, but the flag makes exactly one of them apply,
                // so the row always ends in one of the two states.
                if(tzc_flag == true){
                    iv_tzc_zhuangtai.setImageResource(R.mipmap.lvbiao);
                    // Colors are ARGB ints with an opaque alpha byte, set directly rather than
                    // from resources.
                    tv_tzc_zhuangkuang.setTextColor(0xFF20D771);
                    tv_tzc_zhuangkuang.setText("正常");
                }
                if(tzc_flag == false){
                    iv_tzc_zhuangtai.setImageResource(R.mipmap.chengbiao);
                    tv_tzc_zhuangkuang.setTextColor(0xFFFF9966);
                    tv_tzc_zhuangkuang.setText("异常");
                }

                // Unlike the other six devices, this row updates its date and time only when
                // itemType is 14; itemType is read as a double, so 14 and 14.0 both match, and a
                // record with a different itemType changes only the status.
                if(json.getDouble("itemType") == 14){
                    //获取创建时间戳
                    int createTime = json.getInt("createTime");
                    // createTime is in seconds; multiplying by the long 1000L widens before
                    // multiplying, so e.g. 1,500,000,000 becomes 1,500,000,000,000 ms without int
                    // overflow.
                    Date date = new Date(createTime * 1000L);//毫秒

                    // SimpleDateFormat uses the device's default time zone, so the same timestamp
                    // can show a different date and time on devices set to other zones.
                    SimpleDateFormat sdf_riqi = new SimpleDateFormat("yyyy-MM-dd");
                    String str_riqi = sdf_riqi.format(date);
                    tv_tzc_riqi.setText(str_riqi);

                    SimpleDateFormat sdf_shijian = new SimpleDateFormat("HH:mm:ss");
                    String str_shijian = sdf_shijian.format(date);
                    tv_tzc_shijian.setText(str_shijian);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    *手环远程加载json投盒
    */
    private void json_sh(JSONObject json){
        try {
            // Handles deviceType 7 with the same steps as json_tzc, but sets the date and time for
            // every matching record.
            if (json.getInt("deviceType") == 7) {
                status = json.getString("status");
                Boolean isNormal = null;
                try{
                    isNormal = json.getBoolean("isNormal");
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(isNormal == null || !isNormal){
                    sh_flag = false;
                }
                if(sh_flag == true){
                    iv_sh_zhuangtai.setImageResource(R.mipmap.lvbiao);
                    tv_sh_zhuangkuang.setTextColor(0xFF20D771);
                    tv_sh_zhuangkuang.setText("正常");
                }
                if(sh_flag == false){
                    iv_sh_zhuangtai.setImageResource(R.mipmap.chengbiao);
                    tv_sh_zhuangkuang.setTextColor(0xFFFF9966);
                    tv_sh_zhuangkuang.setText("异常");
                }

                //获取创建时间戳
                int createTime = json.getInt("createTime");
                Date date = new Date(createTime * 1000L);//毫秒

                SimpleDateFormat sdf_riqi = new SimpleDateFormat("yyyy-MM-dd");
                String str_riqi = sdf_riqi.format(date);
                tv_sh_riqi.setText(str_riqi);

                SimpleDateFormat sdf_shijian = new SimpleDateFormat("HH:mm:ss");
                String str_shijian = sdf_shijian.format(date);
                tv_sh_shijian.setText(str_shijian);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
    *血压计远程加载json投盒
    */
    private void json_xyj(JSONObject json){
        try {
            // Same sequence for deviceType 2: status, flag, then date and time.
            if (json.getInt("deviceType") == 2) {
                status = json.getString("status");
                Boolean isNormal = null;
                try{
                    isNormal = json.getBoolean("isNormal");
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(isNormal == null || !isNormal){
                    xyj_flag = false;
                }
                if(xyj_flag == true){
                    iv_xyj_zhuangtai.setImageResource(R.mipmap.lvbiao);
                    tv_xyj_zhuangkuang.setTextColor(0xFF20D771);
                    tv_xyj_zhuangkuang.setText("正常");
                }
                if(xyj_flag == false){
                    iv_xyj_zhuangtai.setImageResource(R.mipmap.chengbiao);
                    tv_xyj_zhuangkuang.setTextColor(0xFFFF9966);
                    tv_xyj_zhuangkuang.setText("异常");
                }
                //获取创建时间戳
                int createTime = json.getInt("createTime");
                Date date = new Date(createTime * 1000L);//毫秒

                SimpleDateFormat sdf_riqi = new SimpleDateFormat("yyyy-MM-dd");
                String str_riqi = sdf_riqi.format(date);
                tv_xyj_riqi.setText(str_riqi);

                SimpleDateFormat sdf_shijian = new SimpleDateFormat("HH:mm:ss");
                String str_shijian = sdf_shijian.format(date);
                tv_xyj_shijian.setText(str_shijian);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
   *血氧仪远程加载json投盒
   */
    private void json_xyy(JSONObject json){
        try {
            // Same sequence for deviceType 1.
            if (json.getInt("deviceType") == 1) {
                status = json.getString("status");
                Boolean isNormal = null;
                try{
                    isNormal = json.getBoolean("isNormal");
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(isNormal == null || !isNormal){
                    xyy_flag = false;
                }
                if(xyy_flag == true){
                    iv_xyy_zhuangtai.setImageResource(R.mipmap.lvbiao);
                    tv_xyy_zhuangkuang.setTextColor(0xFF20D771);
                    tv_xyy_zhuangkuang.setText("正常");
                }
                if(xyy_flag == false){
                    iv_xyy_zhuangtai.setImageResource(R.mipmap.chengbiao);
                    tv_xyy_zhuangkuang.setTextColor(0xFFFF9966);
                    tv_xyy_zhuangkuang.setText("异常");
                }

                //获取创建时间戳
                int createTime = json.getInt("createTime");
                Date date = new Date(createTime * 1000L);//毫秒

                SimpleDateFormat sdf_riqi = new SimpleDateFormat("yyyy-MM-dd");
                String str_riqi = sdf_riqi.format(date);
                tv_xyy_riqi.setText(str_riqi);

                SimpleDateFormat sdf_shijian = new SimpleDateFormat("HH:mm:ss");
                String str_shijian = sdf_shijian.format(date);
                tv_xyy_shijian.setText(str_shijian);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
   *肺活仪远程加载json投盒
   */
    private void json_fhy(JSONObject json){
        try {
            // Same sequence for deviceType 4.
            if (json.getInt("deviceType") == 4) {
                status = json.getString("status");
                Boolean isNormal = null;
                try{
                    isNormal = json.getBoolean("isNormal");
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(isNormal == null || !isNormal){
                    fhy_flag = false;
                }
                if(fhy_flag == true){
                    iv_fhy_zhuangtai.setImageResource(R.mipmap.lvbiao);
                    tv_fhy_zhuangkuang.setTextColor(0xFF20D771);
                    tv_fhy_zhuangkuang.setText("正常");
                }
                if(fhy_flag == false){
                    iv_fhy_zhuangtai.setImageResource(R.mipmap.chengbiao);
                    tv_fhy_zhuangkuang.setTextColor(0xFFFF9966);
                    tv_fhy_zhuangkuang.setText("异常");
                }

                //获取创建时间戳
                int createTime = json.getInt("createTime");
                Date date = new Date(createTime * 1000L);//毫秒

                SimpleDateFormat sdf_riqi = new SimpleDateFormat("yyyy-MM-dd");
                String str_riqi = sdf_riqi.format(date);
                tv_fhy_riqi.setText(str_riqi);

                SimpleDateFormat sdf_shijian = new SimpleDateFormat("HH:mm:ss");
                String str_shijian = sdf_shijian.format(date);
                tv_fhy_shijian.setText(str_shijian);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
   *血糖仪远程加载json投盒
   */
    private void json_xty(JSONObject json){
        try {
            // Same sequence for deviceType 5.
            if (json.getInt("deviceType") == 5) {
                status = json.getString("status");
                Boolean isNormal = null;
                try{
                    isNormal = json.getBoolean("isNormal");
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(isNormal == null || !isNormal){
                    xty_flag = false;
                }
                if(xty_flag == true){
                    iv_xty_zhuangtai.setImageResource(R.mipmap.lvbiao);
                    tv_xty_zhuangkuang.setTextColor(0xFF20D771);
                    tv_xty_zhuangkuang.setText("正常");
                }
                if(xty_flag == false){
                    iv_xty_zhuangtai.setImageResource(R.mipmap.chengbiao);
                    tv_xty_zhuangkuang.setTextColor(0xFFFF9966);
                    tv_xty_zhuangkuang.setText("异常");
                }

                //获取创建时间戳
                int createTime = json.getInt("createTime");
                Date date = new Date(createTime * 1000L);//毫秒

                SimpleDateFormat sdf_riqi = new SimpleDateFormat("yyyy-MM-dd");
                String str_riqi = sdf_riqi.format(date);
                tv_xty_riqi.setText(str_riqi);

                SimpleDateFormat sdf_shijian = new SimpleDateFormat("HH:mm:ss");
                String str_shijian = sdf_shijian.format(date);
                tv_xty_shijian.setText(str_shijian);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
  *额温仪远程加载json投盒
  */
    private void json_ewj(JSONObject json){
        try {
            // Same sequence for deviceType 8.
            if (json.getInt("deviceType") == 8) {
                status = json.getString("status");
                Boolean isNormal = null;
                try{
                    isNormal = json.getBoolean("isNormal");
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(isNormal == null || !isNormal){
                    ewj_flag = false;
                }
                if(ewj_flag == true){
                    iv_ewj_zhuangtai.setImageResource(R.mipmap.lvbiao);
                    tv_ewj_zhuangkuang.setTextColor(0xFF20D771);
                    tv_ewj_zhuangkuang.setText("正常");
                }
                if(ewj_flag == false){
                    iv_ewj_zhuangtai.setImageResource(R.mipmap.chengbiao);
                    tv_ewj_zhuangkuang.setTextColor(0xFFFF9966);
                    tv_ewj_zhuangkuang.setText("异常");
                }

                //获取创建时间戳
                int createTime = json.getInt("createTime");
                Date date = new Date(createTime * 1000L);//毫秒

                SimpleDateFormat sdf_riqi = new SimpleDateFormat("yyyy-MM-dd");
                String str_riqi = sdf_riqi.format(date);
                tv_ewj_riqi.setText(str_riqi);

                SimpleDateFormat sdf_shijian = new SimpleDateFormat("HH:mm:ss");
                String str_shijian = sdf_shijian.format(date);
                tv_ewj_shijian.setText(str_shijian);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

   /*
   *活动已在运行时收到新的意图
   */
    @Override
    protected void onNewIntent(Intent intent) {
        // Called instead of onCreate when an existing instance is reused, for example by a
        // CLEAR_TOP start, so findObject does not run again and the home data is not reloaded on
        // this path.
        super.onNewIntent(intent);

        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
        }
    }
    /*
    *再按一次返回退出
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Only the back key is handled here; every other key goes on to the default handling
        // below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Example: first press at t=10,000 gives a gap of 10,000 from 0, so the toast
                // shows and firstTime becomes 10,000; a press at 11,500 (gap 1,500) exits; a press
                // at 13,000 instead (gap 3,000) shows the toast again. A gap of exactly 2000 also
                // exits.
                if (secondTime - firstTime > 2000) { //如果两次按下的时间差大于2秒，不退出
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;//更新firstTime
                    // Returning true consumes the key, so the activity is not finished by the
                    // default back handling.
                    return true;//等待第二次按返回键
                } else {
                    // Ends the whole process at once instead of finishing this activity, so other
                    // activities in the task are not shown.
                    System.exit(0); //两次按下的时间差小于2秒，退出
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
