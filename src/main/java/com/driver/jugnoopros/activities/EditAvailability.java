/*
 * Lets the user edit one day's availability slots and send the changes to the server. The Day
 * comes in as an intent extra and is saved to Prefs under "current_day_slots" as a snapshot. It is
 * shown in a slot list beside an hour list, and the scroll views of the two lists mirror each
 * other. The switch either marks the whole day unavailable or, for a blocked day, at once makes
 * every slot available. Save sends the non-busy slots, any repeat dates and the every-week status.
 * Slot statuses change in place on the Day, and performBackAction hands that Day back once a
 * request has succeeded.
 */
package com.driver.jugnoopros.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.adapter.EditAvailabilityAdapter;
import com.driver.jugnoopros.adapter.HourViewAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Codes;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.customview.ScrollViewForCalander;
import com.driver.jugnoopros.customview.ScrollViewForHoursView;
import com.driver.jugnoopros.dialog.AlertDialog;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.dialog.RepeatAvailabilityDialog;
import com.driver.jugnoopros.model.UniversalPojo;
import com.driver.jugnoopros.model.availability.Day;
import com.driver.jugnoopros.model.availability.Slot;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.DateUtils;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the buttons and as the check listener for the availability
 * switch.
 */
public class EditAvailability extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private final int backButtonId = R.id.rlBack;
	/**
	 * Set by the success callbacks; only when true does performBackAction return the Day with
	 * RESULT_OK.
	 */
	private boolean isAvailabilityChanged;

	private TextView tvTitle;
	private TextView tvFullDayAvailability;
	private TextView tvConfirmUnAvailable;
	private TextView tvMarkAvailable;
	private LinearLayout llResetSave;
	private RelativeLayout rlOverlay;
	private RelativeLayout rlRepeat;
	private TextView tvRepeat;
	private ImageView imgPointingArrow;
	private SwitchCompat switchAvailability;
	private ScrollViewForHoursView hoursScrollView;
	private RepeatAvailabilityDialog repeatDialog;
	private RecyclerView recyclerView;
	private EditAvailabilityAdapter editAvailabilityAdapter;
	/**
	 * Repeat dates as objects keyed local_date_time; null means no copying, and both Reset and a
	 * full-day-unavailable save set it back to null.
	 */
	private JSONArray jsonArrayRepeat;
	/**
	 * Holds the every_week_status from the repeat dialog; it stays 0 until that dialog's positive
	 * action runs, and Reset does not clear it.
	 */
	private int everyWeekStatus;
	public ScrollViewForCalander scrollViewForCalander;
	/**
	 * The Day being edited; save and full-day actions change its Slot statuses in place, and this
	 * same object is returned to the caller.
	 */
	private Day day;
	/**
	 * Set when a successful save carried repeat dates and returned as reload_availability; in that
	 * case the local Day's block state is left as it was.
	 */
	private boolean reloadAvailability;

	@Override
	protected void init(int layoutResourceId) {
		super.init(R.layout.activity_edit_availability);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvAvailable = (TextView) findViewById(R.id.tvAvailable);
		TextView tvUnAvailable = (TextView) findViewById(R.id.tvUnAvailable);
		TextView tvBusy = (TextView) findViewById(R.id.tvBusy);
		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setTypeface(Font.getMedium(this), Typeface.ITALIC);
		switchAvailability = findViewById(R.id.switchAvailablity);
		rlOverlay = findViewById(R.id.rlOverlay);
		rlOverlay.setOnClickListener(this);
		tvFullDayAvailability = findViewById(R.id.tvFullDayAvailability);
		tvConfirmUnAvailable = findViewById(R.id.tvConfirmUnAvailable);
		tvConfirmUnAvailable.setTypeface(Font.getBradhitc(this), Typeface.BOLD);
		tvMarkAvailable = findViewById(R.id.tvMarkAvailable);
		imgPointingArrow = findViewById(R.id.imgPointingArrow);
		tvMarkAvailable.setTypeface(Font.getBradhitc(this), Typeface.BOLD);
		float scale = getResources().getDisplayMetrics().density;
		recyclerView = findViewById(R.id.availability_recycler_view);
		// 45 times 96 dp converted to pixels, with +0.5f rounding the truncating cast: at density
		// 2.0 this gives 8640.5, stored as 8640 px. The hour list below gets the same height.
		recyclerView.getLayoutParams().height = (int) ((45 * 96 * scale) + 0.5f);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		RecyclerView hourRecyclerView = findViewById(R.id.hour_recycler_view);
		hourRecyclerView.getLayoutParams().height = (int) ((45 * 96 * scale) + 0.5f);
		hourRecyclerView.setHasFixedSize(true);
		hourRecyclerView.setNestedScrollingEnabled(false);
		hourRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		HourViewAdapter hourViewAdapter = new HourViewAdapter(this);
		hourRecyclerView.setAdapter(hourViewAdapter);
		llResetSave = findViewById(R.id.llSaveReset);
		rlRepeat = findViewById(R.id.rlRepeat);

		tvRepeat = findViewById(R.id.tvRepeat);
		Button btnReset = findViewById(R.id.btnReset);
		Button btnSave = findViewById(R.id.btnSave);
		Font.bind(this, Font.REGULAR, tvTitle, tvAvailable, tvUnAvailable, tvBusy, btnSave, btnReset);
		Font.bind(this, Font.MEDIUM, tvRepeat);
		Utils.setOnClickListener(this, btnSave, btnReset, findViewById(R.id.rlBack), rlRepeat);
		// setData writes into the views found above, so it must run after them.
		setData();
		setupScrollingSystem();
	}

	@Override
	protected void render(Bundle savedInstanceState) {

	}

	private void setData() {
		day = (Day) getIntent().getSerializableExtra(Day.class.getName());
		// Snapshot taken before any edit; Reset and the failure path of makeAvailableForFullDay
		// restore slots from it.
		Prefs.with(this).save("current_day_slots", day);
		tvTitle.setText(DateUtils.getInstance().parseDateAs(day.getDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd"));
		editAvailabilityAdapter = new EditAvailabilityAdapter(this, day.getSlots());
		recyclerView.setAdapter(editAvailabilityAdapter);
		// A blocked day opens with the overlay and the mark-available prompt. The track is tinted
		// here by hand because onCheckedChanged is not attached yet.
		if (day.getIsDayBlocked()) {
			tvMarkAvailable.setVisibility(View.VISIBLE);
			imgPointingArrow.setVisibility(View.VISIBLE);
			tvConfirmUnAvailable.setVisibility(View.GONE);
			tvFullDayAvailability.setText(R.string.unavailable);
			rlOverlay.setVisibility(View.VISIBLE);
			switchAvailability.setChecked(false);
			switchAvailability.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.separator), PorterDuff.Mode.SRC_IN);
			rlRepeat.setVisibility(View.GONE);
		}
		// Attached after the setup setChecked(false) so that call does not run onCheckedChanged
		// and its possible network request.
		switchAvailability.setOnCheckedChangeListener(this);
	}

	public void setupScrollingSystem() {
		// Sync Top Scroll View with Left Scroll View
		scrollViewForCalander = (ScrollViewForCalander) findViewById(R.id.scrollViewForCalander);
		// Each listener scrolls the other view to the same position. The back-and-forth stops
		// because View.scrollTo reports no change when the position is already equal.
		scrollViewForCalander.setOnScrollChangedListener(scrollViewForCalanderListener);

		// Sync Left Scroll View with Top Scroll View
		hoursScrollView = (ScrollViewForHoursView) findViewById(R.id.hoursScrollView);
		hoursScrollView.setOnScrollChangedListener(hoursScrollViewListener);
	}

	private ScrollViewForCalander.OnScrollChangedListener scrollViewForCalanderListener = new ScrollViewForCalander.OnScrollChangedListener() {
		@Override
		public void onScrollChanged(ScrollViewForCalander who, int l, int t, int oldl, int oldt) {
			hoursScrollView.scrollTo(l, t);
		}
	};

	private ScrollViewForHoursView.OnScrollChangedListener hoursScrollViewListener = new ScrollViewForHoursView.OnScrollChangedListener() {
		@Override
		public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
			scrollViewForCalander.scrollTo(l, t);
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rlBack:
				performBackAction();
				break;

			case R.id.rlRepeat:
				// The dialog is built once and reused, so earlier picks persist; Reset nulls it so
				// the next open starts fresh.
				if (repeatDialog == null) {
					repeatDialog = new RepeatAvailabilityDialog.Builder(this).setCalendar(day.getDateTime())
							.listener(new RepeatAvailabilityDialog.Listener() {
								@Override
								public void performPositiveAction(int purpose, Bundle backpack) {
									everyWeekStatus = backpack.getInt("every_week_status");
									jsonArrayRepeat = getRepeatJsonArray(backpack.getStringArrayList("repeat_json"));
									int repeatDayLength = jsonArrayRepeat.length();
									// An empty pick restores the default label but does not hide
									// Reset/Save if they were already shown.
									tvRepeat.setText(repeatDayLength > 0 ? backpack.getString("repeat_availability_text") : getString(R.string.repeat_this_day_on));
									if (repeatDayLength > 0) {
										setResetSaveVisibility(true);
									}
								}
							}).build();
				}
				repeatDialog.show();
				// FirebaseEvents
				AppManager.getInstance().logFirebaseEvent("sched_repeat_on");
				break;

			case R.id.btnReset: {
				// The Day being edited is replaced by the snapshot too, so Save sends the slots the
				// adapter shows after the reset.
				day = Prefs.with(this).getObject("current_day_slots", Day.class);
				// If the switch is off, the setChecked(true) below runs onCheckedChanged. If the
				// restored day is blocked, that handler goes on to makeAvailableForFullDay and
				// sends a request.
				editAvailabilityAdapter.reset(day.getSlots());
				setResetSaveVisibility(false);
				if (!switchAvailability.isChecked()) {
					switchAvailability.setChecked(true);
				}
				jsonArrayRepeat = null;
				repeatDialog = null;
				tvRepeat.setText(getString(R.string.repeat_this_day_on));
				// FirebaseEvents
				AppManager.getInstance().logFirebaseEvent("sched_available_reset");
			}
			break;
			case R.id.btnSave:
				// FirebaseEvents
				AppManager.getInstance().logFirebaseEvent("sched_available_save");
				performSaveAction();
				break;
		}
	}

	/**
	 * Wraps each date string as {"local_date_time": date}; two dates give a two-element array. An
	 * empty list gives an empty array, which the callers treat as no repeat.
	 */
	private JSONArray getRepeatJsonArray(ArrayList<String> alRepeat) {
		JSONArray jsonArrayRepeatDates = new JSONArray();
		for (String date : alRepeat) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("local_date_time", date);
				jsonArrayRepeatDates.put(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonArrayRepeatDates;
	}

	/**
	 * Builds one change per non-busy slot and posts it with the repeat data. Selected statuses are
	 * flipped on the Slot itself: a slot whose code maps to AVAILABLE_SELECTED is stored as
	 * UNAVAILABLE's code, and UNAVAILABLE_SELECTED becomes AVAILABLE. Other statuses are sent
	 * unchanged.
	 */
	private void performSaveAction() {
		JSONArray jsonArrayChanges = new JSONArray();
		boolean markFullDayUnavailable = !switchAvailability.isChecked();
		int status;
		Constants.AvailableStatus availableStatus;
		for (Slot slot : day.getSlots()) {
			status = slot.getAvailableStatus();
			// Busy slots are neither sent nor modified.
			if (status == Constants.AvailableStatus.BUSY.status) {
				continue;
			}

			JSONObject jsonObject = new JSONObject();
			try {
				availableStatus = Constants.AvailableStatus.getStatusByCode(status);
				switch (availableStatus) {
					case AVAILABLE_SELECTED:
						slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE.status);
						break;
					case UNAVAILABLE_SELECTED:
						slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE.status);
						break;
				}

				jsonObject.put("slot_timming", slot.getSlotTimming());
				// With the switch off, every sent slot reports 1 whatever its own status, though
				// the flip above has still changed the Slot.
				jsonObject.put("available_status", markFullDayUnavailable ? 1 : slot.getAvailableStatus());
			} catch (Exception e) {
				e.printStackTrace();
			}
			jsonArrayChanges.put(jsonObject);
		}

		if (markFullDayUnavailable) {
			// A full-day-unavailable save never copies to other dates.
			jsonArrayRepeat = null;
		}

		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("local_date_time", day.getDateTime())
				.add("calendar_information_json", jsonArrayChanges)
				.add("copy_to_date_json", jsonArrayRepeat)
				.add("every_week_status", everyWeekStatus).build();

		RestClient.getApiInterface(this).setDayAvailability(commonParams.getMap())
				.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {

					@Override
					public void success(CommonResponse commonResponse) {
						// For this status code the response's edit and view flags are copied onto
						// the Day, and the screen closes only after the alert is dismissed.
						if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
							isAvailabilityChanged = true;
							try {
								UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
								day.setAvailableStatusChanged(true);
								day.setEdit(pojo.getFleet_calendar__edit_status() == 1);
								day.setView(pojo.getFleet_calendar__view_status() == 1);
								new AlertDialog.Builder(EditAvailability.this).message(commonResponse.getMessage()).listener(new AlertDialog.Listener() {
									@Override
									public void performPostAlertAction(int purpose, Bundle backpack) {
										performBackAction();
									}
								}).build().show();
							} catch (Exception e) {
								// If parsing fails, no alert appears and the screen stays open,
								// though isAvailabilityChanged is already true.
								e.printStackTrace();
							}
						} else {
							isAvailabilityChanged = true;
							// With repeat dates, the local Day's block state is left alone and
							// reloadAvailability is passed back instead.
							if (jsonArrayRepeat != null && jsonArrayRepeat.length() > 0) {
								reloadAvailability = true;
							} else {
								if (markFullDayUnavailable) {
									for (Slot slot : day.getSlots()) {
										if (slot.getAvailableStatus() != Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY)) {
											// Non-busy slots take the same code 1 that the request
											// sent for them.
											slot.setAvailableStatus(1);
										}
									}
									// isBusyOnThatDay is filled in by onCheckedChanged, which runs
									// when the switch is turned off. A day with busy slots is not
									// flagged blocked even when all its other slots are
									// unavailable.
									day.setIsDayBlocked(isBusyOnThatDay ? 0 : 1);
									// FirebaseEvents
									AppManager.getInstance().logFirebaseEvent("sched_unavailable");
								} else {
									day.setIsDayBlocked(0);
								}
							}
							performBackAction();
						}

					}

					@Override
					public void failure(APIError error) {
						// If the switch was off, this runs onCheckedChanged with isOn true, which
						// hides the overlay and shows the repeat row.
						switchAvailability.setChecked(true);
					}
				});
	}

	/**
	 * Without a successful request no result is set, so the caller gets the default canceled
	 * result.
	 */
	private void performBackAction() {
		if (isAvailabilityChanged) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable(Day.class.getName(), day);
			bundle.putBoolean("reload_availability", reloadAvailability);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
		}
		Transition.exit(this);

	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	public void setResetSaveVisibility(Boolean isChanged) {
		llResetSave.setVisibility(isChanged ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
		// Green track when on, separator color when off; setData tints the same way for a blocked
		// day.
		if (isOn) {
			switchAvailability.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
		} else {
			switchAvailability.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.separator), PorterDuff.Mode.SRC_IN);
		}

		// Computed on the first change only, by scanning until a BUSY slot is found, and then
		// cached; later slot edits do not refresh it.
		if (isBusyOnThatDay == null) {
			for (Slot slot : day.getSlots()) {
				isBusyOnThatDay = false;
				if (slot.getAvailableStatus() == Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY)) {
					isBusyOnThatDay = true;
					break;
				}
			}
		}
		tvFullDayAvailability.setText(isOn ? getString(R.string.available) : getString(R.string.unavailable));
		// Turning off a day with a busy slot asks for confirmation first and leaves the overlay
		// and buttons as they are.
		if (!isOn && isBusyOnThatDay) {
			showMessage();
		} else {
			rlOverlay.setVisibility(isOn ? View.GONE : View.VISIBLE);
			tvConfirmUnAvailable.setVisibility(View.VISIBLE);
			tvMarkAvailable.setVisibility(View.GONE);
			imgPointingArrow.setVisibility(View.GONE);
			// Turning off shows Reset/Save for the pending unavailable save; turning on hides
			// them.
			setResetSaveVisibility(!isOn);
			rlRepeat.setVisibility(isOn ? View.VISIBLE : View.GONE);
			// Turning on a blocked day is not saved later; it sends its request at once.
			if (day.getIsDayBlocked() && isOn) {
				makeAvailableForFullDay();
			}
		}
	}

	/**
	 * Tri-state: null means not yet computed by onCheckedChanged.
	 */
	private Boolean isBusyOnThatDay = null;

	/**
	 * OK saves at once with the switch off; Cancel turns the switch back on, which runs
	 * onCheckedChanged again with isOn true.
	 */
	private void showMessage() {
		new OptionsDialog.Builder(this)
				.message(R.string.busy_error_message)
				.positiveButton(R.string.ok_text)
				.negativeButton(R.string.cancel_text)
				.listener(new OptionsDialog.Listener() {
					@Override
					public void performPositiveAction(int purpose, Bundle backpack) {
						performSaveAction();
					}

					@Override
					public void performNegativeAction(int purpose, Bundle backpack) {
						switchAvailability.setChecked(true);
					}
				}).build().show();
	}

	/**
	 * Sets every slot to 0, including busy ones, refreshes the list, and posts the change with the
	 * current repeat data. Unlike Save, it stays on the screen.
	 */
	private void makeAvailableForFullDay() {
		JSONArray jsonArrayChanges = new JSONArray();
		for (Slot slot : day.getSlots()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("slot_timming", slot.getSlotTimming());
				slot.setAvailableStatus(0);
				jsonObject.put("available_status", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			jsonArrayChanges.put(jsonObject);
		}

		// Shows the new statuses before the request returns.
		editAvailabilityAdapter.reset(day.getSlots());
		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("local_date_time", day.getDateTime())
				.add("calendar_information_json", jsonArrayChanges)
				.add("copy_to_date_json", jsonArrayRepeat)
				.add("every_week_status", everyWeekStatus).build();

		RestClient.getApiInterface(this).setDayAvailability(commonParams.getMap())
				.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {

					@Override
					public void success(CommonResponse commonResponse) {
						if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
							isAvailabilityChanged = true;
							try {
								UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
								day.setAvailableStatusChanged(true);
								day.setEdit(pojo.getFleet_calendar__edit_status() == 1);
								day.setView(pojo.getFleet_calendar__view_status() == 1);
								new AlertDialog.Builder(EditAvailability.this).message(commonResponse.getMessage()).listener(new AlertDialog.Listener() {
									@Override
									public void performPostAlertAction(int purpose, Bundle backpack) {
										performBackAction();
									}
								}).build().show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							isAvailabilityChanged = true;
							day.setIsDayBlocked(0);
							// The snapshot is replaced, so a later Reset returns to this available
							// state rather than the blocked one.
							Prefs.with(EditAvailability.this).save("current_day_slots", day);
							editAvailabilityAdapter.updateDay();
						}
					}

					@Override
					public void failure(APIError error) {
						// This local day shadows the field: only the adapter gets the snapshot
						// slots, and the field keeps the 0 statuses set above.
						Day day = Prefs.with(EditAvailability.this).getObject("current_day_slots", Day.class);
						editAvailabilityAdapter.reset(day.getSlots());
						// This runs onCheckedChanged with isOn false. The visibility calls after
						// it then override what that handler showed: the mark-available prompt
						// returns and Reset/Save are hidden.
						switchAvailability.setChecked(false);
						tvMarkAvailable.setVisibility(View.VISIBLE);
						imgPointingArrow.setVisibility(View.VISIBLE);
						tvConfirmUnAvailable.setVisibility(View.GONE);
						setResetSaveVisibility(false);
					}
				});
	}
}
