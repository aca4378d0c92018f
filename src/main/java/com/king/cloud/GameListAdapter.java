package com.king.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.king.cloud.constants.AppUtils;
import com.king.cloud.constants.PackedBitmapLoader;
import com.king.cloud.download.DownloadTask;
import com.king.cloud.gallery.BitmapCache;
import com.king.cloud.net.AppRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of AppRecord; the list passed in is kept by reference, so outside changes
 * show after notifyDataSetChanged.
 */
public class GameListAdapter extends BaseAdapter implements View.OnClickListener{
    Context context;
    private List games =new ArrayList();
    private DownloadNotifier downloadTask;
    private Handler handler =new AdapterHandler(this);
    private InfoCallback clickListener =null;

    public GameListAdapter(Context paramContext, List paramList)
    {
        this.context = paramContext;
        this.games=paramList;


    }

    @Override
    public int getCount()
    {
        return this.games.size();
    }

    @Override
    public Object getItem(int paramInt)
    {
        return this.games.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt)
    {
        return paramInt;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        // Packed bitmap 5 is the fallback icon; it is loaded on every getView call and stays when
        // no cached icon file exists.
        Bitmap bitmap = PackedBitmapLoader.getBitmap(this.context, 5);
        Drawable localDrawable=null;

        if(bitmap!=null)
        {
             localDrawable = PackedBitmapLoader.createDrawable(this.context,bitmap);
        }


        // A recycled row is reused as is; a null convertView gets a new ItemView.
        ItemView localObject = (ItemView)paramView;
        if (localObject == null)
          localObject = new ItemView(this,context);

        // use the cached icon on external storage, otherwise download it
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // Path is external dir, stringConstant5, the record's minVersion, then
            // stringConstant31; for minVersion 12 the third segment is 12.
            String str1 = Environment.getExternalStorageDirectory() + "/" + com.king.cloud.constants.StringConstants.stringConstant5 + "/" + ((AppRecord)this.games.get(paramInt)).minVersion + "/" + com.king.cloud.constants.StringConstants.stringConstant31;

            File file =new File(str1);
          if(file.exists())

              localDrawable= BitmapCache.getDrawable(this.context,str1);
              else
          { this.downloadTask = new DownloadNotifier(this.context, (AppRecord)this.games.get(paramInt),this.handler);
            // Each bind that finds no file submits a new download with tag -1 and replaces
            // downloadTask, so the field refers only to the latest one.
            DownloadTask localDownloadTask = new DownloadTask(((AppRecord)this.games.get(paramInt)).startTime, AppUtils.getCacheFile(this.context, com.king.cloud.constants.StringConstants.stringConstant31, ((AppRecord)this.games.get(paramInt)).minVersion), 0);
              localDownloadTask.setTag(-1);
              NetHelper.submitTask(this.context, localDownloadTask, this.downloadTask);}
        }

        if (localDrawable!=null)
            ((ItemView)localObject).icon.setImageDrawable(localDrawable);
        TextView localTextView1 = ((ItemView)localObject).titleView;
        TextView localTextView2 = localTextView1;
        String str2 = ((AppRecord)this.games.get(paramInt)).packageName;
        localTextView2.setText(str2);
        TextView localTextView3 = ((ItemView)localObject).subtitleView;
        TextView localTextView4 = localTextView3;
        String str3 = ((AppRecord)this.games.get(paramInt)).title;
        localTextView4.setText(str3);
        // Only odd positions call refresh() on the row.
        if (paramInt % 2 != 0)
            ((ItemView)localObject).refresh();

        return localObject;

    }

    @Override
    public void onClick(View paramView)
    {
        // The clicked view's tag must hold the Integer position of its record; a null tag throws
        // when unboxed.
        AppRecord localGames = (AppRecord)this.games.get(((Integer)paramView.getTag()).intValue());
        if (this.clickListener != null)
            this.clickListener.onInfoReady(localGames);
    }
}
