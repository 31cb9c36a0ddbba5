/*
 * Shows the saved alarms in a list and starts the add and edit forms. Both forms are launched
 * through one result launcher, so any RESULT_OK that comes back reloads the alarms from
 * ScheduleListViewModel and builds a fresh adapter. Long-pressing a row opens a context menu whose
 * delete action removes the alarm at that row position and refreshes the list.
 */
package com.cylerex.skradio.Activities.Alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cylerex.atradio.R;
import com.cylerex.skradio.ViewModel.ScheduleListViewModel;
import com.cylerex.skradio.binding.ActivityAlarmSettingsBinding;
import com.cylerex.skradio.utils.AlarmListAdapter;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.ThemeUtils;
import com.cylerex.skradio.model.Alarm;

import es.dmoral.toasty.Toasty;

public class AlarmSettingsActivity extends AppCompatActivity {

    private ScheduleListViewModel viewModel;
    private AlarmListAdapter adapter;
    private ActivityAlarmSettingsBinding binding;
    private ActivityResultLauncher<Intent> launcher;

    /**
     * Created on first use and cached; ViewModelProvider scopes it to this activity, so it
     * survives configuration changes.
     */
    private ScheduleListViewModel getViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(ScheduleListViewModel.class);
        }

        return viewModel;
    }

    private void setupList() {
        // Each call builds a new adapter from the view model's current alarm list. Registering the
        // list view for a context menu makes long presses reach onCreateContextMenu.
        adapter = new AlarmListAdapter(this, getViewModel().getAlarms(), R.layout.item_alarm);
        this.registerForContextMenu(binding.lvAlarms);
        binding.lvAlarms.setAdapter(adapter);
    }

    private void setupListeners() {
        binding.btnClose.setOnClickListener(view -> onClickClose(view));
        binding.btnAdd.setOnClickListener(this::onClickStartAlarmAddActivity);
    }

    private void onClickClose(View view) {
        finish();
    }

    private void onAddResult(ActivityResult result) {
        // A cancelled or back-pressed form returns another code and leaves the list as it is.
        if (result.getResultCode() == AlarmSettingsActivity.RESULT_OK) {
            getViewModel().reloadAlarms();
            setupList();
        }
    }

    private void registerLauncher() {
        // Registration happens in onCreate because the result API requires it before the activity
        // starts; the launcher field stays null until then.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAddResult(result));
    }

    /**
     * The form reads the id from "idAlarm"; the null check skips the launch if the launcher has
     * not been registered yet.
     */
    public void openEditAlarm(Alarm alarm) {
        Intent intent = new Intent(this, AlarmEditActivity.class);
        intent.putExtra("idAlarm", alarm.getId());
        if (launcher != null) {
            launcher.launch(intent);
        }
    }

    public void showMessage(String message) {
        Toasty.success(this, message).show();
    }

    //Click listeners
    public void onClickStartAlarmAddActivity(View view) {
        // Uses the same launcher as editing, so saving a new alarm also triggers onAddResult.
        Intent intent = new Intent(this, AlarmAddActivity.class);
        intent.putExtra("idAlarm", 0);
        if (launcher != null) {
            launcher.launch(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        binding = ActivityAlarmSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        AppConstants.setupWindow(this.getWindow(), getApplicationContext());
        // setupList and setupListeners rely on the binding inflated just above.
        setupList();
        setupListeners();
        registerLauncher();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int id = v.getId();
        // Only the alarm list gets the alarm menu; other views keep the default menu.
        if (id == R.id.lv_alarms) {
            getMenuInflater().inflate(R.menu.alarm_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the position of the long-pressed row, which is used directly as
        // the index into the view model's alarm list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int id = item.getItemId();
        if (id == R.id.action_alarm_delete) {
            getViewModel().deleteAlarm(info.position);
            // Redraws the rows after the removal instead of rebuilding the adapter.
            adapter.notifyDataSetChanged();
            showMessage(getString(R.string.alarm_deleted_toast));
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

}
