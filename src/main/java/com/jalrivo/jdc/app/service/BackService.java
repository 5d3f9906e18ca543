package com.jalrivo.jdc.app.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.AppContext;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.bean.ChatCmd;
import com.jalrivo.jdc.app.common.AES;
import com.jalrivo.jdc.app.common.DateUtil;
import com.jalrivo.jdc.app.common.GsonUtil;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.config.video.BussinessCenter;
import com.jalrivo.jdc.app.utils.SPUtils;

import java.util.List;

/**
 * 后台服务，运行了消息提醒，还有用户位置提醒的功能，并且有处理请求会话
 */
public class BackService extends Service {

    private static final Logger logger = Logger.getLogger(BackService.class.getSimpleName());

    private ActivityManager activityManager;
    List<ActivityManager.RunningAppProcessInfo> appProcesses;
    private String packageName;
    private volatile boolean bStop = false;
    private boolean bFirstShow = true;

    private AnyChatCoreSDK anyChatSDK;
    private AnyChatOutParam outParam = new AnyChatOutParam();
    Handler handler = null;
    //地理位置管理器
    protected LocationManager locationManager;



    private void initSdk(){
        if(anyChatSDK == null)
            anyChatSDK = AnyChatCoreSDK.getInstance(this);
    }

    public BackService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        registerBroad();
        //注册定位的监听
        registerGPS();
        //若是客户是支持发送地理位置的，初始化SDK
        if((Boolean)SPUtils.get(getApplicationContext(), "jdc_is_user_position",false)){
            initSdk();
            //注册定时发送用户地理位置
            registerSendLocation();
        }
    }

    /**
     * 定时发送地理位置
     */
    private void registerSendLocation(){
        handler = new Handler();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                sendLocation();
                //若是该Service是运行状态，则5秒后再次执行该方法
                if(!bStop)
                    handler.postDelayed(this,5000);
            }
        };
        handler.postDelayed(task,5000);
    }

    /**
     * 发送地理位置方法，把当前用户的地理位置信息加密后发送
     */
    private final static  int userTermialLocation = 1101;
    private void sendLocation(){
        try{
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            ChatCmd chatCmd = new ChatCmd();
            chatCmd.setAttr("lat", lat);
            chatCmd.setAttr("lon", lon);
            chatCmd.setAttr("receiveDate", DateUtil.date2Str(location.getTime(), "yyyyMMddHHmmss"));
            chatCmd.setAttr("imei",((AppContext)getApplication()).getIMEI());
            chatCmd.setAttr("speed",Float.toString(location.getSpeed()));
            chatCmd.setAttr("direction",Float.toString(location.getBearing()));
            chatCmd.setAttr("accuracy",Float.toString(location.getAccuracy()));
            chatCmd.setAttr("altitude",Double.toString(location.getAltitude()));
            chatCmd.setCode(userTermialLocation + "");
            int userid = SPUtils.getInt(this, "jdc_user_id", 0);
            String enterPassWord = anyChatSDK.GetUserInfo(userid, AppConfig.USER_INFO_ALGORITHM);
            byte[] buf = AES.encrypt3(GsonUtil.bean2gson(chatCmd), userid, enterPassWord,"utf-8");
            if(buf!=null){
                int result = anyChatSDK.TransBufferEx(0, buf, buf.length, 0, 0, 0, outParam);
                logger.d("发送终端位置结果："+result);
            }
        }catch(Exception e){
            logger.e("发送终端位置失败："+e.getMessage());
        }
    }

    /**
     * 注册定位器
     */
    private void registerGPS(){
        //获取地理位置服务
        locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
        //按条件选择定位方式
        Criteria cri = new Criteria();
        cri.setAccuracy(Criteria.ACCURACY_FINE);//设置为最大精度
        cri.setCostAllowed(false);//设置不允许产生资费
        cri.setPowerRequirement(Criteria.POWER_LOW);
        cri.setSpeedRequired(true);
        cri.setAltitudeRequired(true);
        cri.setBearingRequired(true);
        String bestProvider = locationManager.getBestProvider(cri, true);
        //没有可用的定位方式时不注册
        if (bestProvider == null) {
            return;
        }
        //参数分别是:provider,最小间隔时间(毫秒),最小距离变化,监听器
        locationManager.requestLocationUpdates(bestProvider, 1000, 0, locationListener);
        //获取上一次位置
        Location location = locationManager.getLastKnownLocation(bestProvider);
        //更新上次获取的位置
        updateLocation(location);
    }

    /**
     * 坐标监听器
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            //如果位置发生变化,重新记录位置
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            //监视地理位置服务是否被打开，若打开则执行此方法
            updateLocation(locationManager.getLastKnownLocation(provider));
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };


    //注册广播,监听
    private void registerBroad(){
        mBroadCastRecevier = new RequestSdkBroadCast();
        IntentFilter requestSdkIntent = new IntentFilter("com.jalrivo.callcenter.backrequestsession");
        registerReceiver(mBroadCastRecevier, requestSdkIntent);
        IntentFilter cleanSdkIntent = new IntentFilter("com.jalrivo.callcenter.backcancelsession");
        registerReceiver(mBroadCastRecevier, cleanSdkIntent);
        IntentFilter cancelNotifycation = new IntentFilter("com.jalrivo.callcenter.backcancelnotifytion");
        registerReceiver(mBroadCastRecevier, cancelNotifycation);
    }

    /**
     * 地理位置更新设置
     * @param location 用户当前的地理位置
     */
    protected void updateLocation(Location location){
        this.location = location;
    }
    private Location location;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageName = getPackageName();

        //创建线程，每一段时间执行一次，如果本程序的应用程序在后台运行，则发出通知，否则就不发通知
        new Thread() {
            @Override
            public void run() {
                try {
                    while (!bStop) {

                        if (isAppOnForeground()) {
                            if (!bFirstShow) {
                                cancelNotification();
                                bFirstShow = true;
                                //若程序在前台的话,将这个标识更改
                                BussinessCenter.bBack = false;
                            }

                        } else {
                            if (bFirstShow) {
                                showNotification(
                                        getString(R.string.BACKING_RUNING),BACK_NOTIFICATION_APP);
                                bFirstShow = false;
                                //若程序是后台工作的话,将这个标识更改
                                BussinessCenter.bBack = true;
                            }
                        }

                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 判断这个程序是运行在前台还是在后台
     * @return 若程序是在用户可见的操作状态中则返回true,否则返回false
     */
    public boolean isAppOnForeground()
    {
        boolean isOnForeground = false;
        appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return isOnForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnForeground = true;
                break;
            }

        }
        return isOnForeground;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBroadCastRecevier);
        //该服务被关闭了,也要注销定位监听
        locationManager.removeUpdates(locationListener);
        bStop = true;
        super.onDestroy();
    }

    //通知的常用量
    public final static int BACK_NOTIFICATIONID_BASE = 2184;
    public final static int BACK_NOTIFICATION_APP = 4552851;
    // 显示通知信息
    public void showNotification(String strText, int notification_id) {
        // 创建一个NotificationManager的引用
        Log.i("ANYCHAT", "showNotification");
        NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // 定义Notification的各种属性
        Notification notification = new Notification(R.mipmap.logo, strText, System.currentTimeMillis());
        // FLAG_SHOW_LIGHTS 使用LED灯提示
        // FLAG_AUTO_CANCEL 点击该通知后自动清除
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // 设置通知的事件消息
        CharSequence contentTitle = getString(R.string.BACKING_RUNING); // 通知栏标题
        CharSequence contentText = strText; // 通知栏内容

        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 100; // 闪光时间，毫秒
        notification.ledOffMS = 100;

        if (BussinessCenter.mContext != null) {
            Intent notificationIntent = new Intent(BussinessCenter.mContext,
                    BussinessCenter.mContext.getClass()); // 点击该通知后要跳转的Activity
            notificationIntent.putExtra("action", 2);
            notificationIntent.setAction("android.intent.action.MAIN");
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent contentItent = PendingIntent.getActivity(BussinessCenter.mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
            notificationManager.notify(notification_id, notification);
        }
    }

    // 取消通知信息
    private void cancelNotification(int notificationId) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);

        }
        catch (Exception ex) {
        }
    }

    // 取消所有通知信息
    private void cancelNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

        }
        catch (Exception ex) {
        }
    }

    public RequestSdkBroadCast mBroadCastRecevier;

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 服务内部类的请求和取消会话
     */
    class RequestSdkBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle loadBundle = intent.getExtras();
            String action = intent.getAction();
            switch (action) {
                /***************通知栏的消息获取*********************/
                case "com.jalrivo.callcenter.backrequestsession":
                    if (loadBundle != null) {
                        int userId = loadBundle.getInt("USERID");
                        showNotification(loadBundle.getString("USERNAME"), userId + BACK_NOTIFICATIONID_BASE);
                    }
                    break;

                /***************取消会话*********************/
                case "com.jalrivo.callcenter.backcancelsession":
                    if (loadBundle != null) {
                        int userId = loadBundle.getInt("USERID");
                        cancelNotification(userId + BACK_NOTIFICATIONID_BASE);
                    }
                    break;
                /***************清除全部通知消息*********************/
                case "com.jalrivo.callcenter.backcancelnotifytion":
                    cancelNotification();
                    break;
            }
        }
    }
}
