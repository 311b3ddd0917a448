/*
 * Lists four fixed report kinds for the device passed in under the "device" extra and opens the
 * matching report screen when one is tapped. The rows are built locally from icon string resources
 * and formatted titles, so no request is made. The tapped row's position picks the target: the
 * first three open EventViewerActivity with the lowercased title as the report type, and the
 * fourth opens GeneralReportActivity.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltarel.R;
import com.veltarel.adapter.ReportAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.model.Device;
import com.veltarel.model.Report;
import com.veltarel.util.Util;

public class ReportListActivity extends BaseActivity {
    private ListView listView;
    Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        // The activity needs a Parcelable "device" extra, and its name is used at once in the
        // title.
        device = getIntent().getExtras().getParcelable("device");
        setTitle(device.getName() + " " + "Reports");
        // Order matters because the click handler chooses the target screen by position, so
        // reordering these rows changes which screen each one opens.
        Report[] list = {
                new Report(R.string.fa_fa_techometer, Util.toCamelCase("overspeed")),
                new Report(R.string.fa_fa_arrows, Util.toCamelCase("stoppage")),
                new Report(R.string.fa_fa_bus, Util.capitalizeAllWords("trip summary")),
                new Report(R.string.fa_fa_general, Util.capitalizeAllWords("general report"))
        };
        listView = findViewById(R.id.list);
        ReportAdapter adapter = new ReportAdapter(this, R.layout.report_row_layout, list);
        listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        //On item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Report item = (Report) parent.getAdapter().getItem(position);
                Intent intent = null;
                // Positions 0 to 2 fall through to the same branch and differ only in the type
                // string they send.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                        intent = new Intent(ReportListActivity.this, EventViewerActivity.class);
                        // The type is the displayed title lowercased, so it depends on the text
                        // the Util formatting above produced; for example, a title of "Overspeed"
                        // would send "overspeed".
                        intent.putExtra("type", item.title.toString().toLowerCase());
                        intent.putExtra("device", device);
                        break;
                    case 3:
                        intent = new Intent(ReportListActivity.this, GeneralReportActivity.class);
                        intent.putExtra("type", device);
                        intent.putExtra("device", device);
                        break;
                }
                // Any position outside 0 to 3 leaves intent null, and then nothing is started.
                if(intent != null){
                    startActivity(intent);
                }

            }
        });

    }

}
