// Stands in for the full app's sign-in, which is not in this commit: for a user of the REST stand-in's
// data file (stubs/server/rest-data.json) it writes the session values the code reads into the "DATA"
// preferences, as a sign-in with the company's account ("LOG" = "zalrira") would.
package com.zalrira.zalrira.stubs;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignIn
{
    public static void signIn(Context context, String email)
    {
        try
        {
            JSONArray users = RestServer.load().getJSONArray("users");
            for (int i = 0; i < users.length(); i++)
            {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("email").equals(email))
                {
                    context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                            .putString("EMAIL", email)
                            .putString("NAME", user.getString("first_name"))
                            .putString("FAMILY_NAME", user.getString("last_name"))
                            .putString("AREA", user.getString("id_area"))
                            .putString("ROLE", user.getString("role"))
                            .putString("LOG", "zalrira")
                            .putBoolean("LOGGED", true)
                            .commit();
                    return;
                }
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("No user " + email + " in the data file");
    }
}
