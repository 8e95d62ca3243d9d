/*
 * Feeds a RecyclerView with rows in one of two modes chosen at construction: a list of services at
 * a station, or the stops of a single service. In stops mode an extra first row can show a full or
 * partial cancellation notice, and in services mode with no results a single message row replaces
 * the list, so getItemCount and onBindViewHolder must shift positions the same way. Binding sets
 * text directly but routes visibility, colour and typeface changes through the activity's
 * runOnUiThread. formatTime and getDelay turn HHmm strings into display times and minute delays.
 * While stop rows are bound, the cancel fields are read and the cancel index fields are updated,
 * so row state is shared across binds.
 */
package com.test.thedi.trainviewer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ViewHolder> {

    /**
     * Services read only when showStops is false; getItem indexes it directly.
     */
    public TrainService[] dataset;
    /**
     * Stops read only when showStops is true; adapter position maps straight to an index unless a
     * cancel row comes first, which shifts every stop down by one.
     */
    public ServiceStop[] dataset2;
    /**
     * Supplies runOnUiThread, searchDate and the crsKey lookup used while binding.
     */
    private MainActivity main;
    private RecyclerView recyclerView;
    private int timeLength;
    /**
     * Picks the mode: stops of one service when true, a list of services when false.
     */
    private boolean showStops;
    /**
     * Only changes the row count in services mode: false there gives exactly one message row
     * whatever dataset holds.
     */
    private boolean hasServices;

    /**
     * timeLength picks the formatTime format used for service times (0 to 3).
     */
    public RVAdapter(MainActivity main, TrainService[] train, ServiceStop[] ss, RecyclerView recycler, int timeLength, boolean showStops, boolean hasServices) {
        // The arrays are stored as given, not copied, so later changes to them show on the next
        // bind.
        this.main = main;
        dataset = train;
        dataset2 = ss;
        recyclerView = recycler;
        this.timeLength = timeLength;
        this.showStops = showStops;
        this.hasServices = hasServices;
    }

    /**
     * Expects time as four HHmm digits. The date is only read by format 3, where it must be
     * yyyy/MM/dd so that it parses together with the time. Any format number outside 0 to 3
     * returns time unchanged.
     */
    private String formatTime(String date, String time, int format)
    {
        // takes a time with no separator (eg 1204) and returns a formatted time (eg 12:04)
        // 0: no change
        // 1: HH:mm
        // 2: 12-hour time
        // 3: relative time
        switch (format)
        {
            case 0:
                return time;
            case 1:
                return (time.substring(0, 2)) + ":" + (time.substring(2));
            case 2:
                // Example: 1305 gives hour 13 and hour12 1, which differ, so PM and 1:05 PM; 0015
                // gives hour12 0, equal to hour, so AM, shown as 12:15 AM; 1230 gives hour12 0,
                // not equal to 12, so PM, shown as 12:30 PM.
                int hour = Integer.parseInt(time.substring(0, 2));
                String minutes = time.substring(2);
                int hour12 = hour % 12;
                String amPm = (hour12 == hour) ? "AM" : "PM";
                // midnight and noon are shown as 12
                return String.valueOf(hour12 == 0 ? 12 : hour12) + ":" + minutes + " " + amPm;
            case 3:
                try
                {
                    // The combined string is read in the default time zone; a date or time that
                    // fails to parse lands in the catch and the raw time is returned.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HHmm");
                    Date trainTime = sdf.parse(date + " " + time);
                    Date nowTime = new Date();
                    long difference = trainTime.getTime() - nowTime.getTime();
                    // Milliseconds become fractional minutes, positive while the time is still
                    // ahead. Example: 5 min 30 s ahead gives 5.5, shown as " in 5 mins"; 1.2
                    // minutes ahead gives " in 1 min" with no plural; 40 s ago gives -0.67, shown
                    // as "<1 min ago".
                    double minDiff = (((difference / 60.0) / 1000.0));
                    // Only future times switch to HH:mm; past times have no such limit, so three
                    // hours ago shows "180 mins ago".
                    if (minDiff >= 60)
                    {
                        return formatTime(date, time, 1); // an hour or more away
                    }
                    String mins = (Math.abs(minDiff) < 1) ? "<1 min" : String.valueOf((int)Math.floor(Math.abs(minDiff))) + " min";
                    if (Math.floor(Math.abs(minDiff)) > 1)
                    {
                        mins += "s";
                    }
                    if (minDiff < 0)
                    {
                        return mins + " ago";
                    }
                    else
                    {
                        return " in " + mins;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return time;
                }
        }
        return time;
    }

    /**
     * Takes a realtime rt and a timetabled tt as HHmm integers, where leading zeros are lost (905
     * is 09:05), and returns minutes late: positive when rt is after tt, negative when early.
     */
    private int getDelay(int rt, int tt)
    {
        // same hour, so the minutes can be subtracted directly
        if (rt / 100 == tt / 100)
        {
            // Example: rt 1210 and tt 1204 share hour 12, giving 6.
            return rt - tt;
        }
        else
        {
            long difference;
            try
            {
                // Across an hour boundary plain subtraction gives wrong minutes (1205 minus 1158
                // is 47), so both values are zero-padded to four digits and parsed as times on the
                // same day. Example: rt 1205, tt 1158 gives d2 minus d1 of -7 minutes, negated to
                // 7.
                SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
                Date d1 = sdf.parse(String.format("%04d", rt));
                Date d2 = sdf.parse(String.format("%04d", tt));
                difference = (d2.getTime() - d1.getTime()) / (60 * 1000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A parse failure reports zero, which the callers display as On time.
                return 0;
            }
            return 0 - (int) difference;
        }
    }

    /**
     * A non-null value adds the leading cancel row in stops mode and turns on per-stop cancel
     * marking; its text is placed after "due to" in the notice.
     */
    public String cancelReason; // whether to show any cancel line info
    /**
     * Descriptions of the first and last stops of a partial cancellation, matched against each
     * stop's description; both empty means the whole service is cancelled.
     */
    public String cancelA = "";
    public String cancelB = "";
    /**
     * Row indices of the stops matching cancelA and cancelB, learned only as those rows are bound.
     * -1 and MAX_VALUE mean not yet seen, so no stop counts as cancelled until the cancelA row has
     * been bound, and after that every stop from its index up to cancelBI does.
     */
    private int cancelAI = -1;
    private int cancelBI = Integer.MAX_VALUE;

    @Override
    public RVAdapter.ViewHolder
    onCreateViewHolder(ViewGroup parent,
                       int viewType) {
        // Every row inflates the same layout holding both the normal and the cancel constraint
        // layouts; binding shows one and hides the other. attachToRoot is false because the
        // RecyclerView attaches the row itself.
        ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RVAdapter.ViewHolder holder,
                                 int position) {
        // if we're showing stops, then the first view might be a cancellation block
        // if we're not showing stops, then the only view might be a message saying no services were found
        final int finalPos;
        if (showStops && cancelReason != null) // if it's displaying a cancel block, then everything has to offset by -1
        {
            // Example: with a cancel row, adapter position 0 becomes -1 for the notice and
            // position 3 reads dataset2[2].
            position--;
        }
        final ConstraintLayout mainConstraint = holder.constraintLayout.findViewById(R.id.normal_constraint);
        final ConstraintLayout cancelConstraint = holder.constraintLayout.findViewById(R.id.cancel_constraint);
        // One row type serves both the cancel notice and the no-services message; in the latter
        // case getItemCount returns 1, so position is 0 here.
        if (position == -1 || (!showStops && !hasServices))
        {
            // Rows are recycled, so each path sets the visibility of both layouts instead of
            // relying on the layout's defaults.
            main.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    mainConstraint.setVisibility(View.GONE);
                    cancelConstraint.setVisibility(View.VISIBLE);
                }
            });
            TextView cancelTitle = holder.constraintLayout.findViewById(R.id.cancel_title);
            TextView reasonTextView = holder.constraintLayout.findViewById(R.id.cancel_reason);
            // hasServices is checked first, so the no-services text wins over any cancel text.
            if (!hasServices)
            {
                cancelTitle.setText("No services were found.");
                reasonTextView.setText("No services were found with your search criteria.");
            }
            else if (cancelA.equals("") && cancelB.equals(""))
            {
                // Both bounds empty means a full cancellation; otherwise cancelA and cancelB name
                // the first and last affected stops.
                cancelTitle.setText("This service is cancelled.");
                reasonTextView.setText("This service is entirely cancelled due to " + cancelReason);
            }
            else
            {
                cancelTitle.setText("This service is partially cancelled.");
                reasonTextView.setText("This service is cancelled between " + cancelA + " and " + cancelB + " due to " + cancelReason);
            }
            // Returns before any normal-row view is looked up, so neither array is read for this
            // row.
            return;
        }
        main.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                mainConstraint.setVisibility(View.VISIBLE);
                cancelConstraint.setVisibility(View.GONE);
            }
        });
        // Copied into a final local so the Runnables can index the arrays with the already shifted
        // position.
        finalPos = position;
        final TextView timetableTextView = holder.constraintLayout.findViewById(R.id.timetable_textview);
        final TextView destTextView = holder.constraintLayout.findViewById(R.id.textView);
        final TextView timeTextView = holder.constraintLayout.findViewById(R.id.time_textview);
        final TextView platformTextView = holder.constraintLayout.findViewById(R.id.platform_textview);
        final TextView operatorTextView = holder.constraintLayout.findViewById(R.id.operator_textview);
        final TextView arriveDelayTV = holder.constraintLayout.findViewById(R.id.arrive_delay);
        final TextView departDelayTV = holder.constraintLayout.findViewById(R.id.depart_delay);
        final TextView serviceLocationTV = holder.constraintLayout.findViewById(R.id.service_location);
        final ImageView serviceType = holder.constraintLayout.findViewById(R.id.service_type);
        if (!showStops)
        {
            main.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    arriveDelayTV.setVisibility(View.GONE);
                    departDelayTV.setVisibility(View.GONE);
                    serviceLocationTV.setVisibility(View.GONE);
                    // Reads the array again inside the Runnable, which is why the final copy of
                    // the index is needed.
                    if (dataset[finalPos] != null)
                    {
                        holder.constraintLayout.setBackgroundColor(dataset[finalPos].getServiceColour());
                    }
                }
            });
            if (dataset[position] != null)
            {
                String fullDate;
                // formatTime's relative format needs a yyyy/MM/dd date, so today's date is used
                // when no search date was given.
                if (main.searchDate == null || main.searchDate.equals(""))
                {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    fullDate = sdf.format(date);
                }
                else
                {
                    fullDate = main.searchDate;
                }
                // show timetabled time
                String time;
                // The timetabled column shows the arrival when there is one, else the departure,
                // always as HH:mm; the time column below prefers the realtime departure and uses
                // the format chosen by timeLength.
                if (dataset[position].ttArr.equals(""))
                {
                    time = dataset[position].ttDep;
                }
                else
                {
                    time = dataset[position].ttArr;
                }
                timetableTextView.setText(formatTime(fullDate, time, 1) + " to ");
                // Only the first destination is shown.
                destTextView.setText(dataset[position].dest[0].sName);
                if (dataset[position].cancelled)
                {
                    timeTextView.setText("Cancelled");
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            timeTextView.setTextColor(Color.RED);
                        }
                    });
                }
                else
                {
                    if (dataset[position].rtDep.equals(""))
                    {
                        time = dataset[position].ttDep;
                    }
                    else
                    {
                        time = dataset[position].rtDep;
                    }
                    timeTextView.setText(formatTime(fullDate, time, timeLength));
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Resets the colour, since a recycled row may still be red from a
                            // cancelled service.
                            timeTextView.setTextColor(Color.BLACK);
                        }
                    });
                }
                platformTextView.setText("Platform " + dataset[position].platform);
                //get color
                int pcInt;
                // The checks run in priority order, so a changed platform shows red even when it
                // is also unconfirmed.
                if (dataset[position].platformChanged)
                {
                    // platform is different to advertised platform
                    pcInt = 3;
                }
                else if (dataset[position].platform == null || dataset[position].platform.equals(""))
                {
                    // we don't have a platform yet
                    pcInt = 1;
                }
                else if (!dataset[position].platformConf)
                {
                    // this platform isn't confirmed yet
                    pcInt = 2;
                }
                else
                {
                    // regular timetabled platform
                    pcInt = 0;
                }
                final int platformColour = pcInt;
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        switch (platformColour)
                        {
                            case 0:
                                platformTextView.setTextColor(Color.BLACK);
                                break;
                            case 1:
                                platformTextView.setTextColor(0xFF808080);
                                // Overwrites the "Platform " text set above, which has no platform
                                // value to show.
                                platformTextView.setText("Unknown platform");
                                break;
                            case 2:
                                platformTextView.setTextColor(0xFF808080);
                                break;
                            case 3:
                                platformTextView.setTextColor(Color.RED);
                                break;
                        }
                    }
                });
                // Trains show the operator name; any other type shows an icon instead, the boat
                // for "ship" and the bus for every other value.
                if (dataset[position].serviceType.equals("train"))
                {
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            operatorTextView.setVisibility(View.VISIBLE);
                            serviceType.setVisibility(View.GONE);
                        }
                    });
                    operatorTextView.setText(dataset[position].tocName);
                }
                else
                {
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            operatorTextView.setVisibility(View.GONE);
                            serviceType.setVisibility(View.VISIBLE);
                            serviceType.setImageDrawable(ContextCompat.getDrawable(main, dataset[finalPos].serviceType.equals("ship") ? R.drawable.boat : R.drawable.bus));
                        }
                    });
                }
            }
        }
        else
        {
            // Stop rows: inside the cancelled range times read Cancel, realtime values get a delay
            // line and a style, and missing values leave the cell blank.
            if (dataset2[position] != null)
            {
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        serviceType.setVisibility(View.GONE);
                    }
                });
                boolean stopCancel = false;
                if (cancelReason != null)
                {
                    // Full cancellation: cancelAI 0 and cancelBI MAX_VALUE put every stop in
                    // range, whatever order rows are bound in.
                    if (cancelA.equals("") && cancelB.equals(""))
                    {
                        cancelAI = 0;
                        cancelBI = Integer.MAX_VALUE;
                    }
                    // The else-if means a stop whose description matches both bounds only sets
                    // cancelAI.
                    if (dataset2[position].description.equals(cancelA))
                    {
                        cancelAI = position;
                    }
                    else if (dataset2[position].description.equals(cancelB))
                    {
                        cancelBI = position;
                    }
                    // Example with cancelA at index 2 and cancelB at index 4, once both have been
                    // bound: positions 2 to 4 are in range and 0, 1 and 5 are not. The first
                    // cancelled stop still shows its arrival and the last its departure, because
                    // the checks below skip cancelAI for arrivals and cancelBI for departures.
                    if (cancelAI == -1 || position < cancelAI || position > cancelBI)
                    {
                        stopCancel = false;
                    }
                    else
                    {
                        stopCancel = true;
                    }
                }
                String slText = "";
                // Any other serviceLocation value leaves the text empty.
                switch (dataset2[position].serviceLocation)
                {
                    case "APPR_STAT":
                        slText = "Approaching station";
                        break;
                    case "APPR_PLAT":
                        slText = "Arriving";
                        break;
                    case "AT_PLAT":
                        slText = "At platform";
                        break;
                }
                serviceLocationTV.setText(slText);
                // Without a realtime arrival the delay line is hidden and the timetabled arrival
                // is shown plainly, as Cancel, or blank when there is none.
                if (dataset2[position].rtArr.equals(""))
                {
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            arriveDelayTV.setVisibility(View.GONE);
                        }
                    });
                    if (dataset2[position].ttArr.equals(""))
                    {
                        timetableTextView.setText("");
                    }
                    else
                    {
                        if (stopCancel && position != cancelAI)
                        {
                            timetableTextView.setText("Cancel   ");
                            main.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    timetableTextView.setTextColor(Color.RED);
                                }
                            });
                        }
                        else
                        {
                            // main.searchDate is passed, but format 1 never reads the date; the
                            // trailing spaces keep a gap before the stop name.
                            timetableTextView.setText(formatTime(main.searchDate, dataset2[position].ttArr, 1) + "   ");
                            main.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    timetableTextView.setTextColor(Color.BLACK);
                                }
                            });
                        }
                    }
                }
                else
                {
                    // there's a real-time arrival time so we'll show that as a delay
                    if (stopCancel && position != cancelAI)
                    {
                        main.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                arriveDelayTV.setVisibility(View.GONE);
                                timetableTextView.setTextColor(Color.RED);
                            }
                        });
                        timetableTextView.setText("Cancel   ");
                    }
                    else
                    {
                        main.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                arriveDelayTV.setVisibility(View.VISIBLE);
                                serviceLocationTV.setVisibility(View.VISIBLE);
                            }
                        });
                        // parseInt throws on an empty or non-numeric time, which leaves the delay
                        // text empty.
                        try
                        {
                            // Example: rtArr "1207" and ttArr "1200" give 7, shown as "7 mins
                            // late"; -1 gives "1 min early"; 0 gives "On time".
                            int delay = getDelay(Integer.parseInt(dataset2[position].rtArr), Integer.parseInt(dataset2[position].ttArr));
                            String mins = (Math.abs(delay) > 1) ? " mins" : " min";
                            final String delayString = (delay == 0) ? "On time" : ((delay > 0) ? delay + mins + " late" : Math.abs(delay) + mins + " early");
                            arriveDelayTV.setText(delayString);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            arriveDelayTV.setText("");
                        }
                        timetableTextView.setText(formatTime(main.searchDate, dataset2[position].rtArr, 1) + "   "); // padded with trailing spaces
                        main.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Bold and coloured when rtArrAct is set and both times exist: red
                                // when the realtime value is later, blue when earlier, by plain
                                // HHmm integer comparison, and black when equal. Otherwise the
                                // time is italic and black.
                                if (dataset2[finalPos].rtArrAct && !dataset2[finalPos].rtArr.equals("") && !dataset2[finalPos].ttArr.equals(""))
                                {
                                    timetableTextView.setTypeface(timetableTextView.getTypeface(), Typeface.BOLD);
                                    int colour = Color.BLACK;
                                    if (Integer.parseInt(dataset2[finalPos].rtArr) > Integer.parseInt(dataset2[finalPos].ttArr))
                                    {
                                        colour = Color.RED;
                                    }
                                    else if (Integer.parseInt(dataset2[finalPos].rtArr) < Integer.parseInt(dataset2[finalPos].ttArr))
                                    {
                                        colour = Color.BLUE;
                                    }
                                    timetableTextView.setTextColor(colour);
                                    arriveDelayTV.setTextColor(colour);
                                }
                                else
                                {
                                    timetableTextView.setTypeface(timetableTextView.getTypeface(), Typeface.ITALIC);
                                    timetableTextView.setTextColor(Color.BLACK);
                                    arriveDelayTV.setTextColor(Color.BLACK);
                                }
                            }
                        });
                    }
                }
                // Stops with no description fall back to main.crsKey, looked up with the
                // lowercased crs code.
                if (dataset2[position].description.equals(""))
                {
                    destTextView.setText(main.crsKey.get(dataset2[position].crs.toLowerCase()));
                }
                else
                {
                    destTextView.setText(dataset2[position].description);
                }
                // Calling stops are bold, the others italic.
                if (dataset2[position].isCall)
                {
                    destTextView.setTypeface(destTextView.getTypeface(), Typeface.BOLD);
                }
                else
                {
                    destTextView.setTypeface(destTextView.getTypeface(), Typeface.ITALIC);
                }
                // show real-time depart time if we have it, timetabled if we don't
                if (dataset2[position].rtDep.equals(""))
                {
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            departDelayTV.setVisibility(View.GONE);
                        }
                    });
                    // Departures mirror the arrival logic above, but the range check spares
                    // cancelBI instead of cancelAI, and the operator line is hidden on cancelled
                    // departures.
                    if (dataset2[position].ttDep.equals(""))
                    {
                        timeTextView.setText("");
                    }
                    else
                    {
                        if (stopCancel && position != cancelBI)
                        {
                            timeTextView.setText("Cancel");
                            main.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    timeTextView.setTextColor(Color.RED);
                                    operatorTextView.setVisibility(View.GONE);
                                }
                            });
                        }
                        else
                        {
                            timeTextView.setText(formatTime(main.searchDate, dataset2[position].ttDep, 1));
                            main.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    timeTextView.setTextColor(Color.BLACK);
                                    operatorTextView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (stopCancel && position != cancelBI)
                    {
                        main.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                departDelayTV.setVisibility(View.GONE);
                                timeTextView.setTextColor(Color.RED);
                                operatorTextView.setVisibility(View.GONE);
                            }
                        });
                        timeTextView.setText("Cancel");
                    }
                    else
                    {
                        main.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                departDelayTV.setVisibility(View.VISIBLE);
                                operatorTextView.setVisibility(View.VISIBLE);
                            }
                        });
                        try
                        {
                            // Same delay rule as for arrivals: realtime departure minus timetabled
                            // departure, positive when late.
                            int delay = getDelay(Integer.parseInt(dataset2[position].rtDep), Integer.parseInt(dataset2[position].ttDep));
                            String mins = (Math.abs(delay) > 1) ? " mins" : " min";
                            final String delayString = (delay == 0) ? "On time" : ((delay > 0) ? delay + mins + " late" : Math.abs(delay) + mins + " early");
                            departDelayTV.setText(delayString);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            departDelayTV.setText("");
                        }
                        timeTextView.setText(formatTime(main.searchDate, dataset2[position].rtDep, 1));
                        main.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Same styling rule as for arrivals, keyed on rtDepAct and the
                                // departure times.
                                if (dataset2[finalPos].rtDepAct && !dataset2[finalPos].rtDep.equals("") && !dataset2[finalPos].ttDep.equals(""))
                                {
                                    timeTextView.setTypeface(timeTextView.getTypeface(), Typeface.BOLD);
                                    int colour = Color.BLACK;
                                    if (Integer.parseInt(dataset2[finalPos].rtDep) > Integer.parseInt(dataset2[finalPos].ttDep))
                                    {
                                        colour = Color.RED;
                                    }
                                    else if (Integer.parseInt(dataset2[finalPos].rtDep) < Integer.parseInt(dataset2[finalPos].ttDep))
                                    {
                                        colour = Color.BLUE;
                                    }
                                    timeTextView.setTextColor(colour);
                                    departDelayTV.setTextColor(colour);
                                }
                                else
                                {
                                    timeTextView.setTypeface(timeTextView.getTypeface(), Typeface.ITALIC);
                                    timeTextView.setTextColor(Color.BLACK);
                                    departDelayTV.setTextColor(Color.BLACK);
                                }
                            }
                        });
                    }
                }
                platformTextView.setText("Platform " + dataset2[position].platform);
                // Same priority order as in the services branch; cValue starts at 0, so a
                // confirmed, unchanged platform stays black.
                int cValue = 0;
                if (dataset2[position].platformChanged)
                {
                    cValue = 3;
                }
                else if (dataset2[position].platform == null || dataset2[position].platform.equals(""))
                {
                    cValue = 1;
                }
                else if (!dataset2[position].platformConf)
                {
                    cValue = 2;
                }
                //get color
                final int platformColour = cValue;
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        switch (platformColour)
                        {
                            case 0:
                                platformTextView.setTextColor(Color.BLACK);
                                break;
                            case 1:
                                platformTextView.setTextColor(0xFF808080);
                                platformTextView.setText("Unknown platform");
                                break;
                            case 2:
                                platformTextView.setTextColor(0xFF808080);
                                break;
                            case 3:
                                platformTextView.setTextColor(Color.RED);
                                break;
                        }
                    }
                });
                // In stops mode the operator line carries the timetabled departure as raw HHmm,
                // without formatting.
                if (!dataset2[position].ttDep.equals(""))
                {
                    operatorTextView.setText("Timetabled departure: " + dataset2[position].ttDep);
                }
                else
                {
                    operatorTextView.setText("");
                }
            }
        }
    }

    /**
     * Must stay in step with the position offsets in onBindViewHolder: one extra row for the
     * cancel notice, and exactly 1 row for the no-services message. Example: 10 stops with a
     * cancelReason give 11 rows.
     */
    @Override
    public int getItemCount() {
        // data points are potentially prefixed by cancelled services info block
        if (showStops)
        {
            if (cancelReason != null)
            {
                return dataset2.length + 1;
            }
            else
            {
                return dataset2.length;
            }
        }
        return hasServices ? dataset.length : 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds only the root layout; every bind looks the child views up by id from it.
         */
        public ConstraintLayout constraintLayout;
        public ViewHolder(ConstraintLayout v) {
            super(v);
            constraintLayout = v;
        }
    }

    /**
     * Reads dataset only, with no cancel-row offset applied.
     */
    public TrainService getItem(int i)
    {
        return dataset[i];
    }
}
