/*
 * Collects a name, a city and an address and posts them as JSON to the backend. On create it
 * fetches the city list and fills the spinner with city names in list order. save() relies on that
 * shared order, since it maps the spinner's selected position back to an index in the stored
 * cityItems. That is how it finds the CityId.
 */
package com.torremex.www.cakeshop.ordering;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.items.CityItems;
import com.torremex.www.cakeshop.items.DataResponse;
import com.torremex.www.cakeshop.restful.RetrofitClient;
import com.torremex.www.cakeshop.utils.UtilityHelper;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Saves a new delivery address (name, city, address). On success it returns RESULT_OK to
 * CheckOutOrder, which reloads its addresses; otherwise it stays with a toast.
 */
public class AddNewAddress extends AppCompatActivity {
    private EditText name, address;
    private Spinner citySpinner;
    private CityItems cityItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);
        name = findViewById(R.id.name);
        address = findViewById(R.id.address);
        citySpinner = findViewById(R.id.citySpinner);

        // The cities request runs in the background, so the spinner is empty until it answers; a
        // save before then goes through the position-below-zero branch.
        RetrofitClient.getInstance(this).getAPIWorker().getAddressCities(1).enqueue(new Callback<CityItems>() {
            @Override
            public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                // A missing body or city list leaves the spinner empty and cityItems null, with no
                // toast.
                if (response.body() != null && response.body().getCities() != null) {
                    // Kept so save() can turn a spinner position into a city id; names are added
                    // in the same order as the cities, so position N is city N.
                    cityItems = response.body();
                    ArrayList<String> names = new ArrayList<>();
                    for (CityItems.City city : cityItems.getCities()) {
                        names.add(city.getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddNewAddress.this, R.layout.spinner_item2, names);
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    citySpinner.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<CityItems> call, Throwable t) {
                // The spinner stays empty after this.
                UtilityHelper.showToast(AddNewAddress.this, getString(R.string.SomeWrong_st));
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * With no city to choose, CityId 0 is sent and the server refuses it.
     */
    private void save() {
        int position = citySpinner.getSelectedItemPosition();
        JSONObject json = new JSONObject();
        try {
            json.put("Name", name.getText().toString());
            // Example: with cities A, B and C loaded and C selected, position is 2 and the Id of
            // getCities().get(2) is sent.
            json.put("CityId", position < 0 ? 0 : cityItems.getCities().get(position).getId());
            json.put("Address", address.getText().toString());
        } catch (JSONException e) {
        }
        // The JSON is sent as the raw request body rather than form fields.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        RetrofitClient.getInstance(this).getAPIWorker().addNewAddress(body).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (response.body() != null && response.body().getIsSucceeded()) {
                    // The result is set before finish() so that the calling screen receives
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    UtilityHelper.showToast(AddNewAddress.this, getString(R.string.SomeWrong_st));
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                UtilityHelper.showToast(AddNewAddress.this, getString(R.string.SomeWrong_st));
            }
        });
    }
}
