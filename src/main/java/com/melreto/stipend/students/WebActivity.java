/*
 * Opens a server web page picked by the int extra web_tag, mapping each tag from 0 to 14 to an
 * action path passed to initview. Tags 11 to 14 repeat the paths of 2, 5, 6 and 7 with a roleName
 * parameter added, and 0 and 10 load the same path.
 */
package com.melreto.stipend.students;

import android.os.Bundle;

import com.melreto.stipend.bases.BaseWebActivity;

public class WebActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 100, which no case matches.
		final int webTag = getIntent().getIntExtra("web_tag", 100);
		
		switch (webTag) {
		case 0:
			initview("studyApp.do?action=init");
			
			break;
		case 1:
			initview("buffetApp.do?action=init");//自助套餐
			break;
			
		case 2:
			initview("studyRecordApp.do?action=showSRPage");
			//学习记录
			break;
		case 3:
			initview("OnlineBuyApp.do?action=goOnlineBuy");
			//线上购买
			break;
		case 4:
			initview("netTeacherApp.do?action=goNtList");
			//名师点拨
			break;
		case 5:
			initview("reportCenterApp.do?action=showNLPage");
			//能力分析
			break;
		case 6:
			initview("reportCenterApp.do?action=showQFPage");
			//阶层分析
			break;
		case 7:
			initview("reportCenterApp.do?action=showTJPage");
			//统计分析
			break;
		case 8:
			initview("accountApp.do?action=showAccountPage");
			//我的账户
			break;
		case 9:
			initview("myGradeApp.do?action=goMyGradePage");
			break;
		case 10:
			initview("studyApp.do?action=init");
			break;
		case 11:
			initview("studyRecordApp.do?action=showSRPage&roleName=家长");
			//学习记录
			break;
		case 12:
			initview("reportCenterApp.do?action=showNLPage&roleName=家长");
			//能力分析
			break;
		case 13:
			initview("reportCenterApp.do?action=showQFPage&roleName=家长");
			//阶层分析
			break;
		case 14:
			initview("reportCenterApp.do?action=showTJPage&roleName=家长");
			//统计分析
			break;
		// An unmatched tag calls initview with nothing, so no page is loaded.
		default:
			break;
		}
		
	}

}
