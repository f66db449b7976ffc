/*
 * Drives an image-type custom field on the task details screen: it inflates the field's layout,
 * turns the field's fleet_data into a horizontal strip of image items, and keeps fleet_data in
 * step as images are added or removed. Adding starts with a tap on the add area, which records the
 * field's position on the activity and opens the image chooser. Once a picture is compressed,
 * compressAndSaveImageBitmap passes its path on to the upload step. Each upload or delete either
 * calls updateCustomFields on the server or, when AppManager says caching is required, is written
 * through RealmOperations instead. imagesList, the adapter and the CustomField are shared by all
 * these steps, and render must run first because it sets customField.
 */
package com.driver.jugnoopros.customview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.adapter.CustomFieldImageAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.ImageListItem;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.MultipartParams;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.ImageUtils;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Multiple image upload
 */

public class CustomFieldImageView implements CustomField.Listener {

    /**
     * Permission request codes given to ImageUtils and matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERM_CAMERA = 201;
    public static final int PERM_READ_FILE= 202;
    public static final int PERM_OPEN_GALLERY = 203;
    public static final int PERM_SAVE_BITMAP = 204;


    private final String TAG = CustomFieldImageView.class.getSimpleName();
    /**
     * Built in the constructor with this class's permission codes; compressAndSaveImageBitmap asks
     * it for the compressed image path.
     */
    public ImageUtils imageUtils;

    /**
     * Set by casting the Context; when it is null the constructor skips all setup and every view
     * field stays null.
     */
    private TaskDetailsActivity activity;
    private Task task;
    private CustomField customField;

    private View view;
    private TextView tvCustomFieldLabel, tvRequired;
    private RelativeLayout rlAddImages;
    private LinearLayout llImages;
    private RecyclerView rvAddedImages;

    /**
     * Items shown in the strip: replaced on each render, appended on upload, and removed on delete
     * or on a failed upload.
     */
    private ArrayList<ImageListItem> imagesList;
    private CustomFieldImageAdapter customFieldImageAdapter;

