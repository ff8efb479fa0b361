/*
 * Demo screen with a time button, a date button and five option checkboxes. onCreate loads the
 * layout, keeps references to the views and attaches a click listener to each button. The picked
 * values come back through the two a overloads, which format them as text and show it in the time
 * and date text views.
 */
package com.wdullaer.materialdatetimepicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.q;

public class MainActivity extends Activity implements com.wdullaer.materialdatetimepicker.date.e, q
{
  public MainActivity()
  {
  }


  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    a = (TextView) findViewById(R.id.time_textview);
    b = (TextView) findViewById(R.id.date_textview);
    Button timeButton = (Button) findViewById(R.id.time_button);
    Button dateButton = (Button) findViewById(R.id.date_button);
    c = (CheckBox) findViewById(R.id.mode_24_hours);
    d = (CheckBox) findViewById(R.id.mode_dark_time);
    e = (CheckBox) findViewById(R.id.mode_dark_date);
    f = (CheckBox) findViewById(R.id.vibrate_time);
    g = (CheckBox) findViewById(R.id.vibrate_date);
    timeButton.setOnClickListener(new c(this));
    dateButton.setOnClickListener(new e(this));
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Returns true without inflating any items.
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    // The settings item is consumed here; every other item goes to the default handling.
    return id != R.id.action_settings ? super.onOptionsItemSelected(item) : true;
  }

  /**
   * Hours and minutes below 10 get a leading zero, so (9, 5) shows "09h05" and (14, 30) shows
   * "14h30".
   */
  public final void a(int hours, int minutes)
  {
    String time = (new StringBuilder()).append("You picked the following time: ").append(hours >= 10 ? (new StringBuilder()).append("").append(hours).toString() : (new StringBuilder()).append("0").append(hours).append("").toString()).append("h").append(minutes >= 10 ? (new StringBuilder()).append("").append(minutes).toString() : (new StringBuilder()).append("0").append(minutes).append("").toString()).toString();
    a.setText(time);
  }

  /**
   * Month is shown plus one and day is not padded, so (year, 0, 7) shows "7/1/" followed by the
   * year.
   */
  public final void a(int year, int month, int day)
  {
    String date = (new StringBuilder()).append("You picked the following date: ").append(day).append("/").append(month + 1).append("/").append(year).toString();
    b.setText(date);
  }

  /**
   * Shows the formatted time; b below shows the formatted date.
   */
  private TextView a;
  private TextView b;
  /**
   * c to g hold the five checkboxes found in onCreate; this class only stores them.
   */
  CheckBox c;
  CheckBox d;
  CheckBox e;
  CheckBox f;
  CheckBox g;
}
