package com.fenbelia.cache;

import android.content.Context;

/** 看大图用的 ImageLoader：与头像共用文件缓存，按大尺寸解码 */
public class BigImageLoader extends ImageLoader {

	public BigImageLoader(Context context) {
		super(context, 1024);
	}
}
