package com.king.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.king.cloud.download.DownloadManager;
import com.king.cloud.net.AppRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The SDK's screen: a stack of views. The first is the games grid (GameListAdapter); tapping a
 * game pushes its detail page (ItemClickListener, SharePresenter), Back pops it. New views slide
 * in from the right, a view uncovered by a pop slides in from the left.
 */
public class Pop extends Activity {
    private static final long SLIDE_MS = 300L;
    private static List pending = new ArrayList();

    /** The records the screen shows. */
    List records = new ArrayList();
    SharePresenter adapterB;
    AdapterView.OnItemClickListener itemClickListener;
    Stack viewStack = new Stack();
    Animation slideInLeft;
    Animation slideInRight;
    View contentView;
    private final Handler handler = new Handler();

    /** Opens the screen with the given records (the host app's call). */
    public static void show(Context context, List<AppRecord> records) {
        synchronized (Pop.class) {
            pending = new ArrayList(records);
        }
        Intent intent = new Intent(context, Pop.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icon downloads need the download manager before the first row asks for one.
        DownloadManager.getInstance(this);
        synchronized (Pop.class) {
            this.records = new ArrayList(pending);
        }
        this.slideInLeft = slide(-1f);
        this.slideInRight = slide(1f);
        this.itemClickListener = new ItemClickListener(this);

        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        grid.setAdapter(new GameListAdapter(this, this.records));
        grid.setOnItemClickListener(this.itemClickListener);
        pushView(grid);
    }

    private static Animation slide(float fromX) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(SLIDE_MS);
        return a;
    }

    /** Shows view on top of the stack (posted, so it may be called from a click). */
    public void pushView(View view) {
        this.handler.post(new PushViewTask(this, view));
    }

    /** Removes the top view and shows the one below; the last view closes the screen. */
    public void popView() {
        if (this.viewStack.size() <= 1) {
            finish();
            return;
        }
        View top = (View) this.viewStack.pop();
        top.clearFocus();
        View previous = (View) this.viewStack.peek();
        this.contentView = previous;
        setContentView(previous);
        previous.requestFocus();
        previous.startAnimation(this.slideInLeft);
    }

    @Override
    public void onBackPressed() {
        if (this.contentView instanceof SharePresenter.PageView && ((SharePresenter.PageView) this.contentView).closeGallery())
            return;
        this.handler.post(new DismissTask(this));
    }
}
