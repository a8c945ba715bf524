package com.renlavia.mrp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renlavia.mrp.interfaces.BindHelper;
import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

public class FragmentAddOwn extends Fragment {

    private AppCompatActivity activity;
    private BindHelper bindHelper;

    private String nameStat, id, url, preurl;
    private Station station;
    private boolean isEditOwn;

    private static final String TAG = "FragmentAddOwn";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is set in onAttach, which runs before onCreate, so the intent can be read here.
        id = activity.getIntent().getStringExtra(Conss.STATION_ID);

        if (id != null) {
            Station station = StatLabRealm.get().getStation(id);
            nameStat = station.getName();
            preurl = station.getUrl();
            Pattern pattern = Pattern.compile("http://(.+)");
            Matcher m = pattern.matcher(preurl);
            if (m.find()) {
                url = m.group(1);
            }
        }
        // Without the IS_EDIT_OWN extra the form works in add mode.
        isEditOwn = activity.getIntent().getBooleanExtra(Conss.IS_EDIT_OWN, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_own, container, false);
        final TextInputLayout textInputName =
                v.findViewById(R.id.fAddOwnNameTI);
        final TextInputLayout textInputStream =
                v.findViewById(R.id.fAddOwnStreamTI);

        final TextInputEditText textInputNameET =
                v.findViewById(R.id.fAddOwnNameET);
        textInputNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A shown name error is cleared as soon as the user edits the field; the stream
                // field below does the same.
                if (textInputName.isErrorEnabled())
                    textInputName.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final TextInputEditText textInputStreamET =
                v.findViewById(R.id.fAddOwnStreamET);

        // The fields are prefilled only when a station id was passed in.
        if (id != null) {
            textInputNameET.setText(nameStat);
            textInputStreamET.setText(url);
        }

        textInputStreamET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textInputStream.isErrorEnabled())
                    textInputStream.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button buttonOk = v.findViewById(R.id.fAddOwnOkBt);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All stations are loaded so the name and address can be checked for duplicates.
                List<Station> stations = StatLabRealm.get().getAllStations();
                String name = textInputNameET.getText().toString();
                String stream =
                        textInputStreamET.getText().toString();
                // Errors from an earlier attempt are cleared before the input is checked again.
                textInputName.setErrorEnabled(false);
                textInputStream.setErrorEnabled(false);
                name = name.trim();
                // A name that is empty after trimming shows an error and stops the submit.
                if (name.equals("") || name.equals(" ")) {
                    textInputName.setErrorEnabled(true);
                    textInputName.setError(getString(R.string.error_name_empty));
                } else {
                    // Removes whitespace anywhere in the address, so " host /live " becomes
                    // "host/live"; an empty result is an error.
                    stream = stream.replaceAll("[\\s\n]", "");
                    if (stream.equals("")) {
                        textInputStream.setErrorEnabled(true);
                        textInputStream.setError(getString(R.string.error_stream_empty));
                    } else {
                        // The prefix from the string resource is added before validation, so later
                        // comparisons with stored urls use the prefixed form.
                        stream = getString(R.string.http) + stream;
                        // validates the address the same way the stream request will parse it
                        try {
                            // A MalformedURLException, URISyntaxException or
                            // IllegalArgumentException from any of the three parsers shows the
                            // address error and stops the submit.
                            URL url = new URL(stream);
                            new URI(url.toString());
                            new Request.Builder()
                                    .header("1", "1")
                                    .url(url)
                                    .build();
                        } catch (MalformedURLException
                                | URISyntaxException
                                | IllegalArgumentException e) {
                            textInputStream.setErrorEnabled(true);
                            textInputStream.setError(getString(R.string.check_adress));
                            return;
                        }

                        // In add mode, a name or address already used by any station is rejected;
                        // within each station the name is checked before the address.
                        if (!isEditOwn) {

                            for (Station st : stations) {
                                if (name.equals(st.getName())) {
                                    bindHelper.showStreamNameEquals(R.string.name_is_in_list);
                                    return;
                                }
                                if (stream.equals(st.getUrl())) {
                                    bindHelper.showStreamNameEquals(R.string.stream_is_in_list);
                                    return;
                                }
                            }
                            station = new Station(UUID.randomUUID());

                        } else {
                            // When editing, the name and address are checked only if they changed
                            // from the stored ones, so an unchanged station does not collide with
                            // itself.
                            if (!name.equals(nameStat))
                                for (Station st : stations) {
                                    if (name.equals(st.getName())) {
                                        bindHelper.showStreamNameEquals(R.string.name_is_in_list);
                                        return;
                                    }
                                }
                            Log.e(TAG, stream + " " + preurl);
                            if (!stream.equals(preurl))
                                for (Station st : stations) {
                                    if (stream.equals(st.getUrl())) {
                                        bindHelper.showStreamNameEquals(R.string.stream_is_in_list);
                                        return;
                                    }
                                }
                            // Editing keeps the original id, so the Station built here refers to
                            // the existing record.
                            if (id != null)
                                station = new Station(UUID.fromString(id));
                        }
                        // The same fields are applied to the new station and to the edited one,
                        // and both are marked as own.
                        station.setName(name);
                        station.setUrl(stream);
                        station.setOwn(true);

                        // Starts playback of the new address under the station's id and name, then
                        // has the host bind to the service.
                        Intent intent = new Intent(getActivity(), StreamService.class);
                        intent.putExtra(Conss.STATION_ID, station.getId().toString());
                        intent.putExtra(Conss.URL_STATION, stream);
                        intent.putExtra(Conss.STATION_NAME, name);
                        intent.setAction(Conss.PLAY);
                        activity.startService(intent);

                        bindHelper.bindsService();
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity that implements BindHelper; otherwise these casts
        // throw ClassCastException.
        activity = (AppCompatActivity) context;
        bindHelper = (BindHelper) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are cleared on detach so the fragment holds no link to the old activity.
        activity = null;
        bindHelper = null;
    }

    /**
     * Station built by the last successful OK press; it is null before one.
     */
    Station getStation() {
        return station;
    }

    boolean isEdit() {
        return isEditOwn;
    }


}
