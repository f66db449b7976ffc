/*
 * Base Retrofit callback that turns each server reply or transport failure into one of two
 * outcomes: success with the parsed body, or failure with an APIError. onResponse and onFailure
 * first close the progress dialog the constructor may have opened. They then go through resolve or
 * resolveError, and both error paths meet in fireError, which may show a snackbar before handing
 * the error to the subclass. The activity is held weakly, and the showLoading flag fixed at
 * construction decides whether the dialog is dismissed.
 */
package com.driver.jugnoopros.retrofit2;

import android.app.Activity;
import android.util.Log;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Codes;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.dialog.ProgressDialog;
import com.driver.jugnoopros.utility.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T extends CommonResponse> implements Callback<T> {


  public static final String UNEXPECTED_ERROR_OCCURRED         = "Something went wrong. Please try again later";
  private static final String TAG                              = ResponseResolver.class.getSimpleName();

  /**
   * Held weakly so a pending request does not keep a finished activity alive; get() can return
   * null once it is gone, which fireError checks before touching the UI.
   */
  private WeakReference<Activity>  weakActivity                = null;
  /**
   * Both flags default to false; showError is set only by the three-argument constructor, so the
   * other two constructors never show snackbars.
   */
  private Boolean                  showLoading                 = false;
  private Boolean                  showError                   = false;


  public abstract void success(T data);
  public abstract void failure(APIError error);

  /**
   * No loading dialog and no snackbar; the subclass handles every outcome in success and failure.
   */
  public ResponseResolver(Activity activity) {
    this.weakActivity = new WeakReference<>(activity);
  }

  /**
   * The dialog is shown at once, so build the resolver right before enqueueing the call;
   * onResponse or onFailure dismiss it.
   */
  public ResponseResolver(Activity activity, Boolean showLoading) {
    this.weakActivity = new WeakReference<>(activity);
    this.showLoading = showLoading;
    if(showLoading){
      ProgressDialog.show(activity);
    }
  }

  public ResponseResolver(Activity activity, Boolean showLoading, Boolean showError) {
    this.weakActivity = new WeakReference<>(activity);
    this.showLoading = showLoading;
    this.showError = showError;
    if(showLoading){
      ProgressDialog.show(activity);
    }
  }

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    Log.e(TAG, "success: \t"+response.code());
    if (showLoading) ProgressDialog.dismiss();
    try {
      // Anything thrown inside resolve, including exceptions from the subclass's success or
      // failure, is caught here and reported again as a parsing error with the localized parsing
      // message.
      resolve(call, response);
    } catch (Throwable e) {
      e.printStackTrace();
      Log.e(TAG, "success: "+e.getMessage()+"\t"+response.code());
      APIError error = new APIError(Codes.StatusCode.PARSING_ERROR.getStatusCode(), Constants.StatusDescription.PARSING_ERROR.getMessage(weakActivity.get()));
      fireError(error);
    }
  }


  @Override
  public void onFailure(Call<T> call, Throwable t) {
    Log.e(TAG, "failure: \t"+t.getCause());
    if (showLoading) ProgressDialog.dismiss();
    resolveError(t);
  }





  /**
   * HTTP errors and empty bodies fail with the transport status and reason phrase, e.g. a 500
   * gives APIError(500, its message), and the body's status field is never read.
   */
  private void resolve(Call<T> call, Response<T> response) {
    if (!response.isSuccessful() || response.body() == null) {
      APIError error = new APIError(response.code(), response.message());
      fireError(error);
      return;
    }

    CommonResponse baseModel = response.body();
    // The body's own status field decides the outcome even on HTTP 200; the APIError is built up
    // front so every error branch shares it.
    Codes.StatusCode code = Codes.StatusCode.get(baseModel.getStatus());
    APIError error = new APIError(baseModel.getStatus(), baseModel.getMessage());

    switch (code) {

      // SUCCESS
      case ACTION_COMPLETE :
      case AVAIBALITY_STATUS_CHANGED:
      case PICK_UP_INCOMPLETE :
      case TASK_DELETED:
        success(response.body());
        break;

      // The error is fired before the session is invalidated; fireError skips the snackbar for
      // this code because checkAuthorizationError returns false, but failure still runs.
      case INVALID_ACCESS_TOKEN:
        fireError(error);
        AppManager.getInstance().invalidateSession(weakActivity.get(), true);
        break;

      case PARAMETER_MISSING:
      case SHOW_ERROR_MESSAGE:
      default:
        fireError(error);
        break;
    }

  }


  /**
   * Public so subclasses can raise their own errors through the same path; runOnUiThread puts the
   * snackbar on the main thread whatever thread calls this, and failure runs regardless of
   * showError or whether the activity is alive.
   */
  public void fireError(final APIError error) {
    if (showError) {
      if (weakActivity.get() != null) {
        if (checkAuthorizationError(error)) {
          weakActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Utils.snackBar(weakActivity.get(), error.getMessage(), 0);
            }
          });
        }
      }
    }
    failure(error);
  }




  /**
   * True for every status except an invalid access token, so true means the error may be shown.
   */
  public Boolean checkAuthorizationError(APIError error) {
    return error.getStatusCode() != Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode();

  }


  /**
   * Only three exception types map to NETWORK_ERROR, and IllegalStateException to PARSING_ERROR;
   * anything else, such as an SSL failure, keeps NONE while still getting its specific message
   * from resolveNetworkError.
   */
  private void resolveError(Throwable t) {
    Codes.StatusCode statusCode = Codes.StatusCode.NONE;
    Log.e("resolveNetworkError =", t.toString());
    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ||
            t instanceof ConnectException) {
      statusCode = Codes.StatusCode.NETWORK_ERROR;
    } else if (t instanceof IllegalStateException) {
      statusCode = Codes.StatusCode.PARSING_ERROR;
    }

    fireError(new APIError(statusCode.getStatusCode(), resolveNetworkError(t).getMessage(weakActivity.get())));
  }


  /**
   * Order matters because the checks use instanceof: SSLHandshakeException must precede
   * SSLException, and the host, socket, connect and SSL cases must precede IOException, which they
   * all extend, or they would read as an unexpected end of stream.
   */
  private Constants.StatusDescription resolveNetworkError(Throwable t) {
    Constants.StatusDescription statusDescription;

    if (t instanceof UnknownHostException) {
      statusDescription = Constants.StatusDescription.NO_INTERNET;

    } else if (t instanceof SocketTimeoutException) {
      // Read timed out
      statusDescription = Constants.StatusDescription.SOCKET_TIMED_OUT;

    } else if (t instanceof ConnectTimeoutException) {
      // ConnectTimeoutException
      statusDescription = Constants.StatusDescription.CONNECTION_TIMED_OUT;


    } else if (t instanceof SSLHandshakeException) {
      // Chain validation failed
      statusDescription = Constants.StatusDescription.SSL_HANDSHAKE_FAILED;

    } else if (t instanceof ConnectException) {
      statusDescription = Constants.StatusDescription.CONNECTION_REFUSED;

    } else if (t instanceof SSLException) {
      // Connection reset by peer
      statusDescription = Constants.StatusDescription.CONNECTION_RESET_BY_PEER;

    } else if (t instanceof IOException) {
      // Unexpected end of stream
      statusDescription = Constants.StatusDescription.UNEXPECTED_END_OF_STREAM;

    } else if (t instanceof IllegalStateException) {
      // parsing error
      statusDescription = Constants.StatusDescription.PARSING_ERROR;

    } else {
      // Any other throwable, such as a runtime error other than IllegalStateException, is logged
      // through the app's own Log class and given the generic message.
      com.driver.jugnoopros.utility.Log.e(TAG, "resolveNetworkError: "+t.getMessage());
      com.driver.jugnoopros.utility.Log.e(TAG, "resolveNetworkError: "+t);
      statusDescription = Constants.StatusDescription.UNKNOWN_ERROR_OCCURRED;
    }
    return statusDescription;
  }



}
