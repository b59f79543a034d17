/*
 * Fills a picture grid from a list of paths and a parallel list of flags. A true flag marks a
 * server-relative path loaded through Xutils; a false flag marks a local file decoded with
 * BitmapFactory. Below 15 paths, cell 0 shows an add-picture icon and each later cell shows the
 * path one index back. At 15 paths the icon is dropped and cells map to paths directly. Both lists
 * are kept by reference, and the flag list must have an entry for every path index that getView
 * reads.
 */
package com.melreto.stipend.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melreto.stipend.R;
import com.melreto.stipend.utlis.Xutils;

import java.util.List;

public class PicGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	List<String> filelist;
	/**
	 * Read at the same index as filelist in getView.
	 */
	List<Boolean> listboolean;//下载下来还是本地上传
	LinearLayout.LayoutParams params;
	public PicGridViewAdapter(Context context,List<String> honor,List<Boolean> listbl){
		
		this.mContext = context;	
		this.filelist = honor;
		this.listboolean = listbl;
		mInflater = LayoutInflater.from(context);
		this.params = new LinearLayout.LayoutParams(
				 android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				 android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	        params.gravity = Gravity.CENTER;
		
	}

	@Override
	public int getCount() {
		// For example, 0 paths give 1 cell (the icon only), 4 paths give 5 cells, and 15 paths
		// give 15 cells with no icon.
		if (filelist.size() != 15) {
			if (filelist.size() == 0){
				return 1;
			}
			return (filelist.size() + 1);
		} else {		
			return 15;
		}
	}

	@Override
	public Object getItem(int position) {
		return filelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gridview_iv, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With a full grid there is no icon cell, so position indexes the lists directly.
		if(filelist.size() >= 15){		
			if(listboolean.get(position) == true){			
				// The server-relative path is joined to the base URL and loaded into the view by
				// Xutils.
				Xutils.getInstance().bindCommonImage(holder.image,"https://www.tutorapp.example/" + filelist.get(position) , true);
				
			}else{
				// Here the local file is decoded at full size, unlike the subsampled decode used
				// when the grid is not full.
				Bitmap bm = BitmapFactory.decodeFile(filelist.get(position));	
				holder.image.setImageBitmap(bm);
			}		
		}else{
		// With no paths, getCount is 1, and that single cell shows the add icon.
		if(filelist.size() <= 0){
			holder.image
					.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), 
							R.drawable.icon_addpic_unfocused));
		}else{
		if(position == 0){
			holder.image
				.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), 
						R.drawable.icon_addpic_unfocused));
		}else{
			// Cell 0 is the icon, so lists are read at position - 1; for example, position 3 shows
			// filelist entry 2.
			if(listboolean.get(position - 1) == true){
				
				Xutils.getInstance().bindCommonImage(holder.image,"https://www.tutorapp.example/" + filelist.get(position - 1) , true);
			}else{
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inJustDecodeBounds=false;
				options.inSampleSize=15;//缩小采样，减少内存占用
				// decodeFile returns null when the file cannot be decoded, and the image is then
				// cleared.
				Bitmap bm = BitmapFactory.decodeFile(filelist.get(position - 1),options);	
				holder.image.setImageBitmap(bm);
			}	
		  }
		 }			
		}				
		return convertView;
	}

	/**
	 * Stored in each cell's tag so recycled cells reuse the ImageView lookup.
	 */
	public class ViewHolder {
		public ImageView image;	
	}

	
}
