/*
 * Holds app-wide constants: server endpoint URLs built from one base host, request codes for
 * activity results, and one mutable voice-clip list shared by the whole process. It also has a
 * method that builds the list of legal-type choices. Because voicesList is static, any code that
 * adds or removes clips changes what every other reader sees, and the list lasts until the process
 * ends. Apart from string concatenation, the only runtime work is the list built by legalTypeList.
 */
package com.zh.woju.pub;

import java.util.ArrayList;
import java.util.List;

public class Mconfig {
	/**
	 * The base host has no trailing slash, which lets HOSTNAME and the constants built directly on
	 * HOSTNAME2 each supply their own separator.
	 */
	public static final String HOSTNAME2 = "https://www.app-server.example";
	/**
	 * HOSTNAME carries the trailing slash, so paths appended to it start without one.
	 */
	public static final String HOSTNAME = HOSTNAME2 + "/";
	// 登录
	public static final String LOGINURL = HOSTNAME + "api/user/login.json";
	// 获取验证码
	public static final String REGISTER_CODE = HOSTNAME + "api/sys/SMS.json";
	// 首页轮播图
	public static final String BANNER_HOME = HOSTNAME+ "api/sys/banner.json";
	// 提交法律诉求
	public static final String LEGAL_ADVICE = HOSTNAME+ "api/advice/addAdvice.json";
	// 律师列表
	public static final String LAWYER_LIST = HOSTNAME + "api/user/lawyerList.json";
	// 账户基本信息
	public static final String ACCOUNT_IMF = "accountImf";
	// 获取订单列表
	public static final String ORDER_LIST = HOSTNAME + "api/order/orderList.json";
	// 创建订单
	public static final String DELIVER_ORDER = HOSTNAME + "api/order/deliverOrder.json";
	// 支付回调
	public static final String PAY_NOTIFY = HOSTNAME + "api/notify/notify.json";
	//现金支付
	public static final String CASH_PAY = HOSTNAME + "api/order/cashPay.json";
	// 获取订单详情
	public static final String ORDER_DETIAL = HOSTNAME + "api/order/orderEntity.json";
	//给订单评价
	public static final String USER_EVAL = HOSTNAME + "api/order/userEval.json";
	//播放语音
	public static final String VOICE_PLAY = HOSTNAME + "api/order/voicePlay.json";
	//取消订单
	public static final String CANCEL_ORDER = HOSTNAME + "api/order/cancelOrder.json";
	// 获取用户信息
	public static final String USER_ENTITY = HOSTNAME + "api/user/userEntity.json";
	//修改用户信息
	public static final String USER_INFO = HOSTNAME + "api/user/userUpd.json";
	//重置密码
	public static final String RESET_PASSWORD = HOSTNAME + "api/user/resetPwd.json";
	//用户咨询项目列表
	public static final String ADVICE_LIST = HOSTNAME + "api/advice/adviceList.json";
	//法律诉求详情
	public static final String ADVICE_ENTITY = HOSTNAME + "api/advice/adviceEntity.json";
	//关于我们
	public static final String ABOUT_US = HOSTNAME + "api/sys/aboutUs.json";
	//意见反馈
	public static final String FEEDBACK = HOSTNAME + "api/user/feedback.json";
	//检测版本更新
	public static final String VERSION_UPDATE = HOSTNAME + "api/sys/versionUpd.json";
	//历史联系人
	public static final String HISTORY_CONTACT = HOSTNAME2 + "/api/order/getHistoryPerson.json";
	//添加联系人
	public static final String ADD_CONTACTS = HOSTNAME + "api/contacts/addContacts.json";
	//联系人列表
	public static final String CONTACTS_LIST = HOSTNAME + "api/contacts/contactsList.json";
	//删除联系人
	public static final String CONTACTS_DEL = HOSTNAME + "api/contacts/contactsDel.json";
	//注册
	public static final String OWNER_REGISTER = HOSTNAME + "api/user/ownerRegister.json";
//Sharing 分享配置
	public static final String SHARE_WEBPAGE = HOSTNAME2 + "/api/page/share.html";
	/**
	 * Constants built on HOSTNAME2 add their own leading slash, so they produce the same URL shape
	 * as those built on HOSTNAME.
	 */
	public static final String BANNER_HTML = HOSTNAME2 + "/api/sys/banner.html";
	//网页
	public static final String WEBSITE = HOSTNAME + "api/page/webSite.html";
	
	/**
	 * Points at a static image under the server's upload path rather than at an API endpoint.
	 */
	public static final String SHARE_LOGO = HOSTNAME + "upload/sys/logo/sys_logo_img.png";
//请求码
	public static final int LEGALADVICE_TO_LAWYER = 0xff01;//发起法律建议到律师列表
	public static final int LEGALADVICE_TO_TYPE = 0xff02;//发起法律建议到法律类型
	public static final int ADDRCHOOSE_TO_CONTACTHISTORY = 0xff03;//从地址选择到标签
	public static final int CITYSEARCH_CITY = 0xff04;//城市搜索返回
	/**
	 * Has the same name as Activity.RESULT_OK (-1) but a different value. Inside an Activity this
	 * one is reached only when written as Mconfig.RESULT_OK.
	 */
	public static final int RESULT_OK = 0xff05;// activity页面返回
	public static final int LOGIN_MAINACTIVITY = 0xff11;// 登录后进入主页
	public static final int ALLORDERNO_ORDERDETAIL = 0xff12;// 订单列表的全部未完成到订单详情
	public static final int ALLORDERNO_ORDERDETAIL0 = 0xff13;// 订单列表的全部未完成到订单详情
	public static final int MINE_USERINFO = 0xff14;// 我的个人资料界面到修改资料界面
	public static final int ORDERDETAIL_EVALUATION = 0xff15;// 订单详情评价律师
//录音
	public static List<String> voicesList = new ArrayList<String>();
//法律类型
	public static List<String> legalTypeList() {
		// A new list is built on each call, so callers can edit it without affecting one another.
		// Insertion order is kept, with the catch-all type "其他类型" (other types) last of the ten.
		List<String> legalTypeList = new ArrayList<String>();
		legalTypeList.add("人格权纠纷");
		legalTypeList.add("知识产权纠纷");
		legalTypeList.add("债权纠纷");
		legalTypeList.add("海事海商纠纷");
		legalTypeList.add("劳动争议、人事争议");
		legalTypeList.add("铁路运输有关的民事纠纷");
		legalTypeList.add("公司/证券/票据等有关的民事纠纷");
		legalTypeList.add("婚姻家庭、继承纠纷");
		legalTypeList.add("物权纠纷");
		legalTypeList.add("其他类型");
		return legalTypeList;
	}

}
