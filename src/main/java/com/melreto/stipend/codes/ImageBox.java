package com.melreto.stipend.codes;

import java.util.ArrayList;
import java.util.List;

/**
 * 为了问题控件方便传图
 * 图片统一管理类
 */
public class ImageBox {
	//保存每个提问输入的问题所有的图片的存储路径
	public static List<String> imagePaths = new ArrayList<String>();

}
