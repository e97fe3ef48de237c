/*
 * Bridges the Unity game and the game SDK. Unity calls _SDKDispatcher with a method name and
 * string arguments, and LoadMethodEx finds and runs the public method of that name on this
 * activity. SDK results come back through the EventReceiver registered in onCreate and through the
 * listeners passed to single calls, and NotifyUnity forwards each one to Unity as a JSON message.
 * Calls that open SDK screens are posted with runOnUiThread. Role reports run on the calling
 * thread and read the shared UserData instance.
 */
package com.caldaria.kyooglo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.valmelor.global.gamesdk.EventReceiver;
import com.valmelor.global.gamesdk.EventType;
import com.valmelor.global.gamesdk.GameSdk;
import com.valmelor.global.gamesdk.OnRewardListener;
import com.valmelor.global.gamesdk.PurchaseParams;
import com.valmelor.global.gamesdk.RegionCodeResultListener;
import com.valmelor.global.gamesdk.RoleInfo;
import com.valmelor.global.gamesdk.ShareCallback;
import com.valmelor.global.gamesdk.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    UserData userData;

    MainActivity m_activity = this;

    String TAG = "IdleSDK";

    String serverIp = "gamelogin.example";
    String useSDK = "true";

    private ImageView bgView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver turns login, logout and exit events into Unity notifications or process
        // exit; the two purchase callbacks only log, so Unity gets no purchase result from here.
        GameSdk.registerEventReceiver(new EventReceiver() {
            @Override
            public void onLoginSucceed(UserInfo member) {
                Log.d(TAG, "onLoginSucceed: 登录成功");
                // The SDK user id is what Unity receives as param0 of SDKLoginSuccess.
                String authToken = member.getUserId();

                NotifyUnity("SDKLoginSuccess",new String[]{authToken});
            }

            @Override
            public void onLoginFailed() {
                Log.d(TAG, "onLoginFailed: 登录失败");
                NotifyUnity("SDKLoginFail");
            }

            @Override
            public void onLogout() {
                Log.d(TAG, "onLogout: 退出登录");
                NotifyUnity("SDKLogOut");
            }

            @Override
            public void onPurchaseFailed(String message) {
                Log.d(TAG, "onPurchaseFailed: 购买商品失败");
            }

            @Override
            public void onPurchaseSucceed() {
                Log.d(TAG, "onPurchaseSucceed: 购买商品成功");
            }

            @Override
            public void onExitGame() {
                Log.d(TAG, "onExitGame: 退出游戏");
                // Ends the whole process with status 0 rather than finishing the activity.
                System.exit(0);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e(TAG,"onNewIntent..................");
        super.onNewIntent(intent);
    }

    public void HideSplash()
    {
        Log.d(TAG,"HideSplash");
        // View removal must run on the main thread, so the work is posted to the main looper
        // whatever thread calls this; when no background view is set the run only clears the
        // field.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"HideSplash run");
                if(bgView != null)
                {
                    mUnityPlayer.removeView(bgView);
                }
                bgView = null;
            }
        });

    }

    /**
     * 通知Unity层
     * @param strEventName 事件名
     */
    public void NotifyUnity(String strEventName)
    {
        // Delegates with null args, so the message carries only the event key.
        NotifyUnity(strEventName,null);
    }

    /**
     * 通知Unity层
     * @param strEventName 事件名
     * @param args 依次写入param0、param1……的参数
     */
    public void NotifyUnity(String strEventName,String[] args)
    {
        // Builds one JSON object per event; for example NotifyUnity("RegionCode", {"AB"}) sends
        // {"event":"RegionCode","param0":"AB"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", strEventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null or empty args add no param keys; otherwise argument i is stored under param
        // followed by i, in order.
        if(args != null && args.length > 0)
        {
            for(int i=0;i<args.length;i++)
            {
                try {
                    jsonObject.put("param"+i, args[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Delivers the string to the SDKEventNotify method of the GameMode object in the Unity
        // scene, so those names must match on the Unity side.
        UnityPlayer.UnitySendMessage("GameMode", "SDKEventNotify", jsonObject.toString());
    }

    /**
     * unity调用方法时必须入口
     */
    public Object _SDKDispatcher(String func, String[] strData)
    {
        // Logging the array itself prints only its identity, so the loop below logs each element.
        Log.i("Andoird_log ", "android "+func+" = "+strData );
        for(int i=0;i<strData.length;i++)
        {
            Log.i("Andoird_log ", "data["+i+"] = "+strData[i] );
        }
        // Passes null as class name so LoadMethodEx searches this activity's public methods for
        // func; the target must take exactly strData.length String parameters, and any failure
        // returns null to Unity.
        Object o = LoadMethodEx.Load(null, func, strData, this);
        Log.i("Andoird_log ", "o =  "+o );
        return o;
    }

    public void GetRegionCode()
    {
        // The region code arrives asynchronously and reaches Unity as param0 of a RegionCode
        // event, not as this method's return value.
        GameSdk.resolveRegionCode(new RegionCodeResultListener() {
            @Override
            public void onRegionCodeResolved(String regionCode) {
                Log.d(TAG, "onRegionCodeResolved: " + regionCode);
                NotifyUnity("RegionCode",new String[]{regionCode});
            }
        });
    }

    public void Login()
    {
        Log.e(TAG,"Login..................");
        // The login UI is started on the UI thread; its outcome arrives later through
        // onLoginSucceed or onLoginFailed.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {//run方法就是要在ui主线程执行的方法
                Log.e(TAG,"Login1111..................");
                GameSdk.launchLogin();

                Log.e(TAG,"Login2222..................");

            }
        });
    }

    public void Logout() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sign-out is delegated to the SDK account switch, posted to the UI thread like
                // Login.
                GameSdk.switchAccount();
            }
        });
    }

    public  String GetServerIp(){
        return serverIp;
    }

    /**
     * Reads a value from the application's manifest meta-data and returns it as text. It returns
     * an empty string when the key is missing or the package lookup fails, and strips a leading
     * <a> prefix, so a stored "<a>123" yields "123".
     */
    public static String getMeteDataByKey(Context context, String key){
        String result = "";
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null){
                Object oValue = appInfo.metaData.get(key);
                if(oValue != null){
                    result = oValue.toString();
                    if(result.startsWith("<a>")){
                        result = result.substring(3);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SDK", "can not get the meta data key: " +key);
            e.printStackTrace();
        }
        return result;
    }

    public String UseSDK()
    {
        return useSDK;
    }



    /**
     * Returns the GAME_CHANNEL meta-data value, or an empty string if it is absent.
     */
    public String GetGameChannel()
    {
        return GetMetaDataByKey("GAME_CHANNEL");
    }
    public String GetMetaDataByKey(String str)
    {
        return getMeteDataByKey(this,str);
    }

    /**
     * Returns the versionName of this package, or null when the package lookup throws.
     */
    public String GetVersionName()
    {
        PackageManager manager;
        PackageInfo info = null;

        try
        {
            String pkName = this.getPackageName();
            manager = this.getPackageManager();
            info = manager.getPackageInfo(pkName,0);
        }
        catch (Exception e){
            return null;
        }
        return info.versionName;
    }

    public String GetInvitedCount()
    {
        try {
            // Converts the count to a string; any exception, such as missing user info, gives "0".
            return "" + GameSdk.getUserInfo().getInvitedCount();
        }catch (Exception e)
        {
            return "0";
        }
    }

    public String IsTouristLogin()
    {
        // Tourist means the user info shows neither external account bound; if reading it throws,
        // the method reports false. The answer is returned as the text true or false.
        boolean isTourist;
        try
        {
            UserInfo userInfo = GameSdk.getUserInfo();
            isTourist = !userInfo.isBoundFacebook() && !userInfo.isBoundGoogle();
        }catch (Exception e)
        {
            isTourist = false;
        }

        if(isTourist)
            return "true";
        return "false";
    }

    public void Charge(final String payJson) {
        Log.e(TAG,"Charge:"+payJson);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens inside the UI runnable here, while SubscribeCharge parses before
                // posting; PayData.Resolve fills a shared instance, so keys missing from payJson
                // keep earlier values.
                PayData pay = PayData.Resolve(payJson);
                // A one-time in-app product; callback URL and payload are left empty.
                final PurchaseParams purchaseParams = new PurchaseParams.Build(pay.ProductId)
                        .setOrderId(pay.OrderId)
                        .setSkuType(PurchaseParams.SkuType.INAPP)
                        .setProductName(pay.ProductName)
                        .setRoleId(pay.RoleId)
                        .setServerId(pay.ServerId)
                        .setServerName(pay.ServerName)
                        .setPayCallbackUrl("")
                        .setPayload("")
                        .build();
                GameSdk.launchPurchase(purchaseParams);
            }
        });
    }

    public void SubscribeCharge(final String payJson){
        Log.e(TAG,"SubscribeCharge:"+payJson);

        final PayData payData = PayData.Resolve(payJson);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same fields as Charge but with the subscription sku type.
                final PurchaseParams purchaseParams = new PurchaseParams.Build(payData.ProductId)
                        .setOrderId(payData.OrderId)
                        .setSkuType(PurchaseParams.SkuType.SUBS)
                        .setProductName(payData.ProductName)
                        .setRoleId(payData.RoleId)
                        .setServerId(payData.ServerId)
                        .setServerName(payData.ServerName)
                        .setPayCallbackUrl("")
                        .setPayload("")
                        .build();

                GameSdk.launchPurchase(purchaseParams);
            }
        });
    }

    public void EnterGame(String json){
        Log.e(TAG,"EnterGame:"+json);
        // Resolve reuses one UserData instance, so fields absent from json keep values from the
        // previous report.
        UserData user = UserData.Resolve(json);
        // The numeric server id is turned into text because RoleInfo takes it as a string.
        final RoleInfo roleInfo = new RoleInfo.Build(RoleInfo.Behavior.ENTER_GAME)
                .setId(user.roleId)
                .setName(user.roleName)
                .setLevel(user.roleLv)
                .setUserId(user.accountId)
                .setServerId(String.valueOf(user.serverId))
                .setServerName(user.serverName)
                .build();

        GameSdk.reportRoleInfo(roleInfo);
    }

    public void LevelUp(String json){
        Log.e(TAG,"LevelUp:"+json);
        UserData user = UserData.Resolve(json);
        final RoleInfo roleInfo = new RoleInfo.Build(RoleInfo.Behavior.LEVEL_UP)
                .setId(user.roleId)
                .setName(user.roleName)
                .setLevel(user.roleLv)
                .setUserId(user.accountId)
                .setServerId(String.valueOf(user.serverId))
                .setServerName(user.serverName)
                .build();

        GameSdk.reportRoleInfo(roleInfo);
    }

    public void EnterInstanceDungeon(String json){
        Log.e(TAG,"EnterInstanceDungeon:"+json);
        UserData user = UserData.Resolve(json);
        final RoleInfo roleInfo;
        // A campaignLevel of 0, including the default when no earlier json set it, means no
        // campaign level is attached; any other value is added with setCampaignLevel.
        if( user.levelNum == 0 )
        {
            roleInfo = new RoleInfo.Build(RoleInfo.Behavior.ENTER_INSTANCE_DUNGEON)
                    .setId(user.roleId)
                    .setName(user.roleName)
                    .setLevel(user.roleLv)
                    .setUserId(user.accountId)
                    .setServerId(String.valueOf(user.serverId))
                    .setServerName(user.serverName)
                    .build();
        }
        else
        {
            roleInfo = new RoleInfo.Build(RoleInfo.Behavior.ENTER_INSTANCE_DUNGEON)
                    .setId(user.roleId)
                    .setName(user.roleName)
                    .setLevel(user.roleLv)
                    .setCampaignLevel(user.levelNum)
                    .setUserId(user.accountId)
                    .setServerId(String.valueOf(user.serverId))
                    .setServerName(user.serverName)
                    .build();
        }
        GameSdk.reportRoleInfo(roleInfo);
    }

    public void CreateRole(String json){
        Log.e(TAG,"CreateRole:"+json);
        UserData user = UserData.Resolve(json);
        // Reported with the create-role behavior; fields are filled as in EnterGame.
        final RoleInfo roleInfo = new RoleInfo.Build(RoleInfo.Behavior.CREATE_ROLE)
                .setId(user.roleId)
                .setName(user.roleName)
                .setLevel(user.roleLv)
                .setUserId(user.accountId)
                .setServerId(String.valueOf(user.serverId))
                .setServerName(user.serverName)
                .build();

        GameSdk.reportRoleInfo(roleInfo);
    }


    public void WatchRewardVideo()
    {
        Log.e(TAG,"WatchVideo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no ad is loaded Unity gets RewardVideoAdNotReady at once; otherwise the
                // listener handles only onReward, which sends WatchRewardVideoSuccess.
                if (GameSdk.isRewardVideoAdReady()) {
                    Log.e(TAG,"WatchVideo"+"111");
                    GameSdk.showRewardVideoAd(MainActivity.this, new OnRewardListener() {
                        @Override
                        public void onReward() {
                            Log.d(TAG, "onReward: 获得奖励");
                            NotifyUnity("WatchRewardVideoSuccess");
                        }
                    });
                } else {
                    Log.d(TAG, "!isRewardVideoAdReady: 广告未准备就绪");
                    NotifyUnity("RewardVideoAdNotReady");
                }
            }
        });

    }

    public void ShareAppToFaceBook() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Share success and failure map to ShareAppToFacebookSuccess and
                // ShareAppToFacebookFail events for Unity.
                GameSdk.shareAppToFacebook(new ShareCallback() {
                    @Override
                    public void onShareSuccess() {
                        Log.d(TAG, "分享成功");
                        NotifyUnity("ShareAppToFacebookSuccess");
                    }

                    @Override
                    public void onShareFailed() {
                        Log.d(TAG, "分享失败");
                        NotifyUnity("ShareAppToFacebookFail");
                    }
                });
            }
        });
    }

    public void OpenAccountCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSdk.launchAccountCenter();
            }
        });
    }

    public void OpenFAQ(){
       runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSdk.launchFAQ();
            }
        });
    }

    public void ReportCustomEvent(String eventName)
    {
        // eventName must spell an EventType constant exactly; valueOf throws
        // IllegalArgumentException for any other name.
        final EventType eventType = EventType.valueOf(eventName);

        if(eventName == null || eventName == "")
        {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSdk.reportCustomEvent(eventType);
            }
        });
    }

    public void InitBgView()
    {
    }

    void OnSDKLoginSuccess()
    {
    }
}
