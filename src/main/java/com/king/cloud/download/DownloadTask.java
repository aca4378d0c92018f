/*
 * Downloads one URL to one file through an HttpTask, tracking progress and a numeric state that
 * DownloadManager saves to its table. start() registers the task with the manager, whose
 * dispatcher runs the connection. The connection reports through onStateChanged, where status 200
 * moves the task to state 2 and streams the body into a side file, the target's name plus
 * stringConstant38, which is renamed to the target at end of stream. Kind 1 resumes from the side
 * file's length with a range header, and other kinds start from zero. After construction every
 * state change goes through setState, which rewrites the saved row and tells the listener.
 */
package com.king.cloud.download;

import android.content.Context;

import com.king.cloud.http.HttpTask;
import com.king.cloud.http.NetworkTask;
import com.king.cloud.http.RequestData;
import com.king.cloud.http.TaskListener;
import com.king.cloud.constants.StringConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class DownloadTask implements TaskListener {

    private String url;
    private File file;
    private NetworkTask connection;
    /**
     * Bytes written to the side file so far; kind 1 starts it at the side file's length, other
     * kinds at 0.
     */
    private int downloadedBytes;
    /**
     * Stays -1 until getTotalBytes reads it from the response headers.
     */
    private int totalBytes;
    /**
     * Errors allowed before giving up; retryCount counts them and goes back to 0 when the task
     * moves to state 5.
     */
    private int maxRetries = 3;
    private String etag;
    private DownloadListener listener;
    private int state;
    private DownloadManager manager;
    private int retryCount;
    private BufferedInputStream input;
    private int kind;
    private Object tag;
    private long createdAt;
    private String description;




    /**
     * Rebuilds a saved task from a table row. Unlike the public constructor it does not call
     * prepareRequest, so it does not register as the connection's listener or add a range header
     * until restart runs.
     */
    DownloadTask(Context context, DownloadInfo info)
    {
        this.connection = new HttpTask(context, new RequestData(info.key));
        this.manager = DownloadManager.getInstance();
        this.url = info.key;
        this.file = new File(info.filePath);
        this.downloadedBytes = info.downloaded;
        this.totalBytes = info.total;
        this.state = info.state;
        this.etag = info.headerValue;
        this.description = info.description;
        this.kind = info.kind;
        this.label = info.label;
        this.createdAt = info.createdAt;
    }

    /**
     * DownloadManager.getInstance() must already be set, since its context builds the connection.
     * A new task starts in state 0 with an unknown total and the current time as createdAt.
     */
    public DownloadTask(String url, File file, int kind)
    {
        this.file = file;
        this.url = url;
        DownloadManager manager = DownloadManager.getInstance();

        this.connection = new HttpTask(manager.context, new RequestData(url));
        this.totalBytes = -1;
        this.state = 0;
        this.kind = kind;
        this.createdAt = System.currentTimeMillis();
        prepareRequest();
    }

    private void writeStream(InputStream stream)
    {
        RandomAccessFile acc=null;
        NetworkTask reading = this.connection;

        try
        {

            // Writing into a side file means the target appears only after the rename below, so
            // fileExists() on the target means the stream finished.
            File partFile = new File(this.file.getAbsolutePath() + com.king.cloud.constants.StringConstants.stringConstant38);
            File partDir = partFile.getParentFile();

            if (!partDir.exists())
                partDir.mkdirs();
            acc = new RandomAccessFile(partFile, com.king.cloud.constants.StringConstants.stringConstant140);
            if (this.kind == 1)
            {
                Map headers = this.connection.getHeaders();

                String headerValue = (String) headers.get(com.king.cloud.constants.StringConstants.stringConstant107);
                // A kind-1 response without the expected header value drops to kind 0 and throws;
                // the catch below calls handleError, so one such response uses one retry.
                if (com.king.cloud.constants.StringConstants.stringConstant149.equalsIgnoreCase(headerValue))
                {

                    String s = (String) this.connection.getHeaders().get(com.king.cloud.constants.StringConstants.stringConstant108);

                    // With no header under stringConstant108, writing starts at offset 0 of the
                    // side file without seeking.
                    if (s!= null)
                    {
                        // resume only when the server range starts at the partial file's length
                        if (Integer.valueOf(s.substring(6).split(com.king.cloud.constants.StringConstants.stringConstant109)[0]).intValue()== acc.length())
                            acc.seek(acc.length());
                        else
                             throw new RuntimeException(com.king.cloud.constants.StringConstants.stringConstant71);
                    }

                }
                else
                {
                    this.kind = 0;
                    throw new RuntimeException(com.king.cloud.constants.StringConstants.stringConstant72);
                }

            }
            // Reads 4096 bytes at a time and continues only while the state stays 2, so cancel or
            // any other state change stops the loop at the next chunk.
            byte[] buffer = new byte[4096];
            int count = 0;
            while (this.state == 2){

                count = stream.read(buffer);

                if (count == -1)break;

                acc.write(buffer, 0, count);
                // The listener gets each chunk's size, not the running total: reads of 4096 and
                // 1500 bytes report 4096 then 1500 while downloadedBytes rises by 5596.
                this.downloadedBytes += count;
                if (this.listener != null)
                    this.listener.onTotalProgress(this, count);
            }
            // Only reaching end of stream renames the side file and sets state 4; a mid-stream
            // state change leaves the side file in place.
            if (count== -1)
            {
                partFile.renameTo(this.file);
                setState(4);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            handleError(e);
        }
        finally
        {
            // The input stream and the RandomAccessFile are closed only when an input stream was
            // passed in; the connection read from is always cleaned up, not one a retry has put in
            // its place.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    if (acc != null)
                        acc.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            reading.cleanup();
        }
    }

    private void handleError(Exception error)
    {
        // The post-increment compares the old count, so counts 0, 1 and 2 restart and the fourth
        // error sets state 5. Successes do not reset the count.
        if (this.retryCount++ < this.maxRetries)
        {
            restart();
            return;
        }
        this.retryCount = 0;
        setState(5);
    }

    /**
     * Registers this task as the connection's listener and sets the range header. For kind 1 a
     * side file of 2048 bytes gives stringConstant116 + "2048-" and downloadedBytes 2048; other
     * kinds send stringConstant118 and reset it to 0. The manager is then refreshed from
     * DownloadManager.getInstance().
     */
    private void prepareRequest()
    {
        this.connection.setListener(this);
        if (this.kind == 1)
        {
            long localSize = getLocalSize();
            this.downloadedBytes = ((int)localSize);
            String range = com.king.cloud.constants.StringConstants.stringConstant116+ localSize + "-";

            this.connection.getParams().addHeader(com.king.cloud.constants.StringConstants.stringConstant117,range);

            this.manager = DownloadManager.getInstance();
            return;

        }
        this.downloadedBytes = 0;

        this.connection.getParams().addHeader(com.king.cloud.constants.StringConstants.stringConstant117,com.king.cloud.constants.StringConstants.stringConstant118);

        this.manager = DownloadManager.getInstance();
    }

    private void restart()
    {
        // A new HttpTask replaces the old connection. The state is set to 1 before retryTask, so
        // onStateChanged accepts the new connection's callbacks; retryTask resubmits only if the
        // manager still lists this task.
        this.connection = new HttpTask(DownloadManager.getInstance().context, new RequestData(this.url));
        applyHeaders();
        prepareRequest();
        setState(1);
        this.manager.retryTask(this);
    }

    private void applyHeaders()
    {
        if (this.connection != null)
        {
            // Fixed header pairs taken from constants, followed by the same range choice that
            // prepareRequest makes and two more fixed pairs.
            this.connection.getParams().addHeader(com.king.cloud.constants.StringConstants.stringConstant110, com.king.cloud.constants.StringConstants.stringConstant111);
            this.connection.getParams().addHeader(com.king.cloud.constants.StringConstants.stringConstant112, com.king.cloud.constants.StringConstants.stringConstant113);
            this.connection.getParams().addHeader(com.king.cloud.constants.StringConstants.stringConstant114, com.king.cloud.constants.StringConstants.stringConstant115);
            if (this.kind == 1)
            {
                long localSize = getLocalSize();
                this.downloadedBytes = ((int)localSize);
                String range = com.king.cloud.constants.StringConstants.stringConstant116 + localSize + "-";
                this.connection.getParams().addHeader(com.king.cloud.constants.StringConstants.stringConstant117, range);
            }
            else
            {
                this.connection.getParams().addHeader(com.king.cloud.constants.StringConstants.stringConstant117, com.king.cloud.constants.StringConstants.stringConstant118);
                this.downloadedBytes = 0;
            }

            this.connection.getParams().addHeader(com.king.cloud.constants.StringConstants.stringConstant119, com.king.cloud.constants.StringConstants.stringConstant120);
            this.connection.getParams().addHeader(com.king.cloud.constants.StringConstants.stringConstant121, com.king.cloud.constants.StringConstants.stringConstant122);
        }
    }

    public String getLabel()
    {
        return this.label;
    }

    private String label;

    public void setListener(DownloadListener listener)
    {
        this.listener = listener;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public NetworkTask getConnection()
    {
        return this.connection;
    }

    public File getFile()
    {
        return this.file;
    }

    public long getCreatedAt()
    {
        return this.createdAt;
    }

    public void start()
    {
        // A target file that already exists ends the task in state 4 with no request; otherwise
        // only state 0 is acted on and any other state returns at once.
        if (fileExists())
        {
            setState(4);
            return;
        }
        switch (this.state)
        {
            default:
                return;

            case 0:
                DownloadTask listed = this.manager.findTask(this);
                // With no equal task listed, the state is set to 1 before addTask, so updateTask
                // finds nothing to write and the row insert already carries state 1.
                if (listed == null)
                {
                    this.downloadedBytes = 0;
                    setState(1);
                    this.manager.addTask(this);
                    return;


                }

                // An equal listed task blocks this one unless it is in state 4 or 5 and this task
                // has a file; then this task is added as well, and the list holds both.
                if ((listed.state != 4) && (listed.state != 5) || (this.file == null))
                    return;
                setState(1);

                this.manager.addTask(this);
                return;
        }
    }

    void setState(int newState)
    {
        // Setting the current state again is ignored, so neither the row nor the listener hears it
        // twice.
        if (newState == this.state)
            return;
        this.state = newState;

        // Either cancel case removes the task from the list and the table through deleteTask; any
        // other change only rewrites the row if the task is listed.
        if (((newState == 4) && (this.manager.isPaused())) || ((newState == 5) && (this.manager.isStopped())))
        {
            // cancel() sets state 0 first, so the listener hears 0 before newState, and the task
            // ends in state 0.
            cancel();
        }
        else
            manager.updateTask(this);
         if (this.listener != null)
            this.listener.onProgress(this, newState);
    }

    @Override
    public void onStateChanged(NetworkTask request, int status)
    {
        int current = this.state;
        // Events are ignored unless the state is 1 or 2, so after cancel (0), after the rename (4)
        // or after giving up (5) a late event from the connection changes nothing.
        if ((current != 1) && (current != 2))
            return;

           switch ( status)
           {

               // Status 200 streams the whole body on the thread that delivers the callback;
               // writeStream returns only at end of stream, on a state change or on an error.
               case 200:
                   setState(2);
                   this.input = new BufferedInputStream(request.getContent2(), 4096);
                   // The total is reset to -1 so that getTotalBytes reads it again from this
                   // response's headers.
                   this.totalBytes = -1;
                   this.totalBytes = getTotalBytes();
                   writeStream(this.input);
                   break;
                   // -2 is ignored. -3 and -4 pass the connection's exception to handleError. Any
                   // other status cleans up the connection and leaves the state unchanged.
                   case (-2):
                   break;
               case (-3):
               case (-4):
                   handleError(request.getException());
                   break;

                   default:
                   request.cleanup();
                   break;
           }
    }

    public void retry()
    {
        // Only states 3 and 5 restart; any other state leaves the task untouched. At state 5
        // handleError has already put retryCount back to 0, so a retry gets three more attempts.
        switch (this.state)
        {
            case 3:
            case 5:
                restart();
        }
    }

    public void cancel()
    {
        // Setting state 0 first makes onStateChanged ignore later events; deleteTask then drops
        // the row and the connection only if the task is listed.
        setState(0);
        this.manager.deleteTask(this);
    }

    public int getState()
    {
        return this.state;
    }

    /**
     * Returns the cached total unless it is -1. Then, only when the connection's state is 200, it
     * parses the text after the last "/" in the header under stringConstant108; a value ending in
     * "/5000" gives 5000. Otherwise the result stays -1.
     */
    public int getTotalBytes()
    {
        if (this.connection == null)
        {
            return this.totalBytes;
        }
        if (this.totalBytes != -1)
            return this.totalBytes;
        if (this.connection.getState() == 200)
        {
            Map headers = this.connection.getHeaders();
            if (headers != null)
            {
                String s = (String)headers.get(StringConstants.stringConstant108);
                if (s != null)
                    this.totalBytes = Integer.valueOf(s.substring(1 + s.lastIndexOf("/")).trim()).intValue();

            }
        }
        return this.totalBytes;
    }

    public int getDownloadedBytes()
    {
        return this.downloadedBytes;
    }

    public String getEtag()
    {
        // Reads the header under stringConstant143 on the first call after a 200 response and
        // caches it; a value loaded from the table is kept and never re-read.
        if ((this.etag == null) && (this.connection.getState() == 200))
        {
            Map headers = this.connection.getHeaders();
            if (headers != null)
                this.etag = ((String)headers.get(com.king.cloud.constants.StringConstants.stringConstant143));
        }
        return this.etag;
    }

    public String getDescription()
    {
        return this.description;
    }

    public int getKind()
    {
        return this.kind;
    }

    public String getUrl()
    {
        return this.url;
    }

    public Object getTag()
    {
        return this.tag;
    }

    public long getLocalSize()
    {

        // Builds the same side file name as writeStream, since an absolute File prints as its
        // absolute path. file must be non-null.
        File partFile = new File(this.file.getAbsoluteFile() + com.king.cloud.constants.StringConstants.stringConstant38);
        long length = 0L;
             // A missing side file, or one that is not a regular file, counts as length 0, which
             // makes kind 1 request from byte 0.
             if ((partFile.exists()) && (partFile.isFile()))
                 length = partFile.length();
        return length;
    }

    public boolean fileExists()
    {
        if (this.file == null) return false;
        return this.file.exists();
    }

    @Override
    public boolean equals(Object other)
    {
        // Tasks are equal when both URL and file match and neither is null on this side;
        // DownloadManager's contains, remove and findTask all depend on this.
        boolean same = false;
        if ((other instanceof DownloadTask))
        {
            DownloadTask task = (DownloadTask)other;
            String url = getUrl();
            if ((url != null) && (this.file != null) && (url.equals(task.getUrl())) && (this.file.equals(task.getFile())))
                same = true;
        }
        return same;
    }

    @Override
    public String toString()
    {
        return "[" + getUrl() + " " + this.file + " " + this.state + " " + this.downloadedBytes + " " + this.totalBytes + "]";
    }
}
