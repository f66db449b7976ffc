/*
 * Builds the signup form row for an image-list custom field and keeps that field's stored value in
 * sync with the images shown. The constructor inflates the layout and wires the add button to an
 * image chooser. render reads the field's stored JSON list of URLs into items shown in a
 * horizontal RecyclerView. Picked images arrive through onRequestPermissionsResult or
 * compressAndSaveImageBitmap and are uploaded one by one. imagesList is shared by the adapter, the
 * upload callbacks, getStatus and deleteImage, and after each change updateCustomField writes the
 * server URLs back as a JSON array. render must run before any upload or delete, because it sets
 * customField and the adapter.
 */
package com.driver.jugnoopros.customview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.VerificationActivity;
import com.driver.jugnoopros.adapter.SignupTemplateImageAdapter;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.ImageListItem;
import com.driver.jugnoopros.model.UniversalPojo;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.MultipartParams;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.ImageUtils;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Acts as the field's listener, so the field can ask it for upload status through getStatus and
 * point it at a new CustomField through reflect.
 */
public class SignupTemplateImageView implements CustomField.Listener {

    private final String TAG = SignupTemplateImageView.class.getSimpleName();

    /**
     * Request codes handed to ImageUtils and matched again in onRequestPermissionsResult to decide
     * which step to resume once a permission is granted.
     */
    public static final int PERM_CAMERA = 201;
    public static final int PERM_READ_FILE = 202;
    public static final int PERM_OPEN_GALLERY = 203;
    public static final int PERM_SAVE_BITMAP = 204;

    private TextView tvCustomFieldLabel;
    private RelativeLayout rlAddImages;
    private LinearLayout llImages;
    private RecyclerView rvAddedImages;
    public ImageUtils imageUtils;
    private ArrayList<ImageListItem> imagesList;
    private SignupTemplateImageAdapter customFieldImageAdapter;
    private VerificationActivity activity;
    private View view;
    private CustomField customField;

