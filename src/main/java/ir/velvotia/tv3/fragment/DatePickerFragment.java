/*
 * Shows one Persian calendar month at a time as a dialog grid, lets the user page to the previous
 * or next month and pick a day, and on submit hands the chosen date to ConductorActivity as
 * "year/month/day". preparingMonthPage rebuilds mDataList, the navigation tags and the title for a
 * month. The grid click listener and the submit button read the prefixDate and selectedDate that
 * it leaves behind. The adapter is built in onCreate, but preparingMonthPage uses views found in
 * onCreateView, so it can run only after those lookups.
 */
package ir.velvotia.tv3.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import ir.velvotia.tv3.ConductorActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.adapter.DatepickerAdapter;
import ir.velvotia.tv3.util.CalendarUtil;
import ir.velvotia.tv3.util.PersianCalendar;
import ir.velvotia.tv3.util.TextUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class DatePickerFragment extends DialogFragment {
    private View thisLayout;
    private GridView gvData;

    private List<String> mDataList;
    private DatepickerAdapter mDatepickerAdapter;
    private TextView tvTitle;
    private String prefixDate = "";
    private String selectedDate = "";
    private String currentDate = "";

    public static DatePickerFragment newInstance(int num) {
        return new DatePickerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entries are " " for leading blank cells, a day number, or "s" plus the day for today's
        // cell. preparingMonthPage clears and refills this list, then notifies the adapter.
        mDataList = new Vector<>();
        mDatepickerAdapter = new DatepickerAdapter(getActivity().getApplicationContext(),
                mDataList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisLayout = inflater.inflate(R.layout.fragment_date_picker, container, false);

        tvTitle = (TextView) thisLayout.findViewById(R.id.tvTitle);
        gvData = (GridView) thisLayout.findViewById(R.id.gvData);
        gvData.setAdapter(mDatepickerAdapter);

        gvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A cell whose title text trims to empty is ignored, which leaves the marker and
                // selectedDate as they were.
                String dayTitle = ((TextView) view.findViewById(R.id.tvTitle)).getText().toString().trim();
                if (!dayTitle.isEmpty()) {
                    // Only the clicked cell keeps its selection marker visible; the loop walks the
                    // positions of mDataList and reaches each cell through gvData's child views.
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (i != position)
                            gvData.getChildAt(i).findViewById(R.id.ivSelectedTitle).setVisibility(View.GONE);
                        else
                            gvData.getChildAt(i).findViewById(R.id.ivSelectedTitle).setVisibility(View.VISIBLE);
                    }
                    // The day text may hold Persian digits, so it is converted before joining.
                    // With prefixDate "1399/7" and day 15 the result is "1399/7/15", with no zero
                    // padding.
                    selectedDate = prefixDate + "/" + TextUtil.persianNumberToEnglish(dayTitle);
                }
            }
        });

        thisLayout.findViewById(R.id.tvPrevDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the first day of the adjacent month, which preparingMonthPage writes
                // each time it builds a page.
                String jalaliDate = String.valueOf(v.getTag());
                preparingMonthPage(jalaliDate);
            }
        });
        thisLayout.findViewById(R.id.tvNextDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jalaliDate = String.valueOf(v.getTag());
                preparingMonthPage(jalaliDate);
            }
        });
        thisLayout.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        thisLayout.findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SelectedDate", selectedDate);
                ((ConductorActivity) getActivity()).getConductorData(selectedDate);
                dismiss();
            }
        });

        // Only the first three "/"-separated parts are kept. The exact text matters because
        // preparingMonthPage marks today only when its argument equals currentDate.
        String[] splitDate = CalendarUtil.getShortShamsidate().split("/");
        currentDate = splitDate[0] + "/" + splitDate[1] + "/" + splitDate[2];

        preparingMonthPage(currentDate);

        //for back button pressed key
        thisLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        return thisLayout;
    }

    private void preparingMonthPage(String shamsiDate) {
        mDataList.clear();
        mDatepickerAdapter.notifyDataSetChanged();

        PersianCalendar pc = new PersianCalendar();
        String[] splitDate = shamsiDate.split("/");
        int month = Integer.valueOf(splitDate[1]);
        int year = Integer.valueOf(splitDate[0]);

        Calendar gregorianDate = Calendar.getInstance();
        // The first day of the month is converted to a Gregorian date so that
        // Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, gives its weekday.
        gregorianDate.setTime(pc.getGregorianDate(splitDate[0] + "/" + splitDate[1] + "/1"));
        int dayOfWeek = gregorianDate.get(Calendar.DAY_OF_WEEK);

        prefixDate = year + "/" + month;
        String nextDate;
        // Month 12 rolls over to the next year. From 1399/12 the next page is "1400/1/1"; the
        // tag is stored on the button for its click listener to read.
        if (month == 12) {
            nextDate = (year + 1) + "/1/1";
        } else {
            nextDate = year + "/" + (month + 1) + "/1";
        }
        thisLayout.findViewById(R.id.tvNextDate).setTag(nextDate);
        String prevDate;
        if (month == 1) {
            prevDate = (year - 1) + "/12/1";
        } else {
            prevDate = year + "/" + (month - 1) + "/1";
        }
        thisLayout.findViewById(R.id.tvPrevDate).setTag(prevDate);


        // Blank cells put the first day under its weekday, with Saturday as the first column. A
        // Saturday start (7) needs no blanks, and a Tuesday start (3) adds three, so day 1 lands
        // in the fourth cell.
        if (dayOfWeek < 7) {
            for (int i = 1; i <= dayOfWeek; i++) {
                mDataList.add(" ");
            }
        }

        // Months 1 to 6 have 31 days and months 7 to 11 have 30; month 12 has 30 in a leap year
        // and 29 otherwise.
        int endDayOfMonth;
        if (month <= 6)
            endDayOfMonth = 31;
        else if (month < 12)
            endDayOfMonth = 30;
        else {
            if (PersianCalendar.isLeepYear(year))
                endDayOfMonth = 30;
            else
                endDayOfMonth = 29;
        }
        for (int i = 1; i <= endDayOfMonth; i++) {
            // Today is marked only on a page whose date string equals currentDate exactly. Pages
            // reached by the buttons use "y/m/1" strings, so they match only when currentDate has
            // that same text. Today's cell gets an "s" prefix, e.g. "s15", and also becomes
            // selectedDate.
            if (shamsiDate.contentEquals(currentDate) && splitDate[2].contentEquals(String.valueOf(i))) {
                mDataList.add("s" + String.valueOf(i));
                selectedDate = prefixDate + "/" + TextUtil.persianNumberToEnglish(String.valueOf(i));
            } else
                mDataList.add(String.valueOf(i));

            mDatepickerAdapter.notifyDataSetChanged();
        }
        // month runs from 1 to 12 here, so month - 1 indexes the name array from zero.
        String title = CalendarUtil.monthName[month - 1] + " " + year;
        tvTitle.setText(title);

        gvData.setAdapter(mDatepickerAdapter);
        mDatepickerAdapter.notifyDataSetChanged();
    }
}
