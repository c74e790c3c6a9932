/*
 * Hosts the Unity game view and runs ads, a rating prompt and store links around it. onCreate
 * makes a UnityPlayer the whole content view, starts one interstitial and one rewarded ad loading,
 * and starts an XTAD helper that onDestroy stops. The public methods taking an int never read it;
 * they map game events to actions such as showing the interstitial, showing the rewarded video,
 * opening the XTAD dialog or asking for a rating on exit. showadsUI1, showadsUI2 and the rewarded
 * wrappers post their work with runOnUiThread, and lifecycle and input callbacks are passed on to
 * UnityPlayer.
 */
package com.Selnotia.Fighting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.Selnotia.Fighting.game.XTAD;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {

    /**
     * Created in onCreate and then read by every lifecycle and input method below, so none of them
     * can run before onCreate has set it.
     */
    protected UnityPlayer mUnityPlayer;
    public static final String SHARED_MAIN_XML = "main.xml" ;

    //SharedPreferences 相关 key
    public static final String SHARED_MAIN = "main" ;
    /**
     * Boolean preference that RateExit sets to true and exit reads; once true, exit finishes at
     * once instead of showing the rating dialog.
     */
    public static final String KEY_IF_RATING = "rating" ;
    /**
     * Static, so it outlives one activity instance; onCreate assigns it again each time.
     */
    private static SharedPreferences mShared_kung = null ;
    private static Handler mHandler = new Handler();
    public InterstitialAd mInterstitial02;        //广告参数设置




    /**
     * Built and started in onCreate and stopped in onDestroy; start, moreGame and showmoregameUI
     * open its dialog.
     */
    public XTAD xtad;



    /**
     * jfnew and jfall are only handed to the XTAD constructor, and both hold the same value.
     */
    String jfnew = "http://203.0.113.10/app?cid=003001";
    String jfall = "http://203.0.113.10/app?cid=003001";

    private static boolean mShowSignInDialog = false ;

    /**
     * The one interstitial that every interstitial path shows and reloads; it stays null until
     * initial_ads01 runs in onCreate.
     */
    public InterstitialAd mInterstitial01;        //广告参数设置
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mVideo1;


    private int targetShow = 3;  //渐进式广告展示参数设置
    private int curShow = 0;    //渐进式广告展示参数设置

    // Setup activity layout
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // must go before adding content to the activity
        super.onCreate(savedInstanceState);
        // RGBX_8888 asks for an opaque 32-bit window surface for the Unity view.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Private preferences file named "main", holding the rating flag.
        mShared_kung = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);

        // Initialization comes before the ad objects below are created and before their first
        // loads are requested.
        MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");



        initial_ads01();


        //新激励广告 激励视频
        rewardedAd = new RewardedAd(this,
                "YOUR_REWARDED_AD_UNIT_ID");

        // rewardedAd must be assigned first, because load_spads calls loadAd on it.
        load_spads();//加载激励视频
        Log.i("HHHHHHHHHHHHHHHHHH","HHHHHHHHHHHHHHHHHHHHHHHHH");


        xtad=new XTAD(this,jfnew,jfall);

        xtad.setDownAllAtStart(false);
        xtad.start();

    }
    //激励视频广告代码


    public RewardedAd rewardedAd;


    /**
     * Shows the rewarded ad and reports to Unity: LoadVedioSeccessFromJava "true" on open, then
     * ReliveFromJava "true" on close only if a reward was earned, else "false". showrewardadsUI
     * posts it to the UI thread.
     */
    public void sp_ads()    //激励视频调用代码
    {
        // If nothing is loaded yet, Unity receives no ReliveFromJava reply at all for this
        // request, and an ad is requested for the next one, as a failed load is not retried.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    UnityPlayer.UnitySendMessage("ShowVedioWindow", "LoadVedioSeccessFromJava","true");
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    if(rewardsFlag)
                    {
                        UnityPlayer.UnitySendMessage("ShowVedioWindow", "ReliveFromJava","true");
                        // Cleared so that a later ad closed without a reward cannot report "true"
                        // on the strength of this one.
                        rewardsFlag = false;
                    }
                    else
                    {
                        UnityPlayer.UnitySendMessage("ShowVedioWindow", "ReliveFromJava","false");
                    }
                    // A shown ad is used up, so a new one loads the next and a later sp_ads call
                    // can find one ready.
                    rewardedAd = new RewardedAd(UnityPlayerActivity.this, "YOUR_REWARDED_AD_UNIT_ID");
                    load_spads(); // 重新加载广告
                }

                // Only sets the flag; the result goes to Unity at close, so a relive depends on
                // this callback coming before onRewardedAdClosed.
                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    rewardsFlag = true;
                }

                // Handled as a close without the reward: Unity gets "false" and the next ad loads.
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display.
                    onRewardedAdClosed();
                }
            };
            rewardedAd.show(this, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
            load_spads();
        }
    }

    /**
     * If an ad is ready it is shown and a new one is requested right away; otherwise only a load
     * is requested, so this call shows nothing and a later call may.
     */
    public void showadmob(){    //展示Admob插屏广告函数
        if (mInterstitial01.isLoaded()) {
            mInterstitial01.show();
            mInterstitial01.loadAd(new AdRequest.Builder().build());
        } else {
            mInterstitial01.loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * Behaves the same as showadmob; showadsUI2 goes through this one.
     */
    public void showadmobss(){    //展示Admob插屏广告函数
        if (mInterstitial01.isLoaded()) {
            mInterstitial01.show();
                mInterstitial01.loadAd(new AdRequest.Builder().build());
        } else {
            mInterstitial01.loadAd(new AdRequest.Builder().build());
        }
    }


    public int gameovercount = 0;
    public int gameovercount2 = 0;
    public int gameovercount3 = 0;
    /**
     * Cycles through three steps with gameovercount: calls 1, 2 and 3 run showadsUI1, showadsUI2,
     * showadsUI1, and the third resets the count so call 4 starts over with showadsUI1.
     */
    public  void Ads_show() {   //渐进式广告展示代码
        if (gameovercount == 0) {   //渐进式广告展示代码
            showadsUI1();   //admob广告栏展示
            gameovercount++;
        } else if (gameovercount == 1) {
            showadsUI2();
            gameovercount++;
        } else if (gameovercount == 2) {
            showadsUI1();   //仅仅admob广告栏
            gameovercount = 0;
        }
    }



    /**
     * Creates the interstitial, gives it its unit id and asks for the first ad before the listener
     * is attached.
     */
    public void initial_ads01() {       //广告栏1的初始化设置代码
        mInterstitial01 = new InterstitialAd(this);
        mInterstitial01.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitial01.loadAd(new AdRequest.Builder().build());



        // Each close requests a new ad; load failures are ignored, so a failed load is only
        // retried when a show path calls loadAd again.
        mInterstitial01.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitial01.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }
        });
    }

    /**
     * Both callbacks are empty, so the outcome of a load is seen only through isLoaded in sp_ads.
     */
    public void load_spads(){       //admob加载激励视频初始设置

        RewardedAdLoadCallback adCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public  void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adCallback);
    }
    /**
     * Set in onUserEarnedReward and read and cleared in onRewardedAdClosed for the ad currently
     * shown.
     */
    public boolean rewardsFlag = false;

    /**
     * Same show-or-load logic as showadmob, but run on the UI thread and with a log line when no
     * ad is ready.
     */
    public void showadsUI1(){       //广告栏1展示代码

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    //进行广告播放

                    if (mInterstitial01 != null && mInterstitial01.isLoaded()) //查看广告是否已经加载
                    {
                        //跳出广告
                        mInterstitial01.show();     //展示加载的广告
                        mInterstitial01.loadAd(new AdRequest.Builder().build());    //展示后再把广告调用回去，为新广告加载做准备


                    } else {
                        //广告未加载
                        Log.i("not loadAd---", "Loadinter");
                        mInterstitial01.loadAd(new AdRequest.Builder().build());       //广告就再次加载广告，为下次展示做好准备
                    }
                }

            });

    }

    public void showadsUI2(){   //广告栏2展示代码

            // runOnUiThread runs the action at once when already on the UI thread and otherwise
            // posts it, so this catch only sees errors thrown by run() in the first case.
            try {
                runOnUiThread(new Runnable() {
                    public void run() {

                        showadmobss();


                    }
                });
            } catch (Exception e) {
                Log.e("djjd", "error", e);
            }

    }


    public void showrewardadsUI(){  //激励视频调用展示代码

            try {
                runOnUiThread(new Runnable() {
                    public void run() {

                        sp_ads();   //开启激励广告播放

                    }
                });
            } catch (Exception e) {
                Log.e("djjd", "error", e);
            }
    }


    /**
     * Does the same as showrewardadsUI.
     */
    public void showrewardadsUI2(){

            try {
                runOnUiThread(new Runnable() {
                    public void run() {

                        sp_ads();

                    }
                });
            } catch (Exception e) {
                Log.e("djjd", "error", e);
            }


    }
    /**
     * This and the event methods below that call showadsUI1 all show the interstitial if one is
     * ready; the int argument is ignored.
     */
    public void levelStart(int aValue) {

        showadsUI1();


    }
    public void gameOver(int aValue) {
        showadsUI1();

    }

    public void pass(int aValue) {

        showadsUI1();
    }
    public void restart(int aValue) {

        showadsUI1();
    }
    public void shop(int aValue) {

        showadsUI1();
    }
    /**
     * Opens the XTAD dialog directly on the calling thread, unlike showmoregameUI, which posts it.
     */
    public void start(int aValue) {
        xtad.showDialog();

    }



    public void pause(int aValue)
    {
        showadsUI1();

    }

    /**
     * Does nothing; only pause shows an ad.
     */
    public void resume(int aValue)
    {

    }

    public void playVedio(int aValue)
    {
        showrewardadsUI();

    }
    public void playVedio2(int aValue)
    {
        showrewardadsUI();
    }

    /**
     * If the user already chose Rate Now, the activity finishes at once; otherwise the rating
     * dialog decides.
     */
    public void exit(int aValue)
    {
        boolean iRating = mShared_kung.getBoolean(KEY_IF_RATING, false);


        if (iRating){
            this.finish();
        }
        else
        {
            ExitUI();   // 显示退出界面
        }
    }
    public void ExitUI()
    {   try{
        runOnUiThread(new Runnable() {
            public void run() {
                RateDialog();

            }
        });
    } catch (Exception e) {
        Log.e("ExitUI", "error", e);
    }

    }

    public void JF_UI()
    {
        try {
            runOnUiThread(new Runnable() {

                public void run() {

                }
            });
        } catch (Exception e) {
            Log.e("JF_UI", "error", e);
        }
    }

    public void moreGame(int aValue)
    {
        xtad.showDialog();

    }

    public void showmoregameUI()    //  跟家广告展示
    {
        try{    //尝试加载广告
            runOnUiThread(new Runnable() {
                public void run() {
                    xtad.showDialog();
                }
            });
        }catch(Exception e){
        }
    }

    public void MoreGames()
    {
        // Opens a store search through a market URI; no activity to handle it throws
        // ActivityNotFoundException, which is not caught here.
        Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void moreGame2(int aValue)
    {
        showmoregameUI2();

    }
    public void showmoregameUI2()   //  更多广告展示
    {
        try{    //尝试加载广告
            runOnUiThread(new Runnable() {
                public void run() {
                    MoreGames2();
                }
            });
        }catch(Exception e){
        }
    }

    public void MoreGames2()   //  更多广告展示
    {
        // Opens the store page of a fixed package id, not of this app.
        Uri uri = Uri.parse("market://details?id=kung.fu.Fighting");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Both buttons finish the activity, but only Rate Now records the flag and opens the store.
     * Cancelling the dialog runs neither listener, so the activity stays open.
     */
    public void RateDialog()    //追加五星评价手机显示的代码
    {
        AlertDialog.Builder rate_ask = new AlertDialog.Builder(UnityPlayerActivity.this);
        rate_ask.setIcon(R.drawable.five_star1);
        rate_ask.setTitle("Rate Me");
        rate_ask.setMessage("If this Game inspire you,please rate me,thanks!");

        rate_ask.setPositiveButton("Maybe Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        rate_ask.setNegativeButton("Rate Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                RateExit();
                finish();
            }
        });
        rate_ask.create().show();

    }



    public void RateExit(){
        SharedPreferences.Editor editor = mShared_kung.edit() ;
        editor.putBoolean(KEY_IF_RATING, true) ;
        // commit writes the flag at once, so it is stored before finish runs.
        editor.commit();

        //Google Play的详情页面
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The explicit component pins the intent to that one activity. Where the store app lacks
        // it, the page opens in whichever activity shows market links.
        ComponentName componentName = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        intent.setComponent(componentName);
        // The store page opens in its own task, apart from the game's.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without the component the intent resolves like any market link; if nothing handles
            // it, this second start throws.
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Shows text between dashes as a short toast, posted to the UI thread.
     */
    public void Test(final String text)
    {
        try {
            runOnUiThread(new Runnable() {

                public void run() {

                    Toast.makeText(UnityPlayerActivity.this, "------------" + text + "----------", Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            Log.e("djjd", "error", e);
        }

        return;
    }


    @Override protected void onNewIntent(Intent intent)
    {
        // Keep the latest intent available through getIntent().
        setIntent(intent);
    }

    /**
     * Unity quits before super.onDestroy, and the XTAD helper stops last.
     */
    protected void onDestroy ()
    {
        mUnityPlayer.quit();
        super.onDestroy();
        xtad.stop();
    }

    // onPause()/onResume() must be sent to UnityPlayer to enable pause and resource recreation on resume.
    protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical level is passed on; the other trim levels reach just the
        // superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Multiple-key events go straight to Unity; all others take normal dispatch, which reaches
        // onKeyDown and onKeyUp below.
        if( event.getAction() == KeyEvent.ACTION_MULTIPLE )
        {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns Unity's result, so a key Unity consumes is not handled further by the activity.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Touch and generic motion events go to Unity without activity handling.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);

    }

    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);

    }
}
