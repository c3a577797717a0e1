package com.gallalix.niksgps;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.app.AlertDialog;
import android.os.Build;
import android.widget.Toast;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the weather data response and shows it in a dialog on the main activity.
 */
class WeatherCallback implements Callback {
    final MainActivity activity; // Direct reference to the main activity

    /**
     * Constructor to initialize the callback with the main activity.
     * @param activity The instance of MainActivity.
     */
    WeatherCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles a successful or unsuccessful response from the weather API.
     * Processes the JSON data and updates the UI with formatted weather information.
     * @param call The call that triggered this callback.
     * @param response The response from the server.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The early return needs both checks to fail, so a status of 200 alone is enough to go on
        // to parsing.
        if (!response.isSuccessful() && response.code() != 200) {  // Upon receiving an unsuccessful response
            // On main thread, display an error message with Toast message
            activity.handler.post(() ->  Toast.makeText(activity,
                        "Error occurred. Please try again later in few mins", Toast.LENGTH_SHORT)
                        .show());
            response.close();
            return;
        }
        ResponseBody body = response.body();  // Else, obtain the response body
        if (body != null) {
            try {  // and display weather data
                // Set before parsing so that, if a JSONException stops parsing partway,
                // weatherInfo holds this error text and not stale data from an earlier call.
                activity.weatherInfo = "Error occurred. Please try again later.";
                JSONObject jsonObject = new JSONObject(body.string());
                JSONObject coord = jsonObject.getJSONObject("coord");
                double lat = coord.getDouble("lat");
                String latitude = Math.abs(lat) + (lat < 0 ? "°S" : "°N");
                double lon = coord.getDouble("lon");
                String longitude = Math.abs(lon) + (lon < 0 ? "°W" : "°E");
                JSONArray weather = jsonObject.getJSONArray("weather");
                // An empty "weather" array throws here, and the catch below turns that into the
                // "Data is not available" toast.
                String conditions = weather.getJSONObject(0).getString("main");
                JSONObject main = jsonObject.getJSONObject("main");
                double temp1 = main.getDouble("temp");
                // "temp" is read as Kelvin, and the cast truncates toward zero. For example, 293.9
                // K becomes 20.75, which is shown as 20.
                int temp = (int) (temp1 - 273.15);
                // This uses integer arithmetic. For example, 20 gives 180/5+32 = 68, and -7 gives
                // -63/5+32 = -12+32 = 20.
                String temperature = temp + "°C (" + ((9 * temp) / 5 + 32) + "°F)";
                String pressure = main.getInt("pressure") + " hPA";
                String humidity = main.getInt("humidity") + "%";
                JSONObject wind = jsonObject.getJSONObject("wind");
                double windSpeed = wind.getDouble("speed");
                // "speed" is taken as m/s, with 2.23694 mph and 3.6 km/h per m/s. For example, 5
                // m/s shows as "11 MPH (18 km/h)".
                String windSpeedFormatted = Math.round(2.23694 * windSpeed) + " MPH" + " (" + Math.round(windSpeed * 3.6) + " km/h)";
                double deg = wind.getDouble("deg");
                int dirCount = 16;
                String[] siderealDirections = new String[]{"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
                // There are 16 sectors of 22.5°, and +0.5 rounds to the nearest one. The modulo
                // wraps the top back to N, so 350° gives 15.56+0.5 = 16, and 16 % 16 = 0, which is
                // N. 100° gives index 4, which is E.
                String siderealDirection = siderealDirections[(int) ((deg / (360.0 / dirCount)) + 0.5) % dirCount];
                JSONObject clouds = jsonObject.getJSONObject("clouds");
                String cloud = clouds.getInt("all") + "%";
                JSONObject sys = jsonObject.getJSONObject("sys");
                // Convert the timestamps from seconds to milliseconds
                long sunrise = (long) (sys.getDouble("sunrise") * 1000);
                long sunset = (long) (sys.getDouble("sunset") * 1000);
                // java.time is only available from API 26, so older devices get the same text
                // without the sunrise and sunset lines.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The timestamps are converted in the device's default zone, not the zone of
                    // the reported coordinates.
                    LocalDateTime instantSunrise = LocalDateTime.ofInstant
                            (Instant.ofEpochMilli(sunrise), ZoneId.systemDefault());
                    LocalDateTime instantSunset = LocalDateTime.ofInstant
                            (Instant.ofEpochMilli(sunset), ZoneId.systemDefault());
                    activity.weatherInfo = "Latitude = " + latitude + "\nLongitude = " + longitude + "\nConditions = " + conditions + "\nTemperature = " +
                            temperature + "\nPressure = " + pressure + "\nHumidity = " + humidity + "\nWind speed = " + windSpeedFormatted +
                            "\nWind Direction = " + siderealDirection + "\nCloud coverage = " + cloud + "\nSunrise = " +
                            instantSunrise.toLocalTime() + "\nSunset = " + instantSunset.toLocalTime();
                }
                else{
                    activity.weatherInfo = "Latitude = " + latitude + "\nLongitude = " + longitude + "\nConditions = " + conditions + "\nTemperature = " +
                            temperature + "\nPressure = " + pressure + "\nHumidity = " + humidity + "\nWind speed = " + windSpeedFormatted +
                            "\nWind Direction = " + siderealDirection + "\nCloud coverage = " + cloud;
                }
                // The dialog is built on the main thread. It reads activity.weatherInfo when the
                // post runs, not when it was queued.
                activity.handler.post(() -> {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.weather))
                            .setMessage(activity.weatherInfo)   // with the weather details as message and
                            .setPositiveButton("Dismiss", null)   // a dismiss button.
                            .setIcon(R.drawable.ic_cloud).show();
                    activity.styleDialog(dialog);
                });
            } catch (JSONException e) {
                activity.handler.post(() ->  Toast.makeText(activity,
                        "Data is not available at this time", Toast.LENGTH_SHORT)
                        .show());
            }
        }
        else{
            // This is reached when the body is null.
            activity.handler.post(() ->  Toast.makeText(activity,
                    "Invalid response from server", Toast.LENGTH_SHORT)
                    .show());
        }
    }

    /**
     * Display a Toast message informing that a network error has occurred.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        activity.handler.post(() -> Toast.makeText(activity,
                    "Network error. Please try again later", Toast.LENGTH_SHORT)
                    .show());
    }
}
