/*
 * Shows the signed-in user's name, family name and email from the "DATA" preferences and lets the
 * user change their password. Saving is allowed only when the "LOG" preference equals "zalrira".
 * In that case the two password inputs are copied into fields and cleared, and postChangePassword
 * posts email, old and new password as a form-encoded body. The task reads object.resp and
 * object.message from the JSON reply, and onPostExecute shows either a notice or an error dialog
 * with a numeric code through alertMessage.
 */
package com.zalrira.zalrira.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrira.zalrira.Classes.Link;
import com.zalrira.zalrira.R;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    View view;
    EditText et_password;
    EditText et_newPassword;
    String password;
    String newPassword;
    String email;
    SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        preferences = getActivity().getSharedPreferences("DATA",Context.MODE_PRIVATE);
        // Read once when the view is created; the task sends this value as the account email.
        email = preferences.getString("EMAIL","");
        view =  inflater.inflate(R.layout.fragment_profile, container, false);

        et_password = view.findViewById(R.id.et_password);
        et_newPassword = view.findViewById(R.id.et_new_password);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_familyName = view.findViewById(R.id.tv_family_name);
        TextView tv_email = view.findViewById(R.id.tv_email);

        tv_name.setText("Nombre: "+ preferences.getString("NAME",""));
        tv_familyName.setText("Apellido: "+preferences.getString("FAMILY_NAME",""));
        tv_email.setText("Correo: "+ preferences.getString("EMAIL",""));

        Button button = view.findViewById(R.id.btn_save);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //LOG CON ZALRIRA
                if(preferences.getString("LOG","").equals("zalrira"))
                {
                    // Copied into fields before execute because the task reads these fields rather
                    // than execute arguments, so clearing the inputs right afterwards does not
                    // alter the request.
                    password = et_password.getText().toString();
                    newPassword = et_newPassword.getText().toString();
                    new postChangePassword().execute();

                    et_newPassword.setText("");
                    et_password.setText("");
                }
                else
                {
                    // For any other login type, the dialog names the stored LOG value and no
                    // request is sent.
                    alertMessage("AVISO","","No puede cambiar contraseña ya que usted ha iniciado sesión con "+ preferences.getString("LOG",""));
                }

            }
        });
        return view;
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The title joins typeError and errorCode with a space, so ("Error:", "910", msg) shows
     * "Error: 910". The dialog cannot be dismissed by tapping outside and closes only through its
     * button.
     */
    public void alertMessage(String typeError, String errorCode, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle(typeError + " "+ errorCode)
                .setCancelable(false)
                .setNeutralButton("Continuar", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public class postChangePassword extends AsyncTask<String,Void,String>
    {
        ProgressDialog progress;
        /**
         * Set true only when the server answers resp "1"; onPostExecute uses it to choose between
         * the notice and the error dialog.
         */
        Boolean ActivityFlag = false;
        /**
         * Every path through doInBackground assigns message before it is returned and shown.
         */
        String message;
        String result;
        String _errorTitle;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Validando Información...");
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            HttpURLConnection huc = null;
            try
            {
                // The passwords go over https only
                URL url = new URL("https://203.0.113.10/~appuser/api/change-password");
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("email",email);
                jsonParams.put("old_password",password);
                jsonParams.put("new_password",newPassword);

                huc = (HttpURLConnection) url.openConnection();
                // Each timeout is 10 seconds; hitting one throws, which leads to error code 904.
                huc.setReadTimeout(10000);
                huc.setConnectTimeout(10000);
                huc.setRequestMethod("POST");
                huc.setDoInput(true);
                huc.setDoOutput(true);

                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded rather than JSON text, for example
                // email=a%40b.c&old_password=...&new_password=..., with keys in the JSONObject's
                // iteration order.
                writer.write(getPostDataString(jsonParams));

                writer.flush();
                writer.close();
                os.close();

                // Any status other than 200 is reported with code 917 and a fixed message.
                if(huc.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    //Lectura de la respuesta de la API
                    StringBuilder response =  new Link().BReader(huc);

                    // The body read by Link.BReader must parse as
                    // {"object":{"resp":...,"message":...}}; a missing key throws and falls to the
                    // 904 branch.
                    JSONObject object = new JSONObject(response.toString());

                    JSONObject jsonObject =  object.getJSONObject("object");
                    Log.e("TEST","TEST");


                    String resp = jsonObject.getString("resp");
                    String serverMessage = jsonObject.getString("message");
                    huc.disconnect();
                    progress.dismiss();

                    // result keeps resp, but the task returns and displays message.
                    result = resp;
                    message = serverMessage;

                    if(resp.equals("1"))
                    {
                        message = serverMessage;
                        ActivityFlag = true;
                    }
                    else
                    {
                        // Any resp other than "1", such as "0", is treated as a failure with code
                        // 910 and the server's own message.
                        _errorTitle = "910";
                        message = serverMessage;
                    }
                }
                else
                {
                    _errorTitle = "917";
                    message = "Error al recibir los datos";
                }
            }
            catch (Exception e)
            {
                // Every exception lands here, including a malformed URL, an I/O failure, or bad
                // JSON in an otherwise successful 200 reply.
                _errorTitle = "904";
                message = "Se ha producido un error al establecer comunicación con el servidor, revise que tenga acceso a internet o inténtelo más tarde." ;
            }
            finally
            {
                // Runs on every path, so the connection is released even after an exception.
                if (huc != null) huc.disconnect();
            }
            return message;
        }

        /**
         * Builds key=value pairs joined by "&", encoding both sides in UTF-8; {"email":"a b"}
         * becomes "email=a+b" because URLEncoder turns spaces into "+".
         */
        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while(itr.hasNext()){

                String key= itr.next();
                Object value = params.get(key);

                // The flag keeps a "&" from appearing before the first pair.
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));

            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s)
        {
            // Dismissed here on every outcome, because the failure paths never close the dialog in
            // the background step.
            progress.dismiss();
            // A success notice uses the title "Aviso" with no code; failures show "Error:"
            // followed by the code set in doInBackground.
            if(ActivityFlag)
            {
                alertMessage("Aviso","",message);
            }
            else
            {
                alertMessage("Error:",_errorTitle,message);
            }
        }
    }

}
