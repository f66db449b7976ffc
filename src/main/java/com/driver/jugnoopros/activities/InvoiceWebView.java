/*
 * Shows an invoice as HTML in a web view. The HTML comes from an Extras object passed as a
 * parcelable under the Extras class name. Both the back row and the system back key leave through
 * the shared exit transition.
 */
package com.driver.jugnoopros.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.model.Extras;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

/**Activity to display invoice*/
public class InvoiceWebView extends BaseActivity implements View.OnClickListener{
    private final int iBack = R.id.rlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_completed_web_view);
        WebView webViewInvoice = (WebView) findViewById(R.id.webViewInvoice);
        // JavaScript is enabled so scripts inside the invoice HTML can run.
        webViewInvoice.getSettings().setJavaScriptEnabled(true);
        Extras extras = getIntent().getExtras().getParcelable(Extras.class.getName());
        // The HTML string is loaded directly with no base URL and no history URL, declared as
        // UTF-8 text/html.
        webViewInvoice.loadDataWithBaseURL(null,extras.getInvoice_html(),"text/html","utf-8",null);
        Utils.setOnClickListener(this,findViewById(R.id.rlBack));
        TextView tvTitle= (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.view_invoice));
        Font.bind(this,Font.REGULAR,tvTitle);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.rlBack:
                performBackAction();
                break;
        }

    }
    private void performBackAction(){
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }
}
