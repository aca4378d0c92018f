/* Stand-in for the Caldroid calendar library (outside code with no usable registry artifact
 * here): a support-v4 Fragment showing one month as a grid of day cells, built in code. It
 * keeps the short (obfuscated) member names the app calls:
 *   restoreStatesFromKey(Bundle, String)       - restore the state saved under a key (before the fragment is added)
 *   saveStatesToKey(Bundle, String)            - save the state (month, year, options) under a key
 *   setBackgroundResourceForDate(int, Date)    - background resource (colour or drawable) for one day
 *   setTextColorForDate(int, Date)             - text colour resource for one day
 *   setBackgroundResourceForDates(HashMap)     - background resources for several days
 *   moveToDate(Date)                           - show the month that holds the date
 *   refreshView()                              - redraw the grid with the current settings
 *   a()                                        - redraw the grid (same as refreshView(); called when the view is created)
 * Arguments: "month" (1..12), "year", "enableSwipe" (fling left/right changes month),
 * "fitAllMonths" (true: always six week rows; false: only the rows the month needs).
 * Weeks start on Sunday. Colours are kept per calendar day, whatever the time of the Date. */
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows one month as a seven-column grid of day cells built in code, with previous and next
 * buttons and a yyyy-MM title. readArguments takes the month, year and options from the arguments
 * once, falling back to today. buildDays fills the day list, and refreshView redraws through the
 * adapter, whose cells look up each day's colours by a yyyymmdd key. Every month change goes
 * through setMonth, which redraws and then tells the listener. This stub has no minimum, maximum,
 * disabled or selected dates, all of which Caldroid's fragment supports.
 */
public class CaldroidFragment extends Fragment {

    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String ENABLE_SWIPE = "enableSwipe";
    public static final String FIT_ALL_MONTHS = "fitAllMonths";

    private static final int CELL_HEIGHT_DP = 44;
    private static final int OTHER_MONTH_TEXT = 0xFFAAAAAA;
    private static final int MONTH_TEXT = Color.BLACK;

    /** 1..12 */
    private int month = -1;
    private int year = -1;
    private boolean enableSwipe = true;
    private boolean fitAllMonths = true;

    /** Keyed by day (yyyymmdd); values are resource ids. */
    private final Map<Integer, Integer> backgroundForDay = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> textColorForDay = new HashMap<Integer, Integer>();

    private CaldroidListener caldroidListener;

    private TextView monthTitle;
    private GridView grid;
    private DayAdapter adapter;
    private final List<Date> days = new ArrayList<Date>();

    public CaldroidFragment() {
    }

    public void setCaldroidListener(CaldroidListener listener) {
        this.caldroidListener = listener;
    }

    // ---- state ----

