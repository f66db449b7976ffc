/*
 * Activity that shows a scrollable availability grid with one column per day (NO_OF_DAYS, taken
 * from FleetInfo) and 96 slot rows, plus a date header strip and an hour column. onCreate resolves
 * the FleetInfo and calls init, which sizes the views, links four scroll views in two mirrored
 * pairs and calls getWeekAvailability. A successful response is stored in availabilityData, then
 * CreateAvailabilityArrayList flattens it off the main thread into avaibilityArraylist and posts
 * the adapter updates back to the UI thread. When the response allows editing, a floating button
 * opens an overlay with a bouncing arrow driven by a Timer. onActivityResult merges an edited day
 * back into availabilityData, or reloads it, and then rebuilds the grid.
 */
package com.driver.jugnoopros.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.adapter.AvailabilityAdapter;
import com.driver.jugnoopros.adapter.DateViewAdapter;
import com.driver.jugnoopros.adapter.HourViewAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Codes;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.customview.HorizontalScrollViewForCalander;
import com.driver.jugnoopros.customview.HorizontalScrollViewForDateView;
import com.driver.jugnoopros.customview.ScrollViewForCalander;
import com.driver.jugnoopros.customview.ScrollViewForHoursView;
import com.driver.jugnoopros.dialog.AlertDialog;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.model.availability.AvailabilityCustomData;
import com.driver.jugnoopros.model.availability.AvailabilityData;
import com.driver.jugnoopros.model.availability.DateData;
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
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Availability extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlBack, rlRefresh;
	private ProgressBar progressBar, pbRefresh;
	private RecyclerView recyclerView, dateRecyclerView;
	private AvailabilityAdapter availabilityAdapter;
	private AvailabilityData availabilityData;
	private TextView tvPleaseWait, tvMessage;
	LinearLayout llLoading;
	private View vReload;
	public HorizontalScrollViewForCalander horizontalScrollViewForCalander;
	public ScrollViewForCalander scrollViewForCalander;
	private HorizontalScrollViewForDateView datesScrollView;
	private ScrollViewForHoursView hoursScrollView;
	/**
	 * Number of day columns; it sets the grid span, the date strip width and the loop bounds when
	 * the cell list is built, so it must be set before init runs.
	 */
	private int NO_OF_DAYS;
	private FleetInfo fleetInfo;

	private FloatingActionButton fabEditAvailability;
	private Timer arrowTimer;
	private ImageView imgArrow;
	private LinearLayout llEditAvailabilityOverlay;

	/**
	 * Vertical scrolling of the calendar body is copied to the hour column, and
	 * hoursScrollListener copies it back, so the two stay aligned whichever one the user drags.
	 */
	private ScrollViewForCalander.OnScrollChangedListener calanderScrollListener =
			new ScrollViewForCalander.OnScrollChangedListener() {
				@Override
				public void onScrollChanged(
						ScrollViewForCalander who, int l, int t, int oldl, int oldt) {
					hoursScrollView.scrollTo(l, t);
				}
			};

	private ScrollViewForHoursView.OnScrollChangedListener hoursScrollListener =
			new ScrollViewForHoursView.OnScrollChangedListener() {
				@Override
				public void onScrollChanged(
						ScrollView who, int l, int t, int oldl, int oldt) {
					scrollViewForCalander.scrollTo(l, t);
				}
			};

	/**
	 * Horizontal scrolling of the calendar body is copied to the date header, and
	 * dateScrollListener does the reverse, so each day column stays under its date.
	 */
	private HorizontalScrollViewForCalander.OnScrollChangedListener horizontalCalanderScrollListener =
			new HorizontalScrollViewForCalander.OnScrollChangedListener() {
				@Override
				public void onScrollChanged(
						HorizontalScrollViewForCalander who, int l, int t, int oldl, int oldt) {
					datesScrollView.scrollTo(l, t);
				}
			};

	private HorizontalScrollViewForDateView.OnScrollChangedListener dateScrollListener =
			new HorizontalScrollViewForDateView.OnScrollChangedListener() {
				@Override
				public void onScrollChanged(
						HorizontalScrollViewForDateView who, int l, int t, int oldl, int oldt) {
					horizontalScrollViewForCalander.scrollTo(l, t);
				}
			};
	/**
	 * Final fields set from resource ids so they can serve as case labels in onClick.
	 */
	private final int iBack = R.id.rlBack;
	private final int iRefresh = R.id.rlRefresh;
	/**
	 * Grid cells in row-major order: index = slot * NO_OF_DAYS + day, which matches the
	 * GridLayoutManager span. The list is filled on the AsyncTask thread and handed to the adapter
	 * on the UI thread.
	 */
	private ArrayList<AvailabilityCustomData> avaibilityArraylist = new ArrayList<>();
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted from the
	 * Timer thread run on the UI thread.
	 */
	private Handler mTimerHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Saved state takes priority over the launch extras. If the chosen Bundle is null, the
			// call throws and the catch falls back to the FleetInfo kept by AppManager.
			fleetInfo = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState)
					.getParcelable(FleetInfo.class.getName());
		}catch (Exception e){
			fleetInfo = AppManager.getInstance().getFleetInfo();
		}
		NO_OF_DAYS = fleetInfo.getAvailability_days_limit();
		init();
	}

	protected void init() {
		super.init(R.layout.activity_availability);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvAvailable = (TextView) findViewById(R.id.tvAvailable);
		TextView tvUnAvailable = (TextView) findViewById(R.id.tvUnAvailable);
		TextView tvBusy = (TextView) findViewById(R.id.tvBusy);
		tvPleaseWait = (TextView) findViewById(R.id.tvPleaseWait);
		TextView tvDisplayMonth = (TextView) findViewById(R.id.tvDisplayMonth);

		final float scale = getResources().getDisplayMetrics().density;
		recyclerView = (RecyclerView) findViewById(R.id.availability_recycler_view);
		// The grid is 96 rows of 45dp, converted to pixels with +0.5 rounding. At density 2.0 that
		// is 45 * 96 * 2 = 8640 px. The hour column at 165 uses the same 45 * 96 dp, so both
		// scroll over equal heights.
		recyclerView.getLayoutParams().height = (int) (45 * 96 * scale + 0.5f);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), NO_OF_DAYS);
		recyclerView.setLayoutManager(mLayoutManager);
		availabilityAdapter = new AvailabilityAdapter(this, avaibilityArraylist);
		recyclerView.setAdapter(availabilityAdapter);

		dateRecyclerView = (RecyclerView) findViewById(R.id.date_recycler_view);
		// One 45dp cell per day, so 7 days gives a 315dp strip that matches the grid width.
		dateRecyclerView.getLayoutParams().width = Utils.convertDpToPixels(this, NO_OF_DAYS * 45);
		dateRecyclerView.setHasFixedSize(true);
		dateRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager dateLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
		dateRecyclerView.setLayoutManager(dateLayoutManager);

		RecyclerView hourRecyclerView = (RecyclerView) findViewById(R.id.hour_recycler_view);
		hourRecyclerView.getLayoutParams().height = Utils.convertDpToPixels(this, 45 * 96);
		hourRecyclerView.setHasFixedSize(true);
		hourRecyclerView.setNestedScrollingEnabled(false);
		RecyclerView.LayoutManager hLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		hourRecyclerView.setLayoutManager(hLayoutManager);
        HourViewAdapter hourViewAdapter = new HourViewAdapter(Availability.this);
		hourRecyclerView.setAdapter(hourViewAdapter);

		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		vReload = findViewById(R.id.vRefresh);
		vReload.setOnClickListener(this);
		tvMessage = (TextView) findViewById(R.id.tvMessage);

		Calendar cal = Calendar.getInstance();

		Date now = new Date();
		cal.setTime(now);
		// In DateFormat, '' is a literal apostrophe. If today and the last column's day share a
		// month and year, the full month name is shown. Otherwise a range in the form MMM'yy -
		// MMM'yy is shown.
		String monthString = (String) DateFormat.format("MMM''yy", now);

		// Moves the calendar to the date of the last column. If today is the 28th of a 31-day
		// month and 7 days are shown, this lands on the 3rd of the next month, the two MMM'yy
		// strings differ, and a range is shown instead of one month name.
		cal.add(Calendar.DAY_OF_YEAR, NO_OF_DAYS - 1);
		now = cal.getTime();
		String currentMonthName = (String) DateFormat.format("MMM''yy", now);
		tvDisplayMonth.setText(monthString.equalsIgnoreCase(currentMonthName) ? (String) DateFormat
                .format("MMMM yyyy", new Date()) : monthString + " - " + currentMonthName);

		setupScrollingSystem();

		Font.bind(this, Font.REGULAR, tvTitle, tvAvailable, tvUnAvailable,
				tvBusy, tvDisplayMonth, tvMessage, tvPleaseWait);

		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlRefresh = (RelativeLayout) findViewById(R.id.rlRefresh);
		pbRefresh = (ProgressBar)findViewById(R.id.pbRefresh);
		Utils.setOnClickListener(this, rlBack, rlRefresh);
		// The first fetch starts only after every view used by the callbacks has been looked up.
		getWeekAvailability();

	}

	public void setupScrollingSystem(){
		scrollViewForCalander = (ScrollViewForCalander)findViewById(R.id.scrollViewForCalander);
		scrollViewForCalander.setOnScrollChangedListener(calanderScrollListener);

		horizontalScrollViewForCalander = (HorizontalScrollViewForCalander)findViewById(R.id.horizontalScrollViewForCalander);
		horizontalScrollViewForCalander.setOnScrollChangedListener(horizontalCalanderScrollListener);

		datesScrollView = (HorizontalScrollViewForDateView) findViewById(R.id.datesScrollView);
		datesScrollView.setOnScrollChangedListener(dateScrollListener);

		hoursScrollView = (ScrollViewForHoursView)findViewById(R.id.hoursScrollView);
		hoursScrollView.setOnScrollChangedListener(hoursScrollListener);
	}

	/**
	 * Puts the screen into the loading state. Both the success path and failure restore the
	 * refresh button that onClick hides.
	 */
	private void getWeekAvailability() {
		vReload.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		tvMessage.setText(getString(R.string.please_wait_text));

		final CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
                .add("local_date_time", DateUtils.getInstance().getTodaysDate())
                .add("blank_array_check", 1)
				.build();
		RestClient.getApiInterface(this).getWeekAvailability(commonParams.getMap())
				.enqueue(new ResponseResolver<CommonResponse>(Availability.this, false, true) {
					@Override
					public void success(CommonResponse commonResponse) {
						// An availability-status-changed response ends the screen: once the alert
						// is dismissed it returns RESULT_OK with is_view_scheduled false, and
						// availabilityData is left unchanged.
						if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes
								.StatusCode.AVAIBALITY_STATUS_CHANGED) {

							try {
								new AlertDialog.Builder(Availability.this)
										.message(commonResponse.getMessage())
										.listener(new AlertDialog.Listener() {
											@Override
											public void performPostAlertAction(int purpose, Bundle backpack) {
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putBoolean("is_view_scheduled", false);
												intent.putExtras(bundle);
												setResult(RESULT_OK, intent);
												performBackAction();
											}
										}).build().show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Any other status is parsed and the grid is rebuilt on a background
							// thread by CreateAvailabilityArrayList.
							availabilityData = commonResponse
									.toResponseModel(AvailabilityData.class);
							new CreateAvailabilityArrayList().execute();
						}
					}

					@Override
					public void failure(APIError error) {
						vReload.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						tvMessage.setText(getString(R.string.retry_text));
						rlRefresh.setVisibility(View.VISIBLE);
						pbRefresh.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * The overlay views are looked up and wired only the first time editing is allowed. Later
	 * calls only toggle the button, while tvEditAvailability follows the edit flag on every call.
	 */
	private void setEditData() {
		if (availabilityData.isEdit()) {
			if (fabEditAvailability != null) {
				fabEditAvailability.setVisibility(View.VISIBLE);
			} else {
				llEditAvailabilityOverlay = (LinearLayout) findViewById(R.id.llEditAvailabilityOverlay);
				fabEditAvailability = (FloatingActionButton) findViewById(R.id.fabEditAvailability);
				fabEditAvailability.setOnClickListener(this);
				fabEditAvailability.setVisibility(View.VISIBLE);
				imgArrow = (ImageView) findViewById(R.id.imgArrow);
				TextView tvSelectDate = (TextView) findViewById(R.id.tvSelectDate);
				tvSelectDate.setTypeface(Font.getBradhitc(this), Typeface.BOLD);
				RelativeLayout rlOverlayBelow = (RelativeLayout) findViewById(R.id.rlOverlayBelow);
				rlOverlayBelow.setOnClickListener(this);
			}
		} else {
			if (fabEditAvailability != null) {
				fabEditAvailability.setVisibility(View.GONE);
			}
		}
		findViewById(R.id.tvEditAvailability).setVisibility(availabilityData.isEdit() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs on the AsyncTask thread. It builds the date header list and refills
	 * avaibilityArraylist, and the finally block hands both to the UI even if an exception stops
	 * the loop.
	 */
	private void createAvailabityArraylist(final AvailabilityData availabilityData) {
		final ArrayList<DateData> arrayListDates = new ArrayList<DateData>();
		try {
			List<Day> daysList = availabilityData.getDays();
			int daysLength = daysList.size();

			boolean isDayBlocked = false;
			Date now;
			Calendar cal = Calendar.getInstance();
			now = new Date();
			cal.setTime(now);

			// When days are present, this loop reads entries 0 to NO_OF_DAYS - 1, so the response
			// needs at least that many days; fewer throw and land in the catch. With no days,
			// isDayBlocked stays false for every header.
			for (int i = 0; i < NO_OF_DAYS; i++) {
				if (daysLength > 0) {
					isDayBlocked = daysList.get(i).getIsDayBlocked();
				}
				// Day of month above the weekday abbreviation, split by a newline.
				String dayStr = (String) DateFormat.format("dd\nEEE", cal.getTime());
				arrayListDates.add(new DateData(dayStr, isDayBlocked));
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}

			// Layout type marks a slot's place in a run of status-2 slots: 0 first, 1 middle, 2 last, 3 alone
			int layoutType = 3;
			List<Slot> slots;
			if (daysLength > 0) {
				avaibilityArraylist.clear();
				// Rows are slots and columns are days, so cells are added in the same order the
				// grid lays them out. Each day needs 96 slots.
				for (int i = 0; i < 96; i++) {
					for (int j = 0; j < NO_OF_DAYS; j++) {
						slots = daysList.get(j).getSlots();
						// Only status-2 cells get a freshly computed type. Example: if slots 4, 5
						// and 6 of a day are status 2 and slots 3 and 7 are not, slot 4 gets 0,
						// slot 5 gets 1 and slot 6 gets 2. Slots 0 and 95 check only their single
						// neighbour.
						if (slots.get(i).getAvailableStatus() == 2) {
							layoutType = 3;
							if (i == 0) {
								if (slots.get(i + 1).getAvailableStatus() == 2) {
									layoutType = 0;
								}
							} else if (i == 95) {
								if (slots.get(i - 1).getAvailableStatus() == 2) {
									layoutType = 2;
								}
							} else {
								if (slots.get(i + 1).getAvailableStatus() == 2 &&
										slots.get(i - 1).getAvailableStatus() == 2) {
									layoutType = 1;
								} else if (slots.get(i + 1).getAvailableStatus() == 2) {
									layoutType = 0;
								} else if (slots.get(i - 1).getAvailableStatus() == 2) {
									layoutType = 2;
								}
							}
						}
						avaibilityArraylist.add(new AvailabilityCustomData(slots.get(i).getAvailableStatus(), layoutType));
					}
				}
			} else {
				avaibilityArraylist.clear();
				// With no days returned, every cell is shown as status 0 with layout type 3.
				for (int i = 0; i < 96 * NO_OF_DAYS; i++) {
					avaibilityArraylist.add(new AvailabilityCustomData(0, 3));
				}
			}
		} catch (Exception e) {
			Utils.snackBar(this, getString(R.string.some_error_occurred), 0);
			e.printStackTrace();
		} finally {
			// Runs whether or not the build succeeded, so the loading overlay is always hidden and
			// the refresh button comes back.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DateViewAdapter dateViewAdapter = new DateViewAdapter(Availability.this, arrayListDates);
					dateRecyclerView.setAdapter(dateViewAdapter);

					// This Handler is created inside the UI Runnable, so it is bound to the main
					// looper. Its 1 ms post makes the grid update run as a separate message after
					// this Runnable finishes.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							availabilityAdapter.updateList(avaibilityArraylist);
							tvPleaseWait.setVisibility(View.GONE);
						}
					}, 1);

					llLoading.setVisibility(View.GONE);
					rlRefresh.setVisibility(View.VISIBLE);
					pbRefresh.setVisibility(View.GONE);
					// Called on every rebuild, so the edit button follows the latest edit flag.
					setEditData();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case iBack:
				performBackAction();
				break;

			case iRefresh:
				// Swaps the refresh button for its spinner; getWeekAvailability's success or
				// failure path swaps them back.
				AppManager.getInstance().logFirebaseEvent("sched_refresh");
				rlRefresh.setVisibility(View.GONE);
				pbRefresh.setVisibility(View.VISIBLE);
				getWeekAvailability();
				break;

			// vRefresh is visible only after a failed fetch.
			case R.id.vRefresh:
				getWeekAvailability();
				break;

			case R.id.fabEditAvailability:
				rotate();
				break;
		}
	}

	/**
	 * The button's rotation works as the open/closed state of the edit overlay: a rotation above 0
	 * means it is open.
	 */
	private void rotate() {
		if (fabEditAvailability.getRotation() > 0) {
			rotateFabBackward();
		} else {
			rotateFabForward();
		}
	}

	/**
	 * Back first closes an open edit overlay and leaves the screen only when the overlay is
	 * already closed.
	 */
	private void performBackAction() {
		if (fabEditAvailability != null && fabEditAvailability.getRotation() > 0) {
			rotateFabBackward();
		} else {
			Transition.exit(this);
		}
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the same key that onCreate reads from savedInstanceState.
		outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Stops the arrow task so it no longer posts animations after the activity is destroyed.
		if (arrowTimer != null) {
			arrowTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Uses llEditAvailabilityOverlay and imgArrow, which setEditData assigns the first time
	 * editing is allowed. It turns the button 45 degrees, tints it red, shows the overlay and
	 * disables back and the grid until the overlay is closed.
	 */
	public void rotateFabForward() {
		ViewCompat.animate(fabEditAvailability)
				.rotation(45.0F)
				.withLayer()
				.setDuration(250)
				.setInterpolator(new OvershootInterpolator(5.0f))
				.start();

		startTimer();
		fabEditAvailability.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.fab_close_red_color));
		llEditAvailabilityOverlay.setVisibility(View.VISIBLE);
		rlBack.setEnabled(false);
		recyclerView.setEnabled(false);
		AppManager.getInstance().logFirebaseEvent("sched_plus");
	}

	/**
	 * Reverses everything rotateFabForward sets: rotation goes back to 0, the edit tint returns,
	 * the overlay is hidden, and back and the grid are enabled again.
	 */
	public void rotateFabBackward() {
		ViewCompat.animate(fabEditAvailability)
				.rotation(0.0F)
				.withLayer()
				.setDuration(250)
				.setInterpolator(new OvershootInterpolator(5.0f))
				.start();
		stopTimer();
		fabEditAvailability.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.fab_edit_availablity_color));
		llEditAvailabilityOverlay.setVisibility(View.GONE);
		rlBack.setEnabled(true);
		recyclerView.setEnabled(true);
		AppManager.getInstance().logFirebaseEvent("sched_cross");
	}

	public void moveForward() {
		// One leg of the arrow bounce, to x = 33 px. Its 350 ms duration equals the timer period,
		// so each tick starts the next leg.
		ViewCompat.animate(imgArrow)
				.x(33.0F)
				.withLayer()
				.setDuration(350)
				.setInterpolator(new OvershootInterpolator(5.0f))
				.start();
	}

	public void moveBackward() {
		ViewCompat.animate(imgArrow)
				.x(24.0F)
				.withLayer()
				.setDuration(350)
				.setInterpolator(new OvershootInterpolator(5.0f))
				.start();
	}

	/**
	 * A cancelled Timer cannot be scheduled again, which is why startTimer makes a new one each
	 * time the overlay opens.
	 */
	private void stopTimer() {
		imgArrow.setVisibility(View.GONE);
		if (arrowTimer != null) {
			arrowTimer.cancel();
			arrowTimer.purge();
		}
	}

	private void startTimer() {
		arrowTimer = new Timer();
		imgArrow.setVisibility(View.VISIBLE);
		TimerTask arrowTask = new TimerTask() {
			public void run() {
				mTimerHandler.post(new Runnable() {
					public void run() {
						// The arrow heads back to 24 once it is at or past 33, which also covers
						// overshoot from the interpolator. Otherwise it heads toward 33.
						if (imgArrow.getX() >= 33.0F) {
							moveBackward();
						} else {
							moveForward();
						}
					}
				});
			}
		};
		// The first tick runs at once, then every 350 ms on the Timer's own thread, which only
		// posts to mTimerHandler.
		arrowTimer.scheduleAtFixedRate(arrowTask, 0, 350);
	}

	public AvailabilityData getAvailabilityData() {
		return availabilityData;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("requestCode", "==" + requestCode);
		// Any returning result closes an open edit overlay first, whatever the result code.
		if (fabEditAvailability != null && fabEditAvailability.getRotation() > 0) {
			rotateFabBackward();
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 528:
					rlRefresh.setVisibility(View.GONE);
					pbRefresh.setVisibility(View.VISIBLE);
					// When the called screen asks for a reload, the whole week is fetched again.
					// Otherwise the returned Day is merged into the cached days by matching
					// dateTime, ignoring case.
					boolean isReloadRequire = data.getBooleanExtra("reload_availability", false);
					if (isReloadRequire) {
						getWeekAvailability();
					} else {
						Day updatedDay = (Day) data
								.getSerializableExtra(Day.class.getName());
						List<Day> days = availabilityData.getDays();
						for (Day day : days) {
							if (day.getDateTime().equalsIgnoreCase(updatedDay.getDateTime())) {
								// A day whose available status changed but is no longer viewable
								// ends the screen the same way as the status-changed alert. If it
								// is still viewable, only the edit flag is updated and the cached
								// slots stay as they were. Otherwise its slots and blocked flag
								// are copied over.
								if (updatedDay.isAvailableStatusChanged()) {
									if (!updatedDay.isView()) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putBoolean("is_view_scheduled", false);
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);
										performBackAction();
										return;
									}
									availabilityData.setEditStatus((updatedDay.isEdit() ? 1 : 0));
								} else {
									day.setSlots(updatedDay.getSlots());
									day.setIsDayBlocked((updatedDay.getIsDayBlocked() ? 1 : 0));
								}
								break;
							}
						}
						// The grid is rebuilt even when no cached day matched the returned one.
						new CreateAvailabilityArrayList().execute();
					}
					break;
			}
		}
	}

	/**
	 * Returns nothing and has no onPostExecute; the UI work is done through runOnUiThread in
	 * createAvailabityArraylist's finally block.
	 */
	public class CreateAvailabilityArrayList extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			createAvailabityArraylist(availabilityData);
			return null;
		}
	}
}
