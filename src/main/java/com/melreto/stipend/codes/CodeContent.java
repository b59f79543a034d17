/*
 * Shared constants for the app: payment identifiers, server endpoint addresses, the preference
 * keys under which login and user data are saved, and help texts shown for the registration codes.
 * Some URLs end in a parameter and equals sign, such as LOGIN_STATE_URL ending in userId=, so
 * callers append the value directly. Their counterparts stop at the action, as
 * CHECK_LOGINSTATE_URL does, and the base activities send userId as a POST field instead.
 * LOGIN_STATE, USERID and ROLEID are the keys the base classes read through SharePreferenceUtils.
 */
package com.melreto.stipend.codes;

/**
 * Every field is a public static final String compile-time constant, so its value is copied into
 * each class that reads it, and changing one means recompiling those classes too.
 * UPLOAD_HEADPIC_URL and UPLOADAPPIMG_URL hold the same address. PIC_PATH is a relative path
 * segment rather than a full URL.
 */
public class CodeContent {
	//wxpay
	public static final String MCH_ID = "YOUR_MCH_ID";
	/**
	 * Unlike MCH_ID and APP_ID, this value itself begins with key=, so any code that uses it gets
	 * that prefix as part of the string.
	 */
	public static final String API_KEY = "key=YOUR_API_KEY";
	/**
	 * Kept under the wxpay heading together with MCH_ID and API_KEY.
	 */
	public static final String APP_ID = "YOUR_APP_ID";
	/**
	 * A full URL that already carries its action query, unlike BASE_URL, which WebView screens
	 * extend with a path and their own query.
	 */
	public static final String PAYLIST_URL = "https://www.service.example/orderManagerApp.do?action=execute";
	