    /** Restores what saveStatesToKey saved; use before the fragment is added. */
    public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            Bundle state = savedInstanceState.getBundle(key);
            if (state != null) {
                setArguments(state);
            }
        }
    }

    /** Saves month, year and options under {@code key}. */
    public void saveStatesToKey(Bundle outState, String key) {
        if (outState == null) {
            return;
        }
        readArguments();
        Bundle state = new Bundle();
        state.putInt(MONTH, month);
        state.putInt(YEAR, year);
        state.putBoolean(ENABLE_SWIPE, enableSwipe);
        state.putBoolean(FIT_ALL_MONTHS, fitAllMonths);
        outState.putBundle(key, state);
    }

    private void readArguments() {
        if (month > 0) {
            return;
        }
        Calendar now = Calendar.getInstance();
        month = now.get(Calendar.MONTH) + 1;
        year = now.get(Calendar.YEAR);
        Bundle args = getArguments();
        if (args != null) {
            month = args.getInt(MONTH, month);
            year = args.getInt(YEAR, year);
            enableSwipe = args.getBoolean(ENABLE_SWIPE, enableSwipe);
            fitAllMonths = args.getBoolean(FIT_ALL_MONTHS, fitAllMonths);
        }
        if (month < 1 || month > 12) {
            month = now.get(Calendar.MONTH) + 1;
        }
    }

    // ---- colours ----

    private static int dayKey(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
                + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Background resource (colour or drawable) for one day. */
    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        if (date != null) {
            backgroundForDay.put(dayKey(date), backgroundRes);
        }
    }

    /** Text colour resource for one day. */
    public void setTextColorForDate(int textColorRes, Date date) {
        if (date != null) {
            textColorForDay.put(dayKey(date), textColorRes);
        }
    }

    /** Background resources for several days. */
    public void setBackgroundResourceForDates(HashMap<Date, Integer> backgrounds) {
        if (backgrounds == null) {
            return;
        }
        for (Map.Entry<Date, Integer> e : backgrounds.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                backgroundForDay.put(dayKey(e.getKey()), e.getValue());
            }
        }
    }

    // ---- month ----

    /** Shows the month that holds {@code date}, when it is not the month shown. */
    public void moveToDate(Date date) {
        if (date == null) {
            return;
        }
        readArguments();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int m = c.get(Calendar.MONTH) + 1;
        int y = c.get(Calendar.YEAR);
        if (m != month || y != year) {
            setMonth(m, y);
        }
    }

    private void setMonth(int m, int y) {
        month = m;
        year = y;
        refreshView();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    private void nextMonth() {
        if (month == 12) {
            setMonth(1, year + 1);
        } else {
            setMonth(month + 1, year);
        }
    }

    private void prevMonth() {
        if (month == 1) {
            setMonth(12, year - 1);
        } else {
            setMonth(month - 1, year);
        }
    }

    /** Redraws the grid with the current month and colours. */
    public void refreshView() {
        readArguments();
        buildDays();
        if (monthTitle != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            monthTitle.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(c.getTime()));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Redraws the grid (called by the app once the view exists). */
    public void a() {
        refreshView();
    }

    /** The days shown in the grid, each at local midnight. */
    public List<Date> getShownDates() {
        return new ArrayList<Date>(days);
    }

    private void buildDays() {
        days.clear();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // The first column is always Sunday in this stub. Caldroid reads a startDayOfWeek argument
        // and can start the week on another day.
        int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int inMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int cells = fitAllMonths ? 42 : ((lead + inMonth + 6) / 7) * 7;
        c.add(Calendar.DAY_OF_MONTH, -lead);
        for (int i = 0; i < cells; i++) {
            days.add(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private boolean inShownMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.YEAR) == year;
    }

    // ---- view ----

    private int dp(Context ctx, int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                ctx.getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        readArguments();

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(ctx);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(ctx);
        prev.setText("<");
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });
        Button next = new Button(ctx);
        next.setText(">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
        monthTitle = new TextView(ctx);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        monthTitle.setTextColor(MONTH_TEXT);
        header.addView(prev, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        header.addView(monthTitle, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = new LinearLayout(ctx);
        weekdays.setOrientation(LinearLayout.HORIZONTAL);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            TextView tv = new TextView(ctx);
            tv.setGravity(Gravity.CENTER);
            tv.setText(names[d]);
            tv.setTextColor(MONTH_TEXT);
            weekdays.addView(tv, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(weekdays, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        grid = new GridView(ctx);
        grid.setNumColumns(7);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new DayAdapter(ctx);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (caldroidListener != null && position < days.size()) {
                    caldroidListener.onSelectDate(days.get(position), view);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (caldroidListener != null && position < days.size()) {
                    caldroidListener.onLongClickDate(days.get(position), view);
                    return true;
                }
                return false;
            }
        });
        // Here a month change is a fling on the grid that moves more than 100 pixels and more
        // across than down, and it has no sliding animation. Caldroid pages between months with a
        // swipeable view pager.
        final GestureDetector swipe = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!enableSwipe || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > 100) {
                    if (dx < 0) {
                        nextMonth();
                    } else {
                        prevMonth();
                    }
                    return true;
                }
                return false;
            }
        });
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipe.onTouchEvent(event);
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        refreshView();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        grid = null;
        adapter = null;
        monthTitle = null;
    }

    private class DayAdapter extends BaseAdapter {

        private final Context ctx;

        DayAdapter(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(ctx);
            cell.setGravity(Gravity.CENTER);
            cell.setMinHeight(dp(ctx, CELL_HEIGHT_DP));
            Date date = days.get(position);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            cell.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));

            int key = dayKey(date);
            Integer bg = backgroundForDay.get(key);
            if (bg != null) {
                cell.setBackgroundResource(bg);
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
            Integer tc = textColorForDay.get(key);
            if (tc != null) {
                cell.setTextColor(ctx.getResources().getColor(tc));
            } else {
                cell.setTextColor(inShownMonth(date) ? MONTH_TEXT : OTHER_MONTH_TEXT);
            }
            return cell;
        }
    }
}
