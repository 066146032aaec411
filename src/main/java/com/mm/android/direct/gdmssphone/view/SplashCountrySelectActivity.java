/*
 * Country selection screen acting as the view half of CountryContract. A generic presenter reads
 * the launching intent, supplies the list through showCountryList, and applies the chosen code
 * through deliver. The adapter must exist before refresh is called so the list callback has
 * somewhere to put its data, and the stored country code, resolved by the presenter, marks the
 * current row.
 */
package com.mm.android.direct.gdmssphone.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.adapter.CountryListAdapter;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.contract.CountryContract;
import com.mm.android.direct.gdmssphone.data.CountryProvider;
import com.mm.android.direct.gdmssphone.presenter.BasePresenter;
import com.mm.android.direct.qseeplus.R;

import java.util.List;
import java.util.Map;

/**
 * Picks the country (region) the app works in. The current one is ticked; picking another applies
 * it and closes the screen. Section headers can't be picked.
 */
public class SplashCountrySelectActivity extends BaseActivity implements CountryContract.View2 {
    private BasePresenter<CountryContract.View2, CountryProvider> presenter;
    private CountryListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_select_layout);
        presenter = new BasePresenter<CountryContract.View2, CountryProvider>(this);
        presenter.readIntent(getIntent());

        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.country_list);
        adapter = new CountryListAdapter(this, R.layout.country_list_item);
        // The stored code goes through resolveText first, so the adapter compares rows against the
        // presenter's form of it rather than the raw preference value.
        adapter.setSelectedCode(presenter.resolveText(PreferenceHelper.getCountryCode(this)));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = adapter.getItem(position).get("value");
                // Rows with no value, and header rows whose value is "title", are ignored and the
                // screen stays open.
                if (value == null || "title".equals(value)) {
                    return;
                }
                // The choice is applied before finishing; the caller only gets RESULT_OK, not
                // which country was picked.
                presenter.deliver(value);
                setResult(RESULT_OK);
                finish();
            }
        });
        // Called last so showCountryList finds the adapter already attached to the list.
        presenter.refresh();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showCountryList(List<Map<String, String>> countries) {
        adapter.setData(countries);
    }
}
