/*
 * Loads development entries from a remote endpoint and lists them in a ListView through
 * DevsAdapter. onCreateView reads the "DATA" preferences, inflates the layout and starts GetDevs.
 * With an active network the task fetches JSON and caches the raw text under the "DATA" key;
 * offline it reads that cached text instead. Only entries whose id_dev_type equals the stored
 * "COMPANY" value are kept. The preferences and view fields must be assigned before the task
 * starts, because its background and post-execute steps read both.
 */
package com.zalrira.zalrira.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrira.zalrira.Adapters.DevsAdapter;
import com.zalrira.zalrira.Classes.Devs;
import com.zalrira.zalrira.Classes.HttpHandler;
import com.zalrira.zalrira.R;

import java.util.ArrayList;
import java.util.Dictionary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevsFragment extends Fragment
{
    View view;
    ListView listView;
    JSONObject result = null;
    ProgressDialog progress;
    Devs devClass = new Devs();
    Dictionary<String,String> datailArray;
    SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        preferences = getActivity().getSharedPreferences("DATA",Context.MODE_PRIVATE);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_devs, container, false);
        // Started only after preferences and view are set, since doInBackground and onPostExecute
        // depend on them.
        new GetDevs().execute();
        return view;
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, so the method returns true only for an existing,
        // connected network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private class GetDevs extends AsyncTask<Void,Void, ArrayList<Devs>>
    {
        /**
         * If parsing fails partway, the entries added before the failing item are still returned.
         */
        ArrayList<Devs> devsArray = new ArrayList<>();
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog is stored in the fragment field so onPostExecute dismisses this same
            // instance.
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Obteniendo información ...");
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected ArrayList<Devs> doInBackground(Void... args)
        {
            String jsonStr;

            if(isNetworkAvailable())
            {
                jsonStr = new HttpHandler().makeServiceCall("http://203.0.113.10/~appuser/api/dev-posts");
                SharedPreferences.Editor editor = preferences.edit();
                // Each successful fetch overwrites the cached copy, so offline runs show the last
                // fetched response.
                editor.putString("DATA",jsonStr);
                editor.apply();
            }
            else
            {
                // Offline with no cache gives "", which is not null, so the JSONObject constructor
                // throws, the exception is logged and an empty list is shown.
                jsonStr = preferences.getString("DATA","");
            }

            if(jsonStr != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // Expects a reply shaped like {"object":[{...}]}; a missing key in any item
                    // throws and ends the loop for all remaining items.
                    JSONArray devsJson = jsonObject.getJSONArray("object");

                    //OBTENGO LA LISTA DE DEVS Y LA PROCESO
                    for(int i =0 ; i < devsJson.length();i++)
                    {
                        JSONObject devs = devsJson.getJSONObject(i);

                        String id = devs.getString("id");
                        String name = devs.getString("name");
                        String src_logo = devs.getString("src_img_logo");
                        String type = devs.getString("id_dev_type");
                        String latitud = devs.getString("latitud");
                        String longitud = devs.getString("longitud");
                        String direc = devs.getString("direccion");

                        JSONArray details = devs.getJSONArray("detail");

                        // With COMPANY "2", only items whose id_dev_type is "2" are kept; with no
                        // COMPANY stored, the default "" matches only an empty type.
                        if(preferences.getString("COMPANY","").equals(type))
                        {
                            Devs dev = new Devs(id,name,src_logo,type,latitud,longitud,direc,details,null);
                            devsArray.add(dev);
                        }
                    }
                }
                catch (JSONException e)
                {
                    Log.e("TAG EXCEPTION", "Json parsing error: " + e.getMessage());
                }
            }
            else
            {
                Log.e("TAG","Couldn't get json from server.");
            }
            // Always returns a list, never null, so the adapter below always receives a value.
            return devsArray;
        }

        @Override
        protected void onPostExecute(ArrayList<Devs> result)
        {
            progress.dismiss();
            listView = view.findViewById(R.id.lv_devs);
            DevsAdapter adapter = new DevsAdapter(getActivity(), result);

            // An empty result yields an empty list view rather than an error message.
            listView.setAdapter(adapter);
        }
    }
}
