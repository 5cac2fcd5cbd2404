/*
 * Global mutable static state and string constants: preference keys, local asset pages for the web
 * view, and REST endpoints made by appending a path to Config.BASEURL. The URLs are joined once,
 * when this class is first loaded, so a later change to Config.BASEURL does not reach them.
 * Several fields share one address, and callers tell the calls apart with the method query
 * parameter or with extra parameters they add. Only the upload address comes from the system
 * property tourist.fileurl, and it falls back to a fixed default when that property is unset.
 */
package com.branezo.tourist.constant;

import android.app.Activity;
import android.content.Context;

import com.branezo.tourist.Config;

/**
 *  描述  :全局常量
 */

public class Constant {
    /**
     * 是否是第一次进入.
     */
    public static boolean isFirstIntoApp;


    /**
     * webview加载全局常量
     */

    public static Activity currentActivity;
    /**
     * This field and currentActivity stay null until other code assigns them.
     */
    public static Context context;
    /**
     * A preference key naming the first-tour flag, not the flag's value.
     */
    public static String IsFirstTour = "isFirst";
    /**
     * 获取旅游经管管理人员身份 manager
     */
    public static String MANAGERID="managerId";
    /**
     *此地址跳转到 加载显示编辑游客信息的html地址
     */
    public static String MANAGECUSTOMER = "file:///android_asset/web/tourists.html";
    /**
     * 此地址跳转到 加载显示行程安排的html地址
     */
    public static String MANAGEDESTINATION = "file:///android_asset/web/destination.html";
    /**
     * 此地址跳转到 加载显示导游旅游人数的html地址
     */
    public static String MANAGETEAM = "file:///android_asset/web/team-num.html";

    /**
     * 全局通信请求地址常量
     */
    /**
     * POST 新增异常事件地址
     */
    public static String NEWTOURSAVE = Config.BASEURL + "/rest/law?method=exception.save";


    /**
     * GET 根据二维码获取新增异常事件跳转地址
     */
    public static String NEWTOURTO = Config.BASEURL + "/rest/law?method=exception.formNew";



    /**
     * 帅选条件查询行程
     * @接口: GET
     */
    public static String NEWTOURSEARCH= Config.BASEURL + "/rest/law?method=tour.detail";


    /**
     * GET 行程查询详情
     */
    public static String NEWTOURSEARCHDETIAL = Config.BASEURL + "/rest/law?method=tour.detail";
    /**
     * GET 新增异常事件执法列表
     */
    public static String ENFORCELIST = Config.BASEURL + "rest/dict?method=dict.info&pkey=queryType";
    /**
     * A plain key string, not an address, kept beside ENFORCELIST.
     */
    public static String ENFORCELISTSTR="ENFORCELIST";

    /**
     * GET 个人信息中导游信息展示
     */
    public static String GUIDINFORMSG=Config.BASEURL+"rest/guide?method=guide.info&guideNo=";
    /**
     * POST 个人信息中个人信息(执法证/导游证)
     */
    public static String GUIDESEARCH=Config.BASEURL+"rest/item";
    /**
     * GET 修改密码或忘记密码页验证账号是否存在
     */
    public static String ACCOUNTISHAVE=Config.BASEURL+"rest/passwordrest";
    /**
     * GET 获取验证码
     */
    public static String GETMA=Config.BASEURL+"rest/passwordrest";
    /**
     * POST 根据账号信息验证验证码是否有效
     */
    public static String ISVALIDATEISQUREQTE=Config.BASEURL+"rest/passwordrest";
    /**
     * POST 根据验证码设置用户新密码
     */
    public static String SETPASSWORD=Config.BASEURL+"rest/passwordrest";
    /**
     * 行程查询      新增规定文件查询
     */
    public static String NEWTOURSEARCHh = Config.BASEURL + "/rest/law";

    /**
     * 根上传文件地址和文件访问地址
     */
    public static String UPLODEFILEURL = System.getProperty("tourist.fileurl", "http://file.example/upload");


    /**
     * 个人信息中头像上传
     */
    public static String UPHEADIMG = Config.BASEURL + "/rest/law";
    /**
     * 个人信息中导游头像上传 导游
     */
    public static String UPHEADIMGGUIDE = Config.BASEURL + "/rest/guide";
    /**
     * 个人信息中头像上传 旅行社
     */
    public static String UPHEADIMCOMPANY = Config.BASEURL + "/rest/business";


    /**
     * 屏幕尺寸
     */
    public static Integer ScreenH;
    /**
     * ScreenH and W are boxed Integers that stay null until set, while H is an int that starts at
     * 0.
     */
    public static Integer W;
    public static int H;


}
