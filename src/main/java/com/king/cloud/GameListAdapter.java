/*
 * Backs a list view with AppRecord entries, building one ItemView row per entry and filling in its
 * icon, title and subtitle. getView starts with packed bitmap 5 as the icon. It uses a cached icon
 * file on external storage when one exists. Otherwise it submits a DownloadTask through NetHelper
 * with a DownloadNotifier bound to an AdapterHandler, which redraws the list once the icon is
 * cached. Clicks are mapped back to a record through the clicked view's Integer tag and passed to
 * the InfoCallback when one is set.
 */
package com.king.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.king.cloud.constants.AppUtils;
import com.king.cloud.constants.PackedBitmapLoader;
import com.king.cloud.download.DownloadTask;
import com.king.cloud.gallery.BitmapCache;
import com.king.cloud.net.AppRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseAdapter implements View.OnClickListener{
    Context context;
    /**
     * Replaced by the list given to the constructor, so the adapter reads the caller's list and
     * does not copy it.
     */
    private List games =new ArrayList();
    /**
     * Holds only the notifier for the most recent download started in getView; each missing icon
     * replaces it.
     */
    private DownloadNotifier downloadTask;
    /**
     * The handler is built with no Looper argument, so it belongs to the thread that constructs
     * the adapter.
     */
    private Handler handler =new AdapterHandler(this);
    /**
     * While this is null, onClick looks up the record and does nothing with it.
     */
    private InfoCallback clickListener =null;

    public GameListAdapter(Context context, List games)
    {
        this.context = context;
        this.games=games;


    }

    @Override
    public int getCount()
    {
        return this.games.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.games.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Packed bitmap 5 is the fallback icon; if it cannot be loaded and no cached file is
        // found, a reused row keeps the icon it already shows.
        Bitmap bitmap = PackedBitmapLoader.getBitmap(this.context, 5);
        Drawable iconDrawable=null;

        if(bitmap!=null)
        {
             iconDrawable = PackedBitmapLoader.createDrawable(this.context,bitmap);
        }


        // Reused rows are cast straight to ItemView, so convertView must be a row this adapter
        // created.
        ItemView row = (ItemView)convertView;
        if (row == null)
          row = new ItemView(this,context);

        // use the cached icon on external storage, otherwise download it
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // The icon path puts the record's minVersion between two constant segments, so each
            // record is looked up in its own directory.
            String iconPath = Environment.getExternalStorageDirectory() + "/" + com.king.cloud.constants.StringConstants.stringConstant5 + "/" + ((AppRecord)this.games.get(position)).minVersion + "/" + com.king.cloud.constants.StringConstants.stringConstant31;

            File file =new File(iconPath);
          if(file.exists())

              iconDrawable= BitmapCache.getDrawable(this.context,iconPath);
              else
          { this.downloadTask = new DownloadNotifier(this.context, (AppRecord)this.games.get(position),this.handler);
            // The URL is the record's startTime and the target comes from AppUtils.getCacheFile
            // with the same file name and minVersion; kind 0 takes DownloadTask's non-resuming
            // branch.
            DownloadTask iconTask = new DownloadTask(((AppRecord)this.games.get(position)).startTime, AppUtils.getCacheFile(this.context, com.king.cloud.constants.StringConstants.stringConstant31, ((AppRecord)this.games.get(position)).minVersion), 0);
              // The tag -1 is stored on the task and is available to whatever receives its
              // callbacks.
              iconTask.setTag(-1);
              NetHelper.submitTask(this.context, iconTask, this.downloadTask);}
        }

        if (iconDrawable!=null)
            row.icon.setImageDrawable(iconDrawable);
        row.titleView.setText(((AppRecord)this.games.get(position)).packageName);
        row.subtitleView.setText(((AppRecord)this.games.get(position)).title);
        // Only odd positions call refresh, for example 1 and 3; nothing here undoes that when an
        // odd row's view is reused at an even position.
        if (position % 2 != 0)
            row.refresh();

        return row;

    }

    @Override
    public void onClick(View view)
    {
        // The clicked view's tag must be an Integer within range; anything else makes the cast or
        // get throw.
        AppRecord game = (AppRecord)this.games.get(((Integer)view.getTag()).intValue());
        if (this.clickListener != null)
            this.clickListener.onInfoReady(game);
    }
}
