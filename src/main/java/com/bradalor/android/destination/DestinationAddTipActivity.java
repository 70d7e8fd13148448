/*
 * Lets the user write a travel tip for a destination, pick a travel month and post both to the
 * tips_feedbacks.json endpoint. onCreate reads the destination text and the target from the
 * intent, then labels the date row and the text hint. Typing or picking a date rebuilds the
 * options menu, so the submit item appears only once content and a date are present. The date
 * callback stores the year and a one-based month in fields. onOptionsItemSelected checks and
 * formats those fields before submitTip sends the request, and the screen closes when the request
 * succeeds.
 */
package com.bradalor.android.destination;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.customview.SeparateTitleValueView;
import com.bradalor.android.customview.dialogfrag.DialogDatePickerFragment;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

import org.apache.http.Header;

public class DestinationAddTipActivity extends BaseBackActivity implements View.OnClickListener, DialogDatePickerFragment.OnDateSetListener, TextWatcher {

    EditText content;
    SeparateTitleValueView dateView;

    String name;
    String detail;
    String targetType;
    long targetId;

    /**
     * Both stay -1 until a date is picked, and onOptionsItemSelected refuses to submit while
     * either is -1; once set, month holds 1 to 12.
     */
    int year = -1;
    int month = -1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tips_suggestion_date:
                DialogDatePickerFragment datePicker = new DialogDatePickerFragment();
                Bundle args = new Bundle();
                args.putBoolean("show_day", false);
                datePicker.setArguments(args);
                datePicker.setOnDateSetListener(this);
                // Each time the date row is tapped, the picker opens on today's year, month and
                // day.
                Calendar cal = Calendar.getInstance();
                datePicker.update(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePicker.show(getSupportFragmentManager());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker reports a zero-based month, as Calendar does, so it is shifted by one before
        // it is stored and shown; picking the first month stores 1 and shows year.1.
        this.year = year;
        this.month = month + 1;
        dateView.setValue(year + "." + (month + 1));
        // Switches the value text from the blue colour set in onCreate to the normal text colour
        // once a real date is shown.
        dateView.getValueView().setTextColor(this.getResources().getColor(R.color.font_black_1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_tips_suggestion);

        detail = getIntent().getStringExtra("name");

        // Only the part before the first dash becomes the short name, so "A-B" yields "A"; text
        // without a dash is used whole, and the full text still fills the hint.
        String[] values = detail.split("-");
        if(values.length > 1){
            name = values[0];
        }else{
            name = detail;
        }


        targetType = getIntent().getStringExtra("target_type");
        // A missing target id falls back to -1 and is sent as it is.
        targetId = getIntent().getLongExtra("target_id", -1);

        setTitle(R.string.destination_tips_title);

        content = (EditText) findViewById(R.id.tips_suggestion_content);
        dateView = (SeparateTitleValueView) findViewById(R.id.tips_suggestion_date);
        dateView.setOnClickListener(this);

        String dateText = String.format(getResources().getString(R.string.destination_tips_suggestion_date), name);
        dateView.setTitle(dateText);
        dateView.getValueView().setTextColor(this.getResources().getColor(R.color.color_blue));


        String hint = String.format(getResources().getString(R.string.destination_tips_suggestion_hint), detail);
        content.setHint(hint);

        // Both the content field and the date value view notify this activity, so a change in
        // either one rebuilds the options menu.
        content.addTextChangedListener(this);
        if (dateView.getValueView() != null) {
            dateView.getValueView().addTextChangedListener(this);
        }
    }

    private void submitTip(String text, String date) {
        RequestParams params = new RequestParams();
        params.put("target_type", targetType);
        params.put("target_id", "" + targetId);
        params.put("text", text);
        params.put("travel_date", date);
        // On success the activity shows a toast and finishes; on failure it only shows a toast and
        // stays open, so the typed text is kept.
        BradaLorClient.post("tips_feedbacks.json", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Toast.makeText(getApplicationContext(), R.string.destination_tips_send_success, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(getApplicationContext(), R.string.destination_tips_send_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit, menu);
        MenuItem item = menu.findItem(R.id.menu_submit);
        boolean _showRightButton = true;
        // The submit item stays hidden while the content is empty, the date value is empty, or the
        // date row still shows the placeholder hint string.
        if(TextUtils.isEmpty(content.getText()) || TextUtils.isEmpty(dateView.getValue()) || dateView.getValue().equalsIgnoreCase(getString(R.string.destination_tips_date_hint))) {
            _showRightButton = false;
        }
        item.setVisible(_showRightButton);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_submit) {
            if (TextUtils.isEmpty(content.getText())) {
                Toast.makeText(this, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
            } else if (year == -1 || month == -1) {
                Toast.makeText(this, R.string.destination_tips_no_date, Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // The travel date is the year followed by a two-digit month, so month 3 appends 03
                // and month 11 appends 11.
                submitTip(content.getText().toString(), year + (month < 10 ? "0" + month : Integer.toString(month)));
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // invalidateOptionsMenu only schedules a rebuild, so onCreateOptionsMenu runs later and
        // sees the text after the change.
        invalidateOptionsMenu();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
