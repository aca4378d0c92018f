/*
 * Keeps one list of DownloadTask objects, mirrors each of them into the DownloadDao table, and
 * hands their connections to a TaskDispatcher to run. getInstance(Context) creates the singleton,
 * and its constructor reloads the saved rows. It drops rows in state 4, rows with a blank URL and
 * rows older than 30 days, and loads states 1 to 3 as state 5. It collapses duplicates of a task
 * already listed. DownloadTask calls addTask, updateTask, retryTask and deleteTask as its state
 * changes, and most list changes lock on the list itself.
 */
package com.king.cloud.download;

import android.content.Context;

import com.king.cloud.http.TaskDispatcher;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
    /**
     * Read by DownloadTask.setState: when set, reaching state 4 cancels the task, and with stopped
     * set, reaching state 5 does, in place of updating its row.
     */
    private boolean paused;
    private boolean stopped;
    private TaskDispatcher store;
    private LinkedList tasks;
    private DownloadDao dao;

    /**
     * Application context; DownloadTask uses it to build each new HttpTask connection.
     */
    Context context;

    private static DownloadManager instance;
    /**
     * Returns null until getInstance(Context) has run once; both DownloadTask constructors read
     * this.
     */
    public static DownloadManager getInstance()
    {
        return instance;
    }

    public static synchronized DownloadManager getInstance(Context context)
    {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // Activity or other short-lived context.
        if (instance == null)
            instance = new DownloadManager(context.getApplicationContext());
        return instance;
    }

    //将 DownloadTask 转换成保存数据用的 DownloadInfo
    private DownloadInfo toInfo(DownloadTask task)
    {
        DownloadInfo info = new DownloadInfo();
        info.key = task.getUrl();
        String filePath;
        if (task.getFile() == null)
            filePath = "";
        else
            filePath= task.getFile().toString();

        info.filePath = filePath;
        info.downloaded = task.getDownloadedBytes();

        info.total = task.getTotalBytes();
        info.state = task.getState();
        info.headerValue = task.getEtag();
        info.description = task.getDescription();
        info.kind = task.getKind();
        info.label = task.getLabel();
        info.createdAt = task.getCreatedAt();
        return info;
    }

    private DownloadManager(Context context)
    {
        // The instance is published before saved rows load because the DownloadTask constructor in
        // the loop below takes its manager from getInstance().
        instance = this;
        this.context=context;
        
        this.store = new TaskDispatcher();
        this.tasks = new LinkedList();


        this.dao = new DownloadDao(context);
        Iterator savedInfos = this.dao.queryAll().iterator();
        while (savedInfos.hasNext())
        {
            DownloadTask task = new DownloadTask(context, (DownloadInfo)savedInfos.next());
            int state = task.getState();

            // A null URL does not count as blank here; only a URL that is empty after trim, or
            // state 4, discards the row and its connection.
            if (
                    (state == 4) || ((task.getUrl() != null) && ("".equals(task.getUrl().trim())))

                    )
            {
                removeTask(task);
            }
            else
            {
                // tasks older than 30 days are dropped
                if (System.currentTimeMillis() - task.getCreatedAt() > 30L * 24 * 60 * 60 * 1000)
                {
                    removeTask(task);
                    continue;
                }
                // States 1 to 3 become 5, which retry() accepts for a restart. setState writes
                // nothing to the table here because the task is not in the list yet, so the stored
                // row keeps its old state.
                switch (state)
                {
                    case 1:
                    case 2:
                    case 3:
                        task.setState(5);
                        break;
                    case 5:
                        break;
                }

                // A duplicate with the same URL and file is not listed; every database row with
                // that URL and path is deleted and the listed task's row is written back.
                if (!isQueued(task))
                    this.tasks.add(task);
                else
                {
                    this.dao.delete(toInfo(task));
                    this.dao.insert(toInfo(findTask(task)));
                    task.getConnection().cleanup();
                }
            }
        }
    }

    public boolean isQueued(DownloadTask task)
    {
        // Matches through DownloadTask.equals, so any listed task with the same URL and file
        // counts; this check does not lock the list.
        return this.tasks.contains(task);
    }

    /**
     * Returns the listed task equal to the argument, which may be a different object, or null when
     * none matches.
     */
    public DownloadTask findTask(DownloadTask task)
    {
        synchronized (this.tasks)
        {
            for (int i = 0; ; i++)
            {
                if (i >= this.tasks.size())
                    return null;
                DownloadTask listed = (DownloadTask)this.tasks.get(i);
                if (listed.equals(task))
                {
                    return listed;
                }
            }
        }

    }

    public boolean isPaused()
    {
        return this.paused;
    }

    /**
     * The task is listed and saved before its connection is submitted, so callbacks from the
     * dispatcher find it in the list and updateTask can rewrite its row.
     */
    void addTask(DownloadTask task)
    {
        synchronized (this.tasks)
        {
            this.tasks.add(task);
            this.dao.insert(toInfo(task));
            this.store.submit(task.getConnection());
        }
    }

    public boolean isStopped()
    {
        return this.stopped;
    }

    public List getTasks()
    {
        return this.tasks;
    }
    //强制性的删除这个任务，将 Task 中保存的东西清空（cleanup），并且将 Task 从 LinkedList 中删除。则此任务完全完成，不管是否成功的下载
    public void removeTask(DownloadTask task)
    {
        synchronized (this.tasks)
        {
            this.tasks.remove(task);
            this.dao.delete(toInfo(task));
            task.getConnection().cleanup();
        }
    }

    /**
     * Unlike removeTask, this clears the row and the connection only when the task was actually in
     * the list.
     */
    public void deleteTask(DownloadTask task)
    {
        synchronized (this.tasks)
        {
            if (this.tasks.remove(task))
            {
                this.dao.delete(toInfo(task));
                task.getConnection().cleanup();
            }
        }
    }

    /**
     * Only listed tasks have their row rewritten; for a task not in the list this call saves
     * nothing.
     */
    public void updateTask(DownloadTask task)
    {
        synchronized (this.tasks)
        {
            if (this.tasks.contains(task))
            {
                this.dao.update(toInfo(task));
            }
            return;
        }
    }
    
    /**
     * Runs after DownloadTask.restart has replaced the connection; it resets and resubmits that
     * new connection, but only while the task is listed.
     */
    void retryTask(DownloadTask task)
    {
        synchronized (this.tasks)
        {
            if (this.tasks.contains(task))
            {
                task.getConnection().reset();
                this.store.submit(task.getConnection());
            }
        }
    }
}