    /**
     * The context is cast to VerificationActivity, so any other activity type throws
     * ClassCastException here; views, list and ImageUtils are only built when the context is
     * non-null.
     */
    public SignupTemplateImageView(Context context) {
        this.activity = (VerificationActivity) context;

        if (activity != null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_signup_template_image, null);

            tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
            rlAddImages = (RelativeLayout)view.findViewById(R.id.rlAddImages);
            llImages = (LinearLayout)view.findViewById(R.id.llImages);
            rvAddedImages = (RecyclerView) view.findViewById(R.id.rvImages);
            rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            imagesList = new ArrayList<>();
            imageUtils = new ImageUtils(activity);
            imageUtils.setPermissionCodes(PERM_CAMERA, PERM_READ_FILE, PERM_OPEN_GALLERY, PERM_SAVE_BITMAP);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tells the activity which template entry opened the chooser, found by its
                    // index in the activity's signup template, before the chooser is shown.
                    activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                    Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                    imageUtils.showImageChooser(512, 513);
                }
            };
            Utils.setOnClickListener(onClickListener, rlAddImages);
        }

    }



    /**
     * Builds the label from the display name, falling back to "Custom Field", with a red asterisk
     * for mandatory fields. It then rebuilds imagesList from the stored fleet data, replacing any
     * earlier list.
     */
    public View render(CustomField customField) {
        String name;
        this.customField = customField;
        customField.setListener(this);

        name = Utils.assign(customField.getDisplayName(), "Custom Field");
        String fleetData = Utils.assign(customField.getFleet_data());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(name);
        if (customField.isMandatory()) {
            String colored = "*";
            int start = builder.length();
            builder.append(colored);
            int end = builder.length();

            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvCustomFieldLabel.setText(builder);


        // Gson parsing
        ArrayList<String> imagesUrlList;
        // A JSON array such as ["a","b"] gives two entries; any text Gson can't read as a string
        // array throws, and the raw text becomes the single entry. Gson returns null for empty
        // input, which the null check below treats as no images.
        try {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            imagesUrlList = new Gson().fromJson(fleetData, type);
        } catch (Exception e) {
            imagesUrlList = new ArrayList<>();
            imagesUrlList.add(fleetData);
        }

        Log.e(TAG, "fleet_data: " + fleetData);
        imagesList = new ArrayList<>();

        if (imagesUrlList != null) {
            for (String imageUrl : imagesUrlList) {
                ImageListItem customFieldImage = new ImageListItem(imageUrl);
                customFieldImage.setEvent(Constants.ActionEvent.LOADING);
                imagesList.add(customFieldImage);
            }
        }
        

        int size = imagesList.size();

        // The image strip is only ever shown here, never hidden; deleteImage hides it when the
        // list becomes empty.
        if (size > 0) {
            llImages.setVisibility(View.VISIBLE);
        }
        // A new adapter for each new list, even an empty one, so later uploads and deletions show.
        customFieldImageAdapter = new SignupTemplateImageAdapter(activity, imagesList, customField);
        rvAddedImages.setAdapter(customFieldImageAdapter);

        checkForImageUpload();

        // This runs after checkForImageUpload, so a read-only field keeps the add button hidden
        // even with fewer than six images.
        if(customField.isReadOnly()){
            rlAddImages.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Handles permission
     */

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is checked; an empty one, from an interrupted request, is a
        // denial. Both PERM_READ_FILE and PERM_SAVE_BITMAP go on to compress and upload.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERM_CAMERA: {
                    imageUtils.startCamera();
                }
                break;
                case PERM_READ_FILE: {
                        compressAndSaveImageBitmap();
                }
                break;
                case PERM_OPEN_GALLERY: {
                    imageUtils.openGallery();
                }
                break;

                case PERM_SAVE_BITMAP: {
                        compressAndSaveImageBitmap();
                }
                break;
                default:
                    break;
            }
        } else {
            Utils.snackBar(activity, activity.getString(R.string.permission_was_not_granted_text), rlAddImages, Snackbar.LENGTH_LONG);
        }


    }

    /**
     * The new item is added as UPLOADING before the request, so it shows at once and getStatus
     * reports work in progress. The file is sent as the multipart part "ref_image". On success the
     * returned URL becomes the item's server URL and the fleet data is written again; on failure
     * the item is dropped from the list and the fleet data rewritten without it.
     */
    private void uploadCustomFieldImage(String image) {
        final ImageListItem customFieldImage = new ImageListItem(image);
        customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);

        imagesList.add(customFieldImage);
        llImages.setVisibility(View.VISIBLE);
        if (customFieldImageAdapter != null) {
            customFieldImageAdapter.notifyDataSetChanged();
            checkForImageUpload();
        } else {
            customFieldImageAdapter = new SignupTemplateImageAdapter(activity, imagesList, customField);
            rvAddedImages.setAdapter(customFieldImageAdapter);
        }
        updateCustomField();

        String imageUrl = customFieldImage.getImageUrl();
        MultipartParams params = new MultipartParams.Builder()
                .addFile("ref_image", new File(imageUrl))
                .build();

        RestClient.getApiInterface(activity).getImageUrl(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                customFieldImageAdapter.notifyDataSetChanged();
                checkForImageUpload();
                customField.setNeedsUpdate(false);
                customFieldImage.setServerUrl(pojo.getImageUrl());
                imagesList.set(imagesList.indexOf(customFieldImage), customFieldImage);
                updateCustomField();
            }

            @Override
            public void failure(APIError error) {
                imagesList.remove(customFieldImage);
                customFieldImageAdapter.notifyDataSetChanged();
                checkForImageUpload();
                updateCustomField();

            }
        });

    }

    /**
     * Hides the add button once six or more images are listed: five images keep it visible, a
     * sixth hides it, and a delete that brings the count back to five shows it again.
     */
    private void checkForImageUpload() {
        rlAddImages.setVisibility(imagesList.size() >= 6 ? View.GONE : View.VISIBLE);
    }

    /**
     * Compresses the chosen image through ImageUtils and uploads the resulting path; a null path
     * means the source could not be read, so a snackbar is shown and nothing is uploaded.
     */
    public void compressAndSaveImageBitmap() {
        String image = imageUtils.compressImage();
        Log.e(TAG, "Image Path: " + image);
        if (image == null) {
            Utils.snackBar(activity, "Could not read from source", rlAddImages, Snackbar.LENGTH_LONG);
        } else {
            uploadCustomFieldImage(image);
        }
    }


    @Override
    public Object getView() {
        return this;
    }

    /**
     * Returns NONE for no images. Otherwise the loop stops at the first item whose event is still
     * processing and returns that event, so [SUCCESSFULLY_UPLOADED, UPLOADING] gives UPLOADING. If
     * no item is processing, the result is SUCCESSFULLY_UPLOADED.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        if(imagesList == null) {
            return Constants.ActionEvent.NONE;
        }

        if(imagesList.isEmpty()){
            return Constants.ActionEvent.NONE;
        }

        Constants.ActionEvent event = null;
        for(ImageListItem image: imagesList){
            event = image.getEvent();
            if(event.isProcessing()){
                break;
            }
        }

        if(event != null && event.isProcessing()){
            return event;
        }

        return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }


    /**
     * position must be a valid index into imagesList. Removing the last image stores an empty
     * string rather than an empty JSON array and hides the strip; otherwise the remaining URLs are
     * written back.
     */
    public void deleteImage(int position) {
        imagesList.remove(position);
        customFieldImageAdapter.notifyDataSetChanged();
        checkForImageUpload();
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            customField.setFleet_data("");
        } else {
            updateCustomField();
        }
    }

    /**
     * Serialises the server URLs in list order, so items with "u1" and "u2" give ["u1","u2"]. An
     * item with no server URL yet adds a null entry to the array.
     */
    public void updateCustomField() {
        ArrayList<String> images = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            images.add(cFImage.getServerUrl());
        }
        String fleetData = new Gson().toJson(images, new TypeToken<ArrayList<String>>() {
        }.getType());
        customField.setFleet_data(fleetData);
    }
}
