/*
 * Handles JPush broadcasts by branching on the intent action. A received notification raises a
 * badge count kept in shared preferences and redraws the launcher shortcut with that number. A
 * tapped notification first runs printBundle, which builds a log string and also stores the
 * payload's type field in a static. The receiver then checks whether the package is running and
 * opens either the manager home or the splash screen with a jpush flag taken from that type. Last,
 * it cancels the tapped notification. All other actions are only logged.
 */
package com.branezo.tourist.jpush;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.branezo.tourist.ui.SplashActivity;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.util.AppShortCutUtil;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.Utils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 极光推送消息监听
 */
public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Set to true before the manager screen or the splash screen is launched from a tap; nothing
	 * here sets it back, so the screen that is opened must clear it.
	 */
	public static boolean change = false;// 当点击通知栏变化是否更新UI
	/**
	 * Holds the most recent getAppSatus result.
	 */
	public static int state = 0;// 应用运行状态：1 栈顶，2 在栈里，3 不在栈里
	/**
	 * Only printBundle writes this field, and a payload with no type key leaves it unchanged, so
	 * the previous notification's type can carry over to the next tap.
	 */
	private static String type="";//消息类型
    /**
     * Reloaded from preferences on each notification, so the count persists across broadcasts.
     */
    private int jpush_total = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// 收到通知
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String message = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
            // For example, a stored 4 is read, becomes 5, is saved back and is drawn on the
            // launcher icon.
            jpush_total = SharedPreferencesUtil.getIntData("jpush_total");

            //数据角标数加1
            jpush_total += 1;
            //存储角标数
            SharedPreferencesUtil.setParameter("jpush_total",jpush_total);

            // 带数字的手机桌面图标
            AppShortCutUtil.addNumShortCut(context,SplashActivity.class,true,jpush_total+"",true);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 点击通知处理
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			// Must run before the type checks below, because this call is what fills in type.
			printBundle(bundle);// 从附加字段取消息类型 type
			// A result of 1 or 2 means a task for this package is running, and 3 means none is.
			state = getAppSatus(context, "com.branezo.cq.touist");
			if (state==1|| state==2) {

                String manager_managerId = SharedPreferencesUtil.getStringData("manager_managerId");
                // Whether a manager id is stored decides between the manager home and the splash
                // screen.
                if(Utils.isnotNull(manager_managerId)){
                    //如果为旅游经管管理人员,跳到旅游经管管理人员主页
                    change = true;
                    Intent i = new Intent(context, ManagerMainActivity.class);
                    Bundle extras = new Bundle();
                    //添加data用于Fragment切换标识判断
                    if("emeragency".equals(type)){
                        // A type of "emeragency" maps to 2 and "message" maps to 1; any other type
                        // adds no jpush extra.
                        extras.putInt("jpush",2);
                    }else if("message".equals(type)){
                        extras.putInt("jpush",1);
                    }
                    extras.putString("managerId",manager_managerId);
                    i.putExtras(extras);
                    // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
                    // reuses an existing instance and removes the activities above it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);

                }else {
                    Intent i = new Intent(context, SplashActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }

			}else if(state==3) {
                // When no task is found, the splash screen gets the jpush flag but no managerId.
                change = true;
                Intent i = new Intent(context, SplashActivity.class);
                Bundle extras = new Bundle();
                //添加data用于Fragment切换标识判断
                if("emeragency".equals(type)){
                    extras.putInt("jpush",2);
                }else if("message".equals(type)){
                    extras.putInt("jpush",1);
                }
                i.putExtras(extras);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}

			NotificationManager notification = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Runs after whichever launch branch ran, removing the tapped notification by its id.
			notification.cancel(notifactionId);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			LogUtil.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogUtil.e("[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			LogUtil.e("[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 打印所有的 intent extra 数据
	 */
	public static String printBundle(Bundle bundle) {
		// Each key is read by its expected kind: the notification id as an int, the connection
		// state as a boolean, the extra as JSON and every other key as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nKey:" + key + ",Value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nKey:" + key + ",Value:"+ bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra is logged and skipped, and type keeps its old value.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					LogUtil.e("没有数据");
					continue;
				}
				try {
					// json格式
					JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					// 当前关键字;
					Iterator<String> it = jsonObject.keys();
					// 遍历json对象
					while (it.hasNext()) {
						String myKey = it.next().toString();
						if("type".equals(myKey)){
							// Side effect: the payload's type value overwrites the static type
							// field.
							type = jsonObject.getString(myKey);
                            LogUtil.e("type值为--->"+jsonObject.getString(myKey));
						}
						// optString converts any JSON value to text for the log line.
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + jsonObject.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Malformed JSON is printed, and the loop still goes on to the remaining
					// bundle keys.
					e.printStackTrace();
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	public int getAppSatus(Context context, String packageName) {
         ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
         // Looks at up to 20 tasks, ordered with the most recently active first.
         List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(20);
		//判断程序是否在栈顶
		if (!taskInfos.isEmpty() && taskInfos.get(0).topActivity.getPackageName().equals(packageName)) {
			return 1;
		} else {
			//判断程序是否在栈里
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
				// A match further down the list returns 2; for example, a list of [launcher, this
				// app] gives 2.
				if (taskInfo.topActivity.getPackageName().equals(packageName)) return 2;
			}
			// Returned when no task in the list belongs to the package, including when the list is
			// empty.
			return 3;//栈里找不到，返回3
		}
	}
}
