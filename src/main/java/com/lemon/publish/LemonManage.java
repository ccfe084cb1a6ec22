/*
 * Keeps app-wide game settings and first-run state in Main's shared preferences, and runs the
 * privacy-consent flow. Every method reaches the context, preferences and message handler through
 * the static Main.instance, so that must exist before any call. LoadVoice and SaveVoice persist
 * the sound flag and two view indexes. InitSound must run before Play. Consent runs YinsiShow,
 * then alertYszc, which starts an asynchronous download of the agreement text and reports the
 * outcome to Main's handler as message codes. Its buttons lead on to alertQuanxi, which either
 * requests runtime permissions or shows a PrivacyDialog. The first-day methods store and compare
 * calendar dates; IsViewGG returns false on the stored first day.
 */
package com.lemon.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import com.lemon.freecall.king.Main;
import com.lemon.freecall.king.R;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import common.ui.widget.dialog.privacy.PrivacyDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LemonManage {

    /**
     * Persisted by SaveVoice under "iBgIndex" and reloaded by LoadVoice.
     */
    public int iBgIndex;
    public int iViewCardIndex;
    /**
     * An int used as a flag; Play treats any positive value as sound on.
     */
    public int bSoundOpened;

    public SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;

    final int iMobWinCount = 7;

    final boolean bFirstDayNoGG = true;

    /**
     * Requests five runtime permissions in one RxPermissions call; the grant, error and completion
     * callbacks take no action, so the outcome is not read here.
     */
    private void MultPermission() {

        RxPermissions rxPermissions = new RxPermissions(Main.instance);
        rxPermissions.request(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    /**
     * Reads this app's own signing certificates and stores the first one in
     * Main.instance.m_playid. If the package lookup throws, the trace is printed and m_playid
     * keeps its old value.
     */
    public void CheckAndChangeGG(int id)
    {
        try {
            PackageInfo pi = Main.instance.getPackageManager().getPackageInfo(
                    Main.instance.getPackageName(), PackageManager.GET_SIGNATURES);
            Main.instance.m_playid = pi.signatures[0];
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    public void LoadVoice()
    {
        // The defaults are sound on (1) and index 0 for both the background and the card view.
        SharedPreferences settings = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
        bSoundOpened = settings.getInt("SoundOpened", 1);
        iBgIndex = settings.getInt("iBgIndex", 0);
        iViewCardIndex = settings.getInt("iViewCardIndex", 0);
    }

    /**
     * Writes the same three keys LoadVoice reads; commit writes synchronously, so the values are
     * on disk when this returns.
     */
    public void SaveVoice()
    {
        SharedPreferences.Editor settings = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE).edit();
        settings.putInt("SoundOpened", bSoundOpened);
        settings.putInt("iViewCardIndex", iViewCardIndex);
        settings.putInt("iBgIndex", iBgIndex);
        settings.commit();
    }

    /**
     * Loads six raw sounds, keyed 1 to 6, each to the sample id returned by load. SoundPool loads
     * asynchronously, so a play issued before a load finishes gives no sound.
     */
    public void InitSound() {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100); // 第一个参数：同时播放数量 第二个参数：播放流的类型 第三个：质量

        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(1, soundPool.load(Main.instance, R.raw.sound_bg, 1));
        soundPoolMap.put(2, soundPool.load(Main.instance, R.raw.sound_opencard, 1));
        soundPoolMap.put(3, soundPool.load(Main.instance, R.raw.sound_onestep, 1));
        soundPoolMap.put(4, soundPool.load(Main.instance, R.raw.sound_putcard, 1));
        soundPoolMap.put(5, soundPool.load(Main.instance, R.raw.sound_three, 1));
        soundPoolMap.put(6, soundPool.load(Main.instance, R.raw.sound_button, 1));
    }
    /**
     * The id goes straight to SoundPool.play as a sample id, so it must be a value returned by
     * load. soundPool is null until InitSound runs.
     */
    public void Play(int id) {
        if (bSoundOpened>0)
        {
            soundPool.play(id, 1, // 左耳的音量相对大小
                    1, // 右耳的音量相对大小
                    0, // 优先级，0是最低
                    0, // 循环次数，0表示不循环，-1表示无限循环
                    1); // 回放速度，范围在0.5-2.0之间，1为正常速度
        }
    }

    public Dialog dialog;
    public TextView tv_content;
    public TextView txtHide;
    public LinearLayout yszc_tongyi;
    public Button tv_cancle, tv_tongyi;
    public Button tv_queding;
    public CheckBox yszccheckBox;
    /**
     * Filled by initAssets from the downloaded agreement text on OkHttp's background thread.
     */
    public String ysxystr = "";
    /**
     * Mirrors the "ysxy" preference, which records that the user agreed; several methods re-read
     * it before use.
     */
    public boolean ysxysate = false;
    /**
     * Opens the consent dialog only while agreement has not been stored.
     */
    public void YinsiShow() {
        final SharedPreferences settings = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
        ysxysate = settings.getBoolean("ysxy", false);
        if (ysxysate == false) {
            alertYszc();
        }
    }
    /**
     * Inflates the consent layout and decides from the stored first-launch date whether to show
     * it. A first-launch date on or after a fixed cutoff marks a new user and shows the dialog; an
     * earlier date stores consent as given. The dialog also shows when consent was already stored
     * before this call. The agreement text download starts before the show.
     */
    public void alertYszc() {
        //1.要装载的布局
        View layoutView = LayoutInflater.from(Main.instance).inflate(R.layout.yszsjyhxy, null);
        TextView title = layoutView.findViewById(R.id.yszc_tishi);
        txtHide = layoutView.findViewById(R.id.tvhide);
        tv_cancle = layoutView.findViewById(R.id.tv_cancle);
        tv_tongyi = layoutView.findViewById(R.id.tv_tongyi);
        tv_content = layoutView.findViewById(R.id.tv_contentyszc);
        tv_queding = layoutView.findViewById(R.id.tv_queding);
        yszc_tongyi = layoutView.findViewById(R.id.tongyi_xieyi);
        yszccheckBox = layoutView.findViewById(R.id.checkBox_xieyi);
        final SharedPreferences settings = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
        ysxysate = settings.getBoolean("ysxy", false);
        int FirstYear = settings.getInt("FirstYear", 0);
        int FirstMonth = settings.getInt("FirstMonth", 0);
        int FirstDay = settings.getInt("FirstDay", 0);
        String smon = "";
        String sday = "";
        String syear = ""+FirstYear;
        // 一位数的月、日前面补0
        if (String.valueOf(FirstMonth).length() == 1)
        {
            smon = "0"+FirstMonth;
        }else
        {
            smon = ""+FirstMonth;
        }
        if (String.valueOf(FirstDay).length() == 1)
        {
            sday = "0"+FirstDay;
        }else
        {
            sday = ""+FirstDay;
        }
        String a = syear+ '-' +smon + '-' +  sday;

        int bnewuser = 0;
        SimpleDateFormat myFmt3=new SimpleDateFormat("yyyy-MM-dd");
        // If either parse throws, the exception is swallowed and bnewuser stays 0, so only the
        // stored-consent condition can show the dialog.
        try {
            Date endTime=myFmt3.parse(a);
            Date startTime = myFmt3.parse("2020-03-19");
            if (endTime.getTime() >= startTime.getTime()) {
                bnewuser = 1;

            } else if (endTime.getTime() < startTime.getTime()) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("ysxy", true);
                editor.commit();
            }

        } catch (Exception e) {
        }

        // The returned string is not used here; the text arrives later through the handler
        // messages sent by initAssets.
        initAssets("yszc.txt");
        dialog = new Dialog(Main.instance, R.style.AlertDialogCustom1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        //3.把布局设置给dialog
        dialog.setContentView(layoutView);

        if (FirstYear != 0 && bnewuser != 0)
        {
            dialog.show();
        }
        if (ysxysate == true) {
            dialog.show();
        }
        title.setText("隐私政策和用户协议");
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics mDisplayMetrics= Main.instance.getResources().getDisplayMetrics();
        int width= mDisplayMetrics.widthPixels;
        int height= mDisplayMetrics.heightPixels;
        WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
        // Sizes the dialog to 55% of the screen width and 70% of its height; on 1920x1080 that is
        // 1056 by 756 pixels.
        params.width=(int)(width*0.55);
        params.height=(int)(height*0.7);
        dialog.getWindow().setAttributes(params);
        //确定按钮

        tv_queding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog without storing consent and goes on to the permission step
                // with the stored "ysxyQX" value.
                dialog.cancel();
                boolean bxieyi = settings.getBoolean("ysxyQX",false);
                alertQuanxi(bxieyi);
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining ends the activity and then kills this process, so nothing after it
                // runs.
                Main.instance.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        //同意按钮
        tv_tongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores consent before closing, so YinsiShow will not reopen the dialog on a
                // later launch.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("ysxy", true);
                editor.commit();
                dialog.cancel();
                boolean bxieyi = settings.getBoolean("ysxyQX",false);
                alertQuanxi(bxieyi);
            }
        });

        // Either state of the checkbox closes the dialog.
        yszccheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dialog.cancel();
                } else {
                    dialog.cancel();
                }
            }
        });
    }
    /**
     * On API 23 and above this always goes to the runtime permission request, and bxieyi is not
     * consulted. Below that, the PrivacyDialog shows only if it was not accepted before, and its
     * two buttons store "ysxyQX" as true or false.
     */
    public void alertQuanxi(boolean bxieyi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultPermission();
        } else {
            if (bxieyi == false) {
                PrivacyDialog privacyDialog = new PrivacyDialog(Main.instance);
                privacyDialog.setListener(new PrivacyDialog.Listener() {

                    @Override
                    public void onCertainButtonClick() {

                        SharedPreferences.Editor editor = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE).edit();
                        editor.putBoolean("ysxyQX", true);
                        editor.commit();
                    }

                    @Override
                    public void onQuXiaoButtonClick() {

                        SharedPreferences.Editor editor = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE).edit();
                        editor.putBoolean("ysxyQX", false);
                        editor.commit();
                    }
                });
                privacyDialog.show();
            }
        }
    }

    /**
     * The first call ever, seen as year 0, records today and returns true. Later calls return true
     * only while today equals the stored date. Calendar months are 0-based, hence the +1 that
     * stores 1 to 12.
     */
    public boolean CheckIsFirstGGDay() {
        SharedPreferences settings = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
        int FirstGGYear = settings.getInt("FirstGGYear", 0);
        if (FirstGGYear == 0) {
            SaveFirstGGDay();
            return true;
        }
        int FirstGGMonth = settings.getInt("FirstGGMonth", 0);
        int FirstGGDay = settings.getInt("FirstGGDay", 0);

        Calendar a = Calendar.getInstance();
        int year2 = a.get(Calendar.YEAR);
        int month2 = a.get(Calendar.MONTH) + 1;//月份是从0开始的
        int day2 = a.get(Calendar.DAY_OF_MONTH);

        Log.v("onCreate", "datecompare:" + FirstGGYear + "," + year2 + "," + FirstGGMonth + "," + month2 + "," + FirstGGDay + "," + day2);
        if (FirstGGYear == year2 && FirstGGMonth == month2 && FirstGGDay == day2) {
            return true;
        }
        return false;
    }
    /**
     * Overwrites any stored date with today, so it should run only when none exists.
     */
    public void SaveFirstGGDay() {
        Log.v("Main", "SaveFirstGGDay");
        SharedPreferences.Editor editor = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE).edit();
        Calendar a = Calendar.getInstance();
        int year2 = a.get(Calendar.YEAR);
        int month2 = a.get(Calendar.MONTH) + 1;//月份是从0开始的
        int day2 = a.get(Calendar.DAY_OF_MONTH);
        editor.putInt("FirstGGYear", year2);
        editor.putInt("FirstGGMonth", month2);
        editor.putInt("FirstGGDay", day2);
        editor.commit();

    }
    /**
     * Same logic as CheckIsFirstGGDay on the FirstYear, FirstMonth and FirstDay keys, which
     * alertYszc also reads to tell new users from earlier ones.
     */
    public boolean CheckFirstDay()
    {
        SharedPreferences settings = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
        int FirstYear = settings.getInt("FirstYear", 0);
        if (FirstYear == 0)
        {
            SaveFirstDay();
            return true;
        }
        int FirstMonth = settings.getInt("FirstMonth", 0);
        int FirstDay = settings.getInt("FirstDay", 0);

        Calendar a = Calendar.getInstance();
        int year2 = a.get(Calendar.YEAR);
        int month2 = a.get(Calendar.MONTH) + 1;//月份是从0开始的
        int day2 = a.get(Calendar.DAY_OF_MONTH);

        Log.v("onCreate", "datecompare:" + FirstYear + "," + year2 + "," + FirstMonth + "," + month2 + "," + FirstDay + "," + day2);
        if (FirstYear == year2 && FirstMonth == month2 && FirstDay == day2)
        {
            return true;
        }
        return false;
    }

    public  void SaveFirstDay()
    {
        Log.v("Main", "SaveFirstDay");
        SharedPreferences.Editor editor = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE).edit();
        Calendar a = Calendar.getInstance();
        int year2 = a.get(Calendar.YEAR);
        int month2 = a.get(Calendar.MONTH) + 1;//月份是从0开始的
        int day2 = a.get(Calendar.DAY_OF_MONTH);

        editor.putInt("FirstYear", year2);
        editor.putInt("FirstMonth", month2);
        editor.putInt("FirstDay", day2);
        editor.commit();
    }

    /**
     * Calling this has a side effect: on the very first call it saves today as the first day
     * through CheckFirstDay and returns false.
     */
    public boolean IsViewGG()
    {
        if (CheckFirstDay())
        {
            return false;
        }
        return true;
    }
    /**
     * Returns an empty string until Savedate has stored a value under "softupdate".
     */
    public String Getdate() {
        SharedPreferences settings = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
        return settings.getString("softupdate", "");
    }
    public void Savedate(String newstr) {
        SharedPreferences settings = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("softupdate", newstr);
        editor.commit();
    }

    /**
     * Enqueues an asynchronous GET and returns at once, so the returned value is whatever ysxystr
     * held before this request completes. Results reach Main's handler as arg1 codes. Code 2 is
     * sent on network failure or HTTP 404. Code 3 or 4 is sent after a successful body read, 4
     * when consent is already stored. Other unsuccessful status codes send no message.
     */
    public String initAssets(String fileName) {

        // 第一步：创建OKHttp客户端
        OkHttpClient client = new OkHttpClient();

        // 请求获取数据的地址
      String url = "https://www.updates.example/update/UserProtocol.txt";

        // 第二步：创建请求构造器
        Request.Builder builder = new Request.Builder();

        // 第三步：为请求构造器指定访问地址
        builder.url(url);

        // 第四步：构造请求
        Request request = builder.build();

        // 第五步：执行请求，使用异步方式
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Message msg = new Message();
                msg.arg1 = 2;
                Main.instance.messageHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // 注意此方法并非UI线程，如果要更新操作UI，需要使用runOnUiThread()或者Handler



                    ysxystr = response.body().string();

                    final SharedPreferences settings = Main.instance.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
                    ysxysate = settings.getBoolean("ysxy", false);
                    if(ysxysate==true)
                    {
                        Message msg = new Message();
                        msg.arg1 = 4;
                        Main.instance.messageHandler.sendMessage(msg);

                    }else
                    {
                        Message msg = new Message();
                        msg.arg1 = 3;
                        Main.instance.messageHandler.sendMessage(msg);
                    }

                }
                // A 404 is never successful, so this cannot follow a code 3 or 4 message from the
                // same response.
                if (response.code() == 404) {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    Main.instance.messageHandler.sendMessage(msg);
                }
                // Closes the response so its connection is released on every path.
                response.close();
            }
        });
        return ysxystr;
    }
    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * whether that network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Returns true only when the SIM state is READY; absent, locked or unknown states all give
     * false.
     */
    public boolean isHasCard(Context context)
    {
        TelephonyManager mTelephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephony.getSimState()==TelephonyManager.SIM_STATE_READY;
    }

}