    public CustomFieldImageView(Context context) {
        activity = (TaskDetailsActivity) context;
        if (activity != null) {
            task = activity.getCurrentTask();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_custom_field_image, null);

            tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
            tvRequired = (TextView) view.findViewById(R.id.tvRequired);
            rlAddImages = (RelativeLayout) view.findViewById(R.id.rlAddImages);
            llImages = (LinearLayout) view.findViewById(R.id.llImages);
            rvAddedImages = (RecyclerView) view.findViewById(R.id.rvImages);
            // Images are shown in one horizontal row.
            rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            imagesList = new ArrayList<>();
            imageUtils = new ImageUtils(activity);
            imageUtils.setPermissionCodes(PERM_CAMERA, PERM_READ_FILE, PERM_OPEN_GALLERY, PERM_SAVE_BITMAP);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores this field's index in the task's custom field list on the activity
                    // before the chooser opens; indexOf gives -1 if customField is null or not in
                    // that list.
                    activity.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                    Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                    // camera and gallery request modes
                    imageUtils.showImageChooser(512, 513);
                }

            };

            Utils.setOnClickListener(onClickListener, rlAddImages);
            Font.bind(activity, Font.REGULAR, tvCustomFieldLabel, tvRequired);
        }
    }


    /**
     * Binds a field to this view, registers this object as its listener, rebuilds the image list
     * from fleet_data and returns the inflated layout.
     */
    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);

        // Falls back to "Custom Field" when there is no display name.
        String label = Utils.assign(customField.getDisplayName(), "Custom Field");
        String fleet_data = Utils.assign(customField.getFleet_data());

        // The required marker shows only while the task is in progress, the field is mandatory and
        // no image data is stored yet.
        tvRequired.setVisibility((task.isInProgress() && customField.isMandatory() && fleet_data.isEmpty()) ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(label);

        ArrayList<String> imagesUrlList;
        try {
            Gson gson = new Gson();
            imagesUrlList = gson.fromJson(fleet_data, new TypeToken<ArrayList<String>>(){}.getType());
        } catch (Exception e){
            imagesUrlList = new ArrayList<>();
            imagesUrlList.add(fleet_data);     //For single image
        }

        Log.e(TAG, "fleet_data: " +  fleet_data);

        this.imagesList = new ArrayList<>();
        // Gson can return null instead of a list, so this check keeps render from failing on it.
        if(imagesUrlList != null) {
            for (String str : imagesUrlList) {
                ImageListItem image = new ImageListItem(str);
                // Items read from stored data start in the LOADING state rather than UPLOADING.
                image.setEvent(Constants.ActionEvent.LOADING);
                imagesList.add(image);
            }
        }

        // Read-only tasks lose the add button, but images already stored are still listed.
        if(!this.task.isEditable()){
            rlAddImages.setVisibility(View.GONE);
        }

        int size = this.imagesList.size();
        // The adapter is created here for each new list, even an empty one, so later uploads and
        // deletions show on the list it holds.
        if (size > 0) {
            llImages.setVisibility(View.VISIBLE);
        }
        customFieldImageAdapter = new CustomFieldImageAdapter(activity, imagesList, this.customField);
        rvAddedImages.setAdapter(customFieldImageAdapter);

        return view;
    }



    /**
     * Only the first grant result is checked; an empty result array counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERM_CAMERA:
                    imageUtils.startCamera();
                    break;

                case PERM_READ_FILE:
                    // Both the read-file and save-bitmap codes lead to the same
                    // compress-and-upload step.
                    compressAndSaveImageBitmap();
                    break;

                case PERM_OPEN_GALLERY:
                    imageUtils.openGallery();
                    break;

                case PERM_SAVE_BITMAP:
                    compressAndSaveImageBitmap();
                    break;

                default:
                    break;
            }
        } else {
            Utils.snackBar(activity, activity.getString(R.string.permission_was_not_granted_text), rlAddImages, Toast.LENGTH_SHORT);
        }
    }



    /**
     * Compresses the chosen picture and uploads it; a null path adds no item and shows a message
     * instead.
     */
    public void compressAndSaveImageBitmap() {
        String imagePath = imageUtils.compressImage();
        Log.e(TAG, "Image Path: " + imagePath);

        if (imagePath == null) {
            Utils.snackBar(activity, "Could not read from source", rlAddImages, Toast.LENGTH_SHORT);
        } else {
            uploadCustomFieldImage(imagePath);
        }
    }



    /**
     * Adds the image to the list at once in the UPLOADING state, then either marks it as cached
     * offline or sends it to the server as a multipart request.
     */
    private void uploadCustomFieldImage(final String image) {
        final ImageListItem imageListItem = new ImageListItem(image);
        imageListItem.setEvent(Constants.ActionEvent.UPLOADING);

        // The item goes into the list before any network work, so the strip shows it right away.
        imagesList.add(imageListItem);
        llImages.setVisibility(View.VISIBLE);

        if (customFieldImageAdapter != null) {
            customFieldImageAdapter.notifyDataSetChanged();
        } else {
            customFieldImageAdapter = new CustomFieldImageAdapter(activity, imagesList, this.customField);
            rvAddedImages.setAdapter(customFieldImageAdapter);
        }

        // fleet_data at once lists the local path of the new image, because it has no server URL
        // yet.
        updateCustomField();

        final String imageUrl = imageListItem.getImageUrl();

        // In offline mode the image counts as uploaded, and the local file path is stored for
        // later sending.
        if(AppManager.getInstance().isCachingRequired(activity)){
            imageListItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
            customFieldImageAdapter.notifyDataSetChanged();
            customField.setNeedsUpdate(false);

            RealmOperations.updateRealmDatabase(activity, task);
            RealmOperations.insertImage(activity, customField.getLabel(), "", task.getJob_id(), imageUrl, "");

        }else{
            // The image file is sent as "custom_image" together with the job, the field label and
            // the current coordinates.
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", customField.getLabel())
                    .add("job_id", task.getJob_id())
                    .addFile("custom_image", new File(imageUrl))
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();

            RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    imageListItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                    customFieldImageAdapter.notifyDataSetChanged();
                    customField.setNeedsUpdate(false);

                    // The URL the server returns is kept on the item, so updateCustomField writes
                    // it into fleet_data instead of the local path.
                    imageListItem.setServerUrl(commonResponse.getData());
                    // The item stays at its own index; an image added after it may be last.
                    imagesList.set(imagesList.indexOf(imageListItem), imageListItem);

                    updateCustomField();

                    RealmOperations.updateTaskIfExist(activity, task);
                    // After one image is uploaded, the field no longer shows as required.
                    tvRequired.setVisibility(View.GONE);
                }

                @Override
                public void failure(APIError error) {
                    // A failure whose status code still calls for caching is treated like the
                    // offline case above.
                    if(AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())){
                        imageListItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                        customFieldImageAdapter.notifyDataSetChanged();
                        customField.setNeedsUpdate(false);

                        RealmOperations.updateRealmDatabase(activity, task);
                        RealmOperations.insertImage(activity, customField.getLabel(), "", task.getJob_id(), imageUrl, "");

                    }else {
                        // Any other failure drops the item and rebuilds fleet_data so the local
                        // path is no longer listed.
                        imagesList.remove(imageListItem);
                        customFieldImageAdapter.notifyDataSetChanged();
                        updateCustomField();
                    }
                }
            });

        }
    }


    /**
     * Returns this controller object itself; render returns the Android View.
     */
    @Override
    public Object getView() {
        return this;
    }

    /**
     * Sums up the state of all images: NONE when there are none, the event of the first item still
     * processing, and otherwise SUCCESSFULLY_UPLOADED.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        Constants.ActionEvent event = null;
        if(imagesList == null)
            event = Constants.ActionEvent.NONE;

        else if (imagesList.isEmpty()) {
            event = Constants.ActionEvent.NONE;

        } else {
            // The loop stops at the first processing event; for example, items
            // [SUCCESSFULLY_UPLOADED, UPLOADING] give UPLOADING.
            for (ImageListItem imageListItem : imagesList) {
                event = imageListItem.getEvent();
                if(event.isProcessing()){
                    break;
                }
            }

            if(event != null && event.isProcessing()){
                return event;
            }
            else {
                event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
            }
        }
        return event;
    }

    /**
     * Swaps in a new field object without rebuilding the list or the views.
     */
    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * position must be a valid index in imagesList; the item is removed from the screen before any
     * server or offline step runs.
     */
    public void deleteImage(int position) {

        // The original path is kept for the offline delete record even when the server URL is used
        // for the request.
        String url = imagesList.get(position).getImageUrl();
        String imgUrlToDelete = url;

        // local files are deleted on the server by their uploaded url; one with none was kept
        // offline and is dropped from the offline store below
        if(!imgUrlToDelete.startsWith("https://") && !imgUrlToDelete.startsWith("http://")){
            imgUrlToDelete = imagesList.get(position).getServerUrl();
        }
        imagesList.remove(position);
        customFieldImageAdapter.notifyDataSetChanged();

        // Removing the last image hides the strip and brings the required marker back for
        // mandatory fields.
        if(imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            tvRequired.setVisibility(customField.isMandatory() ? View.VISIBLE : View.GONE);
        }

        // Offline mode, or an image that never got a server URL, is handled only on the device.
        if(AppManager.getInstance().isCachingRequired(activity) || imgUrlToDelete == null){
            if(imagesList.size() >0){
                updateCustomField();

            }else {
                // An empty list stores an empty string rather than "[]", which render then treats
                // as having no data.
                customField.setFleet_data("");
            }
            RealmOperations.updateRealmDatabase(activity, task);
            RealmOperations.deleteImage(activity, url, Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), url);


        }else{
            // The server delete names the image by its server URL in "data" and uses status
            // "delete".
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", customField.getLabel())
                    .add("data", imgUrlToDelete)
                    .add("job_id", task.getJob_id())
                    .add("status", "delete")
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    if(imagesList.size() >0){
                        updateCustomField();

                    }else {
                        customField.setFleet_data("");
                    }
                    RealmOperations.updateTaskIfExist(activity, task);
                }

                @Override
                public void failure(APIError error) {
                    // Only failures that call for caching are recorded offline; the image stays
                    // removed from the list either way.
                    if(AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())){
                        if(imagesList.size() >0){
                            updateCustomField();

                        }else {
                            customField.setFleet_data("");
                        }
                        RealmOperations.updateRealmDatabase(activity, task);
                        RealmOperations.deleteImage(activity, url, Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), url);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds fleet_data as a JSON array of strings from the current list, in list order.
     */
    public void updateCustomField() {
        ArrayList<String> imageUrllist = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            imageUrllist.add(cFImage.getServerUrl() == null ? cFImage.getImageUrl() : cFImage.getServerUrl());
        }

        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        String str = new Gson().toJson(imageUrllist, type);
        // fleet_data receives each item's server URL once it has one, else its getImageUrl(). So
        // after upload it holds server URLs, and render() reads these back as the image list.
        customField.setFleet_data(str);
    }

}
