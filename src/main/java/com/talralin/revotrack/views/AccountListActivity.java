/*
 * Shows the logged-in customer's vehicles as a renewal list with a running subtotal. onCreate
 * wires the layout, installs an adapter over an empty productList and, only when the settings
 * report a server login, starts a vehicle fetch whose result reaches handleSyncResponse or
 * handleSyncError on the main thread. A successful fetch rebuilds productList with one entry per
 * vehicle, recomputes the subtotal through getTotalPrice and swaps in a fresh adapter. A failure
 * shows the server's message or logs it. Both handlers, and onDestroy, end the subscriptions held
 * in mSubscriptions.
 */
package com.talralin.revotrack.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.R;
import com.talralin.revotrack.adapter.AccountListAdapter;
import com.talralin.revotrack.entities.ProductObject;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.rest.NetworkUtil;
import com.talralin.revotrack.rest.model.APIResponse;
import com.talralin.revotrack.rest.model.ServerVehicleResponse;
import com.talralin.revotrack.utility.DialogFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountListActivity extends AppCompatActivity {

    private static final String TAG = AccountListActivity.class.getSimpleName();

    private static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Last subtotal computed in handleSyncResponse; onDataSetChanged computes its own total and
     * leaves this field unchanged.
     */
    private double mSubTotal = 0.0;
    private ProgressDialog pDialog;
    private TextView subTotal;
    /**
     * Rows backing the list; created empty in onCreate and refilled in place by
     * handleSyncResponse.
     */
    List<ProductObject> productList;

    /**
     * The settings are static, so they are shared by every instance, and each onCreate replaces
     * them; each instance has its own subscriptions.
     */
    private CompositeSubscription mSubscriptions;
    private static SettingsManager mSettingsManager;
    private RecyclerView checkRecyclerView;

    private static final String CONFIG_CLIENT_ID = "YOUR_PAYMENT_CLIENT_ID";
    private static final int BT_REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Subscription Renewal");

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        checkRecyclerView = findViewById(R.id.checkout_list);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        checkRecyclerView.setLayoutManager(llm);
        checkRecyclerView.setHasFixedSize(true);

        Button shopping = findViewById(R.id.shopping);
        shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both must be set before the fetch below, which reads the token and customer id from the
        // settings and adds its subscription to mSubscriptions.
        mSubscriptions = new CompositeSubscription();
        mSettingsManager = SettingsManager.getInstance(getApplicationContext());


        // Without a server login no request is made and the list stays empty.
        if (mSettingsManager.getServerIsLoggedIn()) {
            // The request runs on the io scheduler, while both handlers are delivered on the main
            // thread because they touch views.
            mSubscriptions.add(NetworkUtil.getRetrofit(mSettingsManager.getServerToken())
                    .listVehicles(mSettingsManager.getServerCustomerId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleSyncResponse, this::handleSyncError));
        }

        // The adapter starts over this empty list; a response arriving later replaces it.
        productList = new ArrayList<>();

        AccountListAdapter adapter = new AccountListAdapter(this, productList);
        checkRecyclerView.setAdapter(adapter);
    }

    /**
     * Recomputes the total from the current productList and writes it into the subtotal view; for
     * example, rows of quantity 1 and 2 at 30.0 each give 90.0, shown as Subtotal: USD90.0 with a
     * trailing space.
     */
    public void onDataSetChanged() {
        double totalPrice = getTotalPrice(productList);

        subTotal = findViewById(R.id.sub_total);
        subTotal.setText("Subtotal: "+ "USD" + String.valueOf(totalPrice) + " ");
    }

    /**
     * Sums quantity times unit price over every row, and an empty list yields 0.0. The int
     * quantity is widened to double before multiplying, so 3 at 30.0 adds 90.0.
     */
    private double getTotalPrice(List<ProductObject> productList) {

        double temp = 0.00;
        for (int i=0; i<productList.size(); i++) {
            ProductObject res = productList.get(i);
            int quantity = res.getQty();
            double price = res.getProductPrice();
            double sum = quantity * price;
            temp += sum;
        }
        return temp;
    }

    /**
     * Replaces the rows with one entry per returned vehicle, each with quantity 1 and a fixed
     * price of 30.00, then shows the subtotal; three vehicles give 90.0.
     */
    private void handleSyncResponse(List<ServerVehicleResponse> response) {
        // Clearing first keeps rows from an earlier response from being counted twice.
        productList.clear();
        for(int k=0; k<response.size(); k++) {
            ServerVehicleResponse res = response.get(k);
            productList.add(new ProductObject(res.getNumberPlate(), res.getSubscriptionExpires(),
                    1, 30.00, res.getServerVehicleId()));
        }

        mSubTotal = getTotalPrice(productList);
        subTotal = findViewById(R.id.sub_total);
        subTotal.setText("Subtotal: "+ "USD" + String.valueOf(mSubTotal) + " ");

        // A new adapter is installed over the refilled list instead of notifying the old one.
        AccountListAdapter adapter = new AccountListAdapter(this, productList);
        checkRecyclerView.setAdapter(adapter);

        // Ends every subscription in the composite, this completed fetch included; onDestroy
        // unsubscribes it again.
        mSubscriptions.unsubscribe();
    }

    /**
     * For an HTTP error the response body is parsed as JSON into an APIResponse and its message is
     * shown; any other error is only logged.
     */
    private void handleSyncError(Throwable error) {
        if (error instanceof HttpException) {
            Gson gson = new GsonBuilder().create();
            try {
                // Reading the body can throw IOException, and a missing body or unparsable JSON
                // surfaces as a RuntimeException. Both are caught and printed, so no message is
                // shown in those cases.
                String errorBody = ((HttpException) error).response().errorBody().string();
                APIResponse apiResponse = gson.fromJson(errorBody, APIResponse.class);
                displayResultText(apiResponse.getMessage());
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        } else {

            // Logging error
            Log.e(TAG, "error : " + error);
        }

        mSubscriptions.unsubscribe();
    }

    /**
     * Shows a status message in the subtotal view and as a toast.
     */
    protected void displayResultText(String result) {

        // The message overwrites the subtotal text, so the total is not visible until it is set
        // again.
        TextView resultTextView = findViewById(R.id.sub_total);
        resultTextView.setText("Result : " + result);
        Toast.makeText(
                getApplicationContext(),
                result,
                Toast.LENGTH_LONG)
                .show();
    }


    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    private void verifyPaymentOnServer(String paymentId, String paymentData) {

        pDialog.setMessage("Verifying payment...");
        showpDialog();

        NetworkUtil.getRetrofit(mSettingsManager.getServerToken())
                .verifyPayment(mSettingsManager.getServerCustomerId(), paymentId, paymentData)
                .enqueue(new Callback<APIResponse>() {
                    @Override
                    public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {

                        // Response code from the Retrofit
                        int responseCode = response.code();
                        APIResponse apiResponse = response.body();

                        hidepDialog();

                        DialogFactory.createSimpleOkListenerDialog(AccountListActivity.this,
                                "Payment Status", apiResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    }

                    @Override
                    public void onFailure(Call<APIResponse> call, Throwable t) {

                        hidepDialog();

                        DialogFactory.createSimpleOkErrorDialog(getApplicationContext(),
                                "Payment Status", t.getMessage()).show();

                        Toast.makeText(getApplicationContext(), "Payment Failed", Toast.LENGTH_SHORT).show();

                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any fetch still running so its handlers do not touch views after the activity is
        // gone.
        mSubscriptions.unsubscribe();
    }
}
