/*
 * Shows one training programme, picked by the "programmeType" intent extra, as a title, a one-page
 * diagram pager, a description and a list of training days. onCreate runs loadData first because
 * the title bar, diagram and list adapter all read the programme it selects. It then registers a
 * receiver that finishes the screen when a schedule-created broadcast arrives. Tapping a day that
 * has a training opens that training, and the next button opens the calendar. The list's first
 * visible row is tracked when scrolling stops and saved per programme type in onDestroy, so
 * reopening the same type restores the scroll.
 */
package com.belrevex.magic.view.personalTraining;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.PersonalTrainingMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.entity.personalTraining.Training;
import com.belrevex.magic.util.InitDataUtil;
import com.belrevex.magic.util.MCSharePreference;

import java.util.ArrayList;
import java.util.List;

public class PTPlanActivityV2 extends Activity {
    private Activity activity = this;
    private ListView trainingListView;
    private TextView subTitleView;
    private ViewPager diagramPager;
    private ArrayList<View> diagramViews;
    private PlanMessageAdapter trainingAdapter;
    private ImageButton backButton;
    private Schedule schedule;
    private List<Programme> programmes;
    private Programme programme;
    private String programmeType;
    private DiagramIndicator diagramHelper;
    private BroadcastReceiver scheduleReceiver;
    /**
     * Index of the first visible list row. It is read from preferences during setup, updated only
     * when scrolling settles, and written back in onDestroy.
     */
    private int lastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_plan_v2);
        // Must run before setupTitleBar and setupContent, which dereference programme. If no
        // programme matches the type, programme stays null and those calls throw.
        loadData();
        setupTitleBar();
        setupContent();
        registerScheduleReceiver();
    }

    private void loadData() {
        programmes = PersonalTrainingMediator.getProgrammes();
        schedule = PersonalTrainingMediator.getSchedule();
        programmeType = getIntent().getStringExtra("programmeType");
        // The loop never breaks, so if several programmes share the type, the last match is used.
        for (Programme programme : programmes) {
            if (programme.getType().equals(programmeType)) {
                this.programme = programme;
            }
        }
    }

    private void setupTitleBar() {
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(programme.getName());
        
        ImageButton nearButton = (ImageButton) findViewById(R.id.next);
        // Starts this plan: the calendar picks the start day and times (from 0: its back closes it).
        nearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, PTPlanCalendarActivity.class)
                        .putExtra("programmeId", programme.getId()).putExtra("from", 0));
            }
        });
    }

    private void setupContent() {
        setupDiagram();
        subTitleView = (TextView) findViewById(R.id.programme_sub_title);
        // The description is looked up from the type string, not read from the selected programme.
        subTitleView.setText(InitDataUtil.getProgrammeDesc(programmeType));
        trainingListView = (ListView) findViewById(R.id.trainingday_list);
        trainingAdapter = new PlanMessageAdapter(activity, programme);
        trainingListView.setAdapter(trainingAdapter);
        // Runs after setAdapter so setSelection has rows to move to.
        restoreScrollPosition();
        trainingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlanMessageAdapter.PlanMessageViewHolder holder = (PlanMessageAdapter.PlanMessageViewHolder) view.getTag();
                // A trainingId of -1 marks a row without a training, and taps on such rows do
                // nothing. The Training object travels as an intent extra, so it must be
                // Parcelable or Serializable.
                if (holder.trainingId != -1) {
                    Training training = holder.training;
                    Intent intent = new Intent(activity, PTPlanTrainingActivity.class);
                    intent.putExtra("training", training);
                    startActivity(intent);
                }
            }
        });
        trainingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The position is recorded only in the idle state, so if the screen closes during
                // a fling, the last settled position is saved instead.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    lastPosition = trainingListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }

    private void setupDiagram() {
        diagramViews = new ArrayList<View>();
        diagramPager = (ViewPager) findViewById(R.id.programme_diagram_viewpager);
        diagramHelper = new DiagramIndicator(this);
        // Only the first ';'-separated entry is used, and the folder is everything after its first
        // '/'. For example, "x/y" gives "y". With no '/', indexOf returns -1, and the substring
        // from 0 keeps the whole entry.
        String[] icons = programme.getIcon().split(";");
        String diagramFolder = icons[0].substring(icons[0].indexOf("/") + 1);
        // Exactly one view is built, so the pager always has a single page at position 0.
        View imageView = diagramHelper.createImageItem(diagramFolder, 0);
        diagramViews.add(imageView);
        diagramPager.setAdapter(new DiagramPagerAdapter());
    }

    private void registerScheduleReceiver() {
        IntentFilter filter = new IntentFilter("com.belrevex.magic.action.SCHEDULE_CREATED");
        scheduleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action finishes the activity, even when it is not in
                // front.
                finish();
            }
        };
        registerReceiver(scheduleReceiver, filter);
    }

    private void restoreScrollPosition() {
        // The key includes the programme type, so each type keeps its own scroll position,
        // starting at row 0 when none is saved.
        lastPosition = MCSharePreference.getInt("ptplanLastPosition" + programmeType, 0);
        trainingListView.setSelection(lastPosition);
    }

    @Override
    protected void onDestroy() {
        Logger2.logInfo("PTPlanActivityV2", "onDestroy");
        // Saved under the same per-type key that restoreScrollPosition reads.
        MCSharePreference.put("ptplanLastPosition" + programmeType, lastPosition);
        // This guard skips unregistering when the receiver was never created.
        if (scheduleReceiver != null) {
            unregisterReceiver(scheduleReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The hardware back key goes through the back button so both paths finish the same
            // way. Returning true consumes the event.
            backButton.performClick();
            return true;

        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Serves the prebuilt diagramViews by position, using the View-container overloads.
     * instantiateItem adds the stored view and returns it as the page key, so isViewFromObject can
     * compare by identity.
     */
    private class DiagramPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return diagramViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(diagramViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(diagramViews.get(position));
            return diagramViews.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }
}
