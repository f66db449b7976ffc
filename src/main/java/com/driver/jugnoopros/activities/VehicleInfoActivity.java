/*
 * Lets a driver view and edit the vehicle on a FleetInfo record: its transport type, model,
 * license plate and color. render loads the FleetInfo from the launching intent or from saved
 * state and fills the form. Icon taps go through manageIconUI, which highlights one type and hides
 * the fields that don't apply to foot or bicycle. Saving sends editProfile only when the form
 * differs from the record, and writes the new values back into fleetInfo on success. Back taps,
 * system back, an unchanged save and a successful save all end in performBackAction, which returns
 * fleetInfo with RESULT_OK.
 */
package com.driver.jugnoopros.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.model.FleetInfo;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

import retrofit2.Call;

public class VehicleInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Code of the currently highlighted transport type, set only by manageIconUI; saveVehicleInfo
     * compares it with the record and sends it as transport_type.
     */
    private int selectedVehicleType;
    /**
     * View ids held in final int fields so onClick can use them as switch case labels.
     */
    private final int iBack = R.id.rlBack;
    private final int iSave = R.id.rlSave;
    private final int iFoot = R.id.imgFoot;
    private final int iCycle = R.id.imgCycle;
    private final int iScooter = R.id.imgScooter;
    private final int iBike = R.id.imgBike;
    private final int iCar = R.id.imgCar;
    private final int iTruck = R.id.imgTruck;
    private ImageView imgFoot;
    private ImageView imgCycle;
    private ImageView imgScooter;
    private ImageView imgBike;
    private ImageView imgCar;
    private ImageView imgTruck;
    private EditText etModel;
    private EditText etLicensePlate;
    private EditText etColor;
    /**
     * The record being edited; it is changed in place only after a successful save and is handed
     * back to the caller in the result.
     */
    private FleetInfo fleetInfo;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_vehicle_info);
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        RelativeLayout rlSave = (RelativeLayout) findViewById(R.id.rlSave);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvChooseVehicleType = (TextView) findViewById(R.id.tvChooseVehicleType);
        imgFoot = (ImageView) findViewById(R.id.imgFoot);
        imgCycle = (ImageView) findViewById(R.id.imgCycle);
        imgScooter = (ImageView) findViewById(R.id.imgScooter);
        imgBike = (ImageView) findViewById(R.id.imgBike);
        imgCar = (ImageView) findViewById(R.id.imgCar);
        imgTruck = (ImageView) findViewById(R.id.imgTruck);
        etModel = (EditText) findViewById(R.id.etModel);
        etLicensePlate = (EditText) findViewById(R.id.etLicensePlate);
        etColor = (EditText) findViewById(R.id.etColor);
        Font.bind(this, Font.REGULAR, tvTitle, tvChooseVehicleType, etModel, etLicensePlate, etColor);
        // One listener serves the back, save and six icon views; onClick tells them apart by view
        // id.
        Utils.setOnClickListener(this, rlBack, rlSave, imgFoot, imgCycle, imgScooter, imgBike, imgCar, imgTruck);
    }


    @Override
    @TargetApi(19)
    protected void render(Bundle savedInstanceState) {
        // On first creation the record comes from the intent extras; after recreation it comes
        // from the bundle written by onSaveInstanceState under the same key.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
        // With no FleetInfo the form keeps its layout defaults and no icon is highlighted.
        if (fleetInfo != null) {
            // The record stores the type as a string, so it is parsed with 0 as the fallback
            // argument.
            final int transportType = Utils.toInt(fleetInfo.getTransport_type(), 0);
            Constants.TransportType transportTypeEnum = Constants.TransportType.getTransportTypeByCode(transportType);
            // This runs before the texts are set, so for foot or bicycle the fields it blanks are
            // refilled below from the record while staying hidden; this lets saveVehicleInfo see
            // unchanged values as equal.
            manageIconUI(transportTypeEnum);
            // The same assign call is used in saveVehicleInfo, so an untouched field compares
            // equal there.
            String model = Utils.assign(fleetInfo.getTransport_desc());
            etModel.setText(model);
            String color = Utils.assign(fleetInfo.getColor());
            etColor.setText(color);
            String licensePlateNumber = Utils.assign(fleetInfo.getLicense());
            etLicensePlate.setText(licensePlateNumber);
        }
    }

    /**
     * @param transportTypeEnum
     *         for managing vehicle info fields visibility within {@link VehicleInfoActivity} layout via selectedVehicleType
     *
     */
    private void manageIconUI(Constants.TransportType transportTypeEnum) {
        // Resetting first leaves exactly one icon highlighted and all three fields visible before
        // the case below hides some of them.
        resetVehicleIconUI();
        selectedVehicleType = transportTypeEnum.code;
        switch (transportTypeEnum) {
            // SELECT falls through to FOOT, so an unset type is shown as on foot, with model,
            // color and plate cleared and hidden.
            case SELECT:
            case FOOT:
                imgFoot.setBackgroundResource(R.drawable.walk_large_selected);
                etColor.setText("");
                etLicensePlate.setText("");
                etModel.setText("");
                etColor.setVisibility(View.GONE);
                etModel.setVisibility(View.GONE);
                etLicensePlate.setVisibility(View.GONE);
                break;
            // A bicycle keeps only the color field; model and plate are cleared and hidden.
            case BICYCLE:
                etLicensePlate.setText("");
                etModel.setText("");
                etModel.setVisibility(View.GONE);
                etLicensePlate.setVisibility(View.GONE);
                imgCycle.setBackgroundResource(R.drawable.cycle_large_selected);
                break;
            // Motorized types keep all three fields visible as reset left them, along with any
            // typed text; text cleared by an earlier foot or bicycle tap does not come back.
            case SCOOTER:
                imgScooter.setBackgroundResource(R.drawable.scooter_large_selected);
                break;
            case BIKE:
                imgBike.setBackgroundResource(R.drawable.bike_large_selected);
                break;
            case CAR:
                imgCar.setBackgroundResource(R.drawable.car_large_selected);
                break;
            case TRUCK:
                imgTruck.setBackgroundResource(R.drawable.truck_large_selected);
                break;
        }
    }

    /**
     * Puts all six icons back to their unselected drawables and makes every field visible;
     * manageIconUI then applies the current selection.
     */
    private void resetVehicleIconUI() {
        imgCar.setBackgroundResource(R.drawable.car_large);
        imgBike.setBackgroundResource(R.drawable.bike_large);
        imgScooter.setBackgroundResource(R.drawable.scooter_large);
        imgCycle.setBackgroundResource(R.drawable.cycle_large);
        imgFoot.setBackgroundResource(R.drawable.walk_large);
        imgTruck.setBackgroundResource(R.drawable.truck_large);

        etColor.setVisibility(View.VISIBLE);
        etModel.setVisibility(View.VISIBLE);
        etLicensePlate.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Any view id not listed here is ignored.
        switch (v.getId()) {
            case iBack:
                performBackAction();
                break;

            case iSave:
                saveVehicleInfo();
                break;

            case iFoot:
                manageIconUI(Constants.TransportType.FOOT);
                break;

            case iCycle:
                manageIconUI(Constants.TransportType.BICYCLE);
                break;

            case iScooter:
                manageIconUI(Constants.TransportType.SCOOTER);
                break;

            case iBike:
                manageIconUI(Constants.TransportType.BIKE);
                break;

            case iCar:
                manageIconUI(Constants.TransportType.CAR);
                break;

            case iTruck:
                manageIconUI(Constants.TransportType.TRUCK);
                break;
        }
    }

    /**
     * for saving vehicle info by user final while exit as per entered vehicle info fields
     *
     */
    private void saveVehicleInfo() {
        // Each form value is compared with the stored one, e.g. a stored type "3" against a
        // selected code 3 counts as unchanged.
        boolean isVehicleTypeChanged = selectedVehicleType != Utils.toInt(fleetInfo.getTransport_type(), 0);
        boolean isModelChanged = !Utils.get(etModel).equals(Utils.assign(fleetInfo.getTransport_desc()));
        boolean isColorChanged = !Utils.get(etColor).equals(Utils.assign(fleetInfo.getColor()));
        boolean isLicensePlateChanged = !Utils.get(etLicensePlate).equals(Utils.assign(fleetInfo.getLicense()));
        boolean isVehicleInfoChanged = isVehicleTypeChanged || isModelChanged || isColorChanged || isLicensePlateChanged;
        // When nothing differs, no request is sent and the unchanged record is returned.
        if (!isVehicleInfoChanged) {
            //if vehicle info is same as it was on open then update backpack and finish
            performBackAction();
        } else {
            // clear the fields that don't apply to the selected vehicle type
            switch (Constants.TransportType.getTransportTypeByCode(selectedVehicleType)) {
                // Hidden fields can still hold text that render refilled from the record, so they
                // are cleared again here to keep it out of the request.
                case SELECT:
                case FOOT:
                    etLicensePlate.setText("");
                    etModel.setText("");
                    etColor.setText("");
                    break;
                case BICYCLE:
                    etLicensePlate.setText("");
                    etModel.setText("");
                    break;
            }
            // Read after the clearing step and captured as finals so the callback below can store
            // exactly what was sent.
            final String licenceNumber = Utils.get(etLicensePlate);
            final String color = Utils.get(etColor);
            final String model = Utils.get(etModel);
            // Request parameters: the session and device fields plus the four vehicle values.
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("timezone", Dependencies.getTimeZoneInMinutes())
                    .add("device_type", Dependencies.ANDROID)
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("transport_type", selectedVehicleType)
                    .add("transport_desc", model)
                    .add("license", licenceNumber)
                    .add("color", color)
                    .build();
            // The call runs asynchronously; the outcome arrives through the ResponseResolver
            // success or failure callback.
            Call<CommonResponse> call = RestClient.getApiInterface(this).editProfile(commonParams.getMap());
            call.enqueue(new ResponseResolver<CommonResponse>(this) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // The record is updated only once the server accepts the change, so after a
                    // failure it still holds the old values and a retry compares against them.
                    fleetInfo.setTransport_type(String.valueOf(selectedVehicleType));
                    fleetInfo.setTransport_desc(model);
                    fleetInfo.setColor(color);
                    fleetInfo.setLicense(licenceNumber);
                    performBackAction();
                }

                @Override
                public void failure(APIError error) {
                    // The error message is appended to the failure text; Retry runs
                    // saveVehicleInfo again, which re-reads the current fields, and Cancel only
                    // closes the dialog, leaving the user on this screen.
                    new OptionsDialog.Builder(VehicleInfoActivity.this)
                            .message(getString(R.string.failed_to_save_profile_text) + error.getMessage())
                            .positiveButton(R.string.retry_text)
                            .negativeButton(R.string.cancel_text)
                            .listener(new OptionsDialog.Listener() {
                                @Override
                                public void performPositiveAction(int purpose, Bundle backpack) {
                                    saveVehicleInfo();
                                }

                                @Override
                                public void performNegativeAction(int purpose, Bundle backpack) {
                                }
                            })
                            .build().show();
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // System back also returns RESULT_OK; since fleetInfo changes only on a successful save,
        // unsaved edits are not in the returned record.
        performBackAction();
    }

    private void performBackAction() {
        // Hides the soft keyboard before the screen leaves.
        Utils.hideSoftKeyboard(this, etColor);
        Bundle bundle = new Bundle();
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        // The result is always RESULT_OK and carries the current record under its class-name key.
        VehicleInfoActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
        Transition.exit(VehicleInfoActivity.this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key that render reads, so the record survives activity recreation.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

}
