/*
 * Lets the user pick a date range from today up to one year ahead and returns it to the caller.
 * The picker's select and unselect callbacks fill start and end in order. The save button is
 * enabled only while both are set, and recheckHeader redraws the two header labels after each
 * change. Save returns the range as two dd-MM-yyyy dates joined by an underscore in the "result"
 * extra with RESULT_OK. Clear re-initializes the picker and resets both fields.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.timessquare.CalendarPickerView;
import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarActivity extends Activity {
    private CalendarPickerView calendar;

    private TextView start_date;
    private TextView end_date;

    private SimpleDateFormat resultFormat;
    private SimpleDateFormat monthNameFormat;
    private Locale locale;

    private Button save;

    /**
     * Null means not chosen yet; end is only assigned while start is set, and it is cleared before
     * start, so a non-null end implies a non-null start.
     */
    private Date start = null;
    private Date end = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        locale = Localize.getInstance().getLocaleObject();
        Log.d(CalendarActivity.class.getSimpleName(), "Locale: " + locale);

        // The header form is the full weekday name, a line break, then the day of month and
        // abbreviated month, in the app's locale; resultFormat is the fixed form returned to the
        // caller.
        monthNameFormat = new SimpleDateFormat("EEEE,\nd MMM", locale);
        resultFormat = new SimpleDateFormat("dd-MM-yyyy", locale);

        start_date = findViewById(R.id.start_date);
        end_date = findViewById(R.id.end_date);

        save = findViewById(R.id.save);

        save.setText(Localize.translate("app_date_picker_validate"));

        calendar = findViewById(R.id.calendar_view);

        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        Date today = new Date();

        // The selectable range runs from now to the same moment one year later; RANGE mode lets
        // the picker hold a start and an end.
        calendar.init(today, nextYear.getTime(), locale)
                .inMode(CalendarPickerView.SelectionMode.RANGE);

        ((TextView) findViewById(R.id.clear)).setText(Localize.translate("app_date_picker_reset"));

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-initializing with the same bounds empties the picker's selection, so start,
                // end and the button are reset here as well to match it.
                calendar.init(today, nextYear.getTime(), locale)
                        .inMode(CalendarPickerView.SelectionMode.RANGE);
                start = null;
                end = null;
                save.setEnabled(false);
                save.setBackgroundColor(Color.parseColor("#DDfd6565"));
                recheckHeader();
            }
        });

        ((TextView) findViewById(R.id.day_0)).setText(Localize.translate("app_lundi").toUpperCase().substring(0, 1));
        ((TextView) findViewById(R.id.day_1)).setText(Localize.translate("app_mardi").toUpperCase().substring(0, 1));
        ((TextView) findViewById(R.id.day_2)).setText(Localize.translate("app_mercredi").toUpperCase().substring(0, 1));
        ((TextView) findViewById(R.id.day_3)).setText(Localize.translate("app_jeudi").toUpperCase().substring(0, 1));
        ((TextView) findViewById(R.id.day_4)).setText(Localize.translate("app_vendredi").toUpperCase().substring(0, 1));
        ((TextView) findViewById(R.id.day_5)).setText(Localize.translate("app_samedi").toUpperCase().substring(0, 1));
        ((TextView) findViewById(R.id.day_6)).setText(Localize.translate("app_dimanche").toUpperCase().substring(0, 1));

        // The alpha byte in this ARGB colour is DD, against FF once both dates are set, which
        // gives the disabled look.
        save.setEnabled(false);
        save.setBackgroundColor(Color.parseColor("#DDfd6565"));

        CalendarPickerView.OnDateSelectedListener listener = new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The first tap sets start. Any later tap while start is set overwrites end, so a
                // third tap replaces the end date and keeps start.
                if (start == null) {
                    start = date;
                    save.setEnabled(false);
                    save.setBackgroundColor(Color.parseColor("#DDfd6565"));
                } else {
                    end = date;
                    save.setEnabled(true);
                    save.setBackgroundColor(Color.parseColor("#FFfd7979"));
                }
                recheckHeader();
            }

            @Override
            public void onDateUnselected(Date date) {
                // Clears the later bound first, end if set and otherwise start, which keeps end
                // from being set without start.
                if (end != null) {
                    end = null;
                    save.setEnabled(false);
                    save.setBackgroundColor(Color.parseColor("#DDfd6565"));
                } else if (start != null) {

                    start = null;
                    save.setEnabled(false);
                    save.setBackgroundColor(Color.parseColor("#DDfd6565"));
                }
                recheckHeader();
            }
        };

        calendar.setOnDateSelectedListener(listener);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only once end is set, so this branch normally holds;
                // otherwise a generic toast is shown and the activity stays open.
                if (start != null && end != null) {
                    String result = resultFormat.format(start) + "_" + resultFormat.format(end);

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", result);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    // Uses the same exit animation as onBackPressed, so both ways out look alike.
                    overridePendingTransition(R.anim.stay, R.anim.fade_out_fast);
                } else {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }
            }
        });

        recheckHeader();
    }

    /**
     * Shows each chosen date in the header form, or a translated two-part prompt when it is unset.
     * It bolds the label the next tap will fill: start when nothing is chosen, end when only start
     * is, and neither when both are.
     */
    private void recheckHeader() {
        if (start != null) {
            start_date.setText(monthNameFormat.format(start));
        } else {
            start_date.setText(Localize.translate("app_date_picker_start_date_1") + " " +
                    Localize.translate("app_date_picker_start_date_2"));
        }

        if (end != null) {
            end_date.setText(monthNameFormat.format(end));
        } else {
            end_date.setText(Localize.translate("app_date_picker_end_date_1") + " " +
                    Localize.translate("app_date_picker_end_date_2"));
        }

        if (start == null) {
            start_date.setTypeface(null, Typeface.BOLD);
            end_date.setTypeface(null, Typeface.NORMAL);
        } else if (end == null) {
            start_date.setTypeface(null, Typeface.NORMAL);
            end_date.setTypeface(null, Typeface.BOLD);
        } else {
            start_date.setTypeface(null, Typeface.NORMAL);
            end_date.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.stay, R.anim.fade_out_fast);
    }
}