	// 域名
	public static final String BASE_URL = "https://www.service.example/";
	//登录接口
	public static final String LOGIN_URL = "https://www.service.example/login.do?action=mobLogin";
	//是否已经操作过引导页
	public static final String ISFRIST = "isfrist";
	//保存当前是否登录
	public static final String LOGIN_STATE = "login_state";
	//本地保存用户ID的参数字段
	public static final String USERID = "userid";
	//本地保存用户角色ID的字段
	public static final String ROLEID = "roleid";
	//本地保存用户角色名称的字段
	public static final String ROLENAME = "rolename";
	//本地保存用户名的字段
	public static final String USER_NAME = "username";
	//天气
	public static final String TRY_URL = "https://www.weather.com.cn/data/sk/101110101.html";
	//注册接口
	public static final String REGIST_URL = "https://www.service.example/login.do?action=addApp";
	//检查是否存在用户名
	public static final String CHECK_USERNAME_URL = "https://www.service.example/login.do?action=checkUserNameInfo&username=";
	//提交检查是否存在用户名
	public static final String CHECK_USERNAME_POST_URL = "https://www.service.example/commonManager.do?action=checkUserName";
	//注册动态密码接口
	public static final String GETCODE_URL = "https://www.service.example/commApp.do?action=sendMessage&phoneNum=";
	//找回密码动态密码检测密码接口
	public static final String CHECK_SMSCODE_URL = "https://www.service.example/commonManager.do?action=checkMobileCode&phoneNum=";
	//找回密码提交接口
	public static final String RECALLPASS_URL = "https://www.service.example/login.do?action=updatePassword&userName=";
	//验证准网络导师邀请码接口
	public static final String CHECKCODES_URL = "https://www.service.example/commonManager.do?action=getInviteCodeInfo";
	//查询登录状态接口
	public static final String LOGIN_STATE_URL = "https://www.service.example/commonManager.do?action=getSelfLoginStatus&userId=";
	//提交查询登录状态接口
	public static final String CHECK_LOGINSTATE_URL = "https://www.service.example/commonManager.do?action=getSelfLoginStatus";
	//代表是否是系统消息的字段
	public static final String ISLOAD = "isload";
	//个人信息接口
	public static final String MINEDATA_URL = "https://www.service.example/commApp.do?action=getSelfInfo";
	//首页数据接口
	public static final String HOMEDATA_URL = "https://www.service.example/commApp.do?action=getHomePageInfo";
	//图片路径字段
	public static final String PIC_PATH = "/zxwpic/";
	//网络提问上传接口
	public static final String QUEUPLOAD_URL = "https://www.service.example/questionApp.do?action=queUpload";
	//网络提问提交接口
	public static final String ADDQUESTION_URL = "https://www.service.example/questionApp.do?action=addQuestion";
	//问题回复列表
	public static final String REPLYAPP_URL = "https://www.service.example/questionApp.do?action=replyApp";
	//科目专业列表
	public static final String GETSUBJECT_URL = "https://www.service.example/questionApp.do?action=getSubject";
	//裁剪头像提交接口
	public static final String UPLOAD_HEADPIC_URL = "https://www.service.example/uploadAppImg.do";
	//个人资料保存接口
	public static final String UPDATEUSERINFO_URL = "https://www.service.example/commApp.do?action=updateUserInfo";
	//平台新版本接口
	public static final String VERSION_URL = "https://www.service.example/commonManager.do?action=getNewAppVersion";
	//下载apk接口
	public static final String DOWNLOAD_APK_URL = "https://www.service.example/Module/download/client.apk";
	//个人中心接口
	public static final String TECDATA_URL = "https://www.service.example/netTeacherApp.do?action=ntPersonalCenApp";
	//网络导师资质认证接口
	public static final String NTSECURITY_URL = "https://www.service.example/netTeacherApp.do?action=ntSecurityApp";
	//网络导师资质认证上传的图片接口
	public static final String UPLOADAPPIMG_URL = "https://www.service.example/uploadAppImg.do";
	//网络导师资质认证身份证上传接口
	public static final String ICARDUPLOAD_URL = "https://www.service.example/netTeacherApp.do?action=iCardUpload";
	//网络导师资质认证身份证保存接口
	public static final String SAVEICARD_URL = "https://www.service.example/netTeacherApp.do?action=saveICard";
	//网络导师资质认证教师证保存
	public static final String UPLOADTEACERTI_URL = "https://www.service.example/netTeacherApp.do?action=uploadTeaCerti";
	//网络导师资质认证最高学历保存
	public static final String UPLOADEDUCERTI_URL = "https://www.service.example/netTeacherApp.do?action=uploadEduCerti";
	//网络导师最高荣誉奖图片保存
	public static final String UPLOADHONORPIC_URL = "https://www.service.example/netTeacherApp.do?action=uploadHonorPic";
	//网络导师最高荣誉奖图片回显
	public static final String NTHONORPIC_URL = "https://www.service.example/netTeacherApp.do?action=ntHonorPic";
	//网络导师身份认证
	public static final String NTAUTH_URL = "https://www.service.example/netTeacherApp.do?action=ntAuthApp";
	//向网络导师提问
	public static final String NTQUIZS_URL = "https://www.service.example/questionApp.do?action=ntAskApp";
	//学校列表
	public static final String GETSCHOOLLIST_URL = "https://www.service.example/commonManager.do?action=getSchoolList";
	//地区数据
	public static final String GETAREAJSON_URL = "https://www.service.example/commonManager.do?action=getAreaJson";
	//网络导师详细资料保存
	public static final String SAVEINFO_URL = "https://www.service.example/netTeacherApp.do?action=saveInfo";
	//网络导师基本资料保存
	public static final String UPDATENTBASEINFO_URL = "https://www.service.example/netTeacherApp.do?action=updateNtBaseinfo";
	//网络导师资料删除
	public static final String DELETEINFO_URL = "https://www.service.example/netTeacherApp.do?action=deleteInfo";
	//专业回显
	public static final String GETSUBJECTLISTBYPARA_URL = "https://www.service.example/commonManager.do?action=getSubjectListByPara";
	//删除全部学习信息
	public static final String DELSTUDYINFO = "https://www.service.example/studyApp.do?action=delAllStudyInfo";
	//网络提问问题信息回显
	public static final String GETNT_URL = "https://www.service.example/questionApp.do?action=getSubjectAndNT";
	//问题回答记录
	public static final String QUEASKDETAILLIST_URL = "https://www.service.example/questionApp.do?action=queAskDetailList";
	//学生问题列表
	public static final String STUQUESTION_URL = "https://www.service.example/questionApp.do?action=myQueList";
	//网络导师问题列表
	public static final String STULIST_URL = "https://www.service.example/questionApp.do?action=getStuList";

	
	/**
	 * 本地存储文件名
	 */
	public static final String SP_ZHUXUE = "sp_zhuxue";

	
	/**
	 * 解释说明内容
	 */
	public static final String CLASSCODE_DETAILS = "  （仅限学生使用）由a-z，0-9共6位随机组合而成。每个班级有一个唯一的邀请码，学生注册时候，如果知道本班级邀请码，通过邀请码注册时，就不用选择学校地址，系统会根据所输入的邀请码自动绑定班级。\n班级邀请码、学校码两者只能用一个。";
	/**
	 * Help text for the school code, shown with SCHOOLCODE_TITLE. Like CLASSCODE_DETAILS, it
	 * starts with two spaces as an indent and uses \n to put the note about using only one of the
	 * two codes on its own line.
	 */
	public static final String SCHOOLCODE_DETAILS = "  （仅限学生、网络导师使用）由a-z，0-9共6位随机组合而成。每个学校有一个唯一的码，培训学校的学生和老师（网络导师）必须有培训学校码才能进行注册。通过输入培训学校码系统自动完成和该培训学校的绑定。\n班级邀请码、学校码两者只能用一个。";
	/**
	 * Help text for the referral code, paired with TGCODE_TITLE. It has the same two-space indent
	 * but no second line, since the one-code-only note does not apply to it.
	 */
	public static final String TGCODE_DETAILS = "  （仅限学生、网络导师使用）由a-z，0-9共6位随机组合而成。每个用户都有一个属于自己的推广码。新手在注册是填写上对应的推广码，在注册成功后并在在线购买里面购买相应服务时，发送推广码的会员将会得到元培币的奖励。";
	/**
	 * Title paired with SCHOOLCODE_DETAILS.
	 */
	public static final String SCHOOLCODE_TITLE = "什么是学校邀请码？";
	/**
	 * Title paired with CLASSCODE_DETAILS.
	 */
	public static final String CLASSCODE_TITLE = "什么是班级邀请码？";
	/**
	 * Title paired with TGCODE_DETAILS.
	 */
	public static final String TGCODE_TITLE = "什么是推广码？";
	
}
