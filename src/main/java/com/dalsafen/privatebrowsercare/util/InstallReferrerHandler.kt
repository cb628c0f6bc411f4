/*
 * Reads the install referrer once a connection to the referrer service is set up. When the
 * referrer string is non-empty, a background task reports it in an HTTPS GET together with the
 * device model, OS release, manufacturer, advertising ID and a random number. Control runs from
 * getInstallReferrer through the setup callback and getReferrerDetails into ReferrerAsync. The
 * referrer connection is closed both on a failed setup and after the details are read. After each
 * request attempt, whatever its outcome, a preference marks the referrer as handled.
 */
package com.dalsafen.privatebrowsercare.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.Random
import javax.net.ssl.HttpsURLConnection

class InstallReferrerHandler {
    /**
     * Only an OK setup response goes on to read referrer details. Other response codes end the
     * connection; service disconnects are ignored.
     */
    fun getInstallReferrer(context: Context) {

        try {

            // A new client is built on each call, and each client is ended exactly once by one of
            // the two paths below.
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            getReferrerDetails(context, referrerClient)
                        }
                        else -> {
                            referrerClient.endConnection()
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getReferrerDetails(context: Context, referrerClient: InstallReferrerClient?) {
        if (referrerClient == null) return
        try {
            // Reading the details can throw RemoteException; the finally block ends the connection
            // either way, so this client is never reused.
            val response: ReferrerDetails = referrerClient.installReferrer
            Log.e(
                "referrer",
                "referrer  " + response.installReferrer + " play store params " + response.googlePlayInstantParam
            )
            val referrerUrl = response.installReferrer
            // TextUtils.isEmpty is also true for null, so these two checks together skip null and
            // empty strings alike.
            if (referrerUrl != null) {
                if (!TextUtils.isEmpty(referrerUrl)) {
                    // Hands the network work to a background task, where the referrer arrives as
                    // str[0].
                    ReferrerAsync(context).execute(referrerUrl)
                }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            referrerClient.endConnection()
        }
    }

    /**
     * An inner class, so it can call the outer readStream.
     */
    private inner class ReferrerAsync(var context: Context) : AsyncTask<String, Void, Void>() {


        @SuppressLint("HardwareIds")
        override fun doInBackground(vararg str: String?): Void? {
            var urlConnection: HttpsURLConnection? = null
            try {
                try {
                    // Fetching the advertising ID blocks, which is why it runs in doInBackground.
                    // If it throws, no request is made, but the finally block still runs.
                    val adId = AdvertisingIdClient.getAdvertisingIdInfo(context).id
                    // The referrer is appended raw as query parameters; only spaces are escaped on
                    // the next line.
                    var data = "https://www.tracker.example/InstallTracking.aspx?productId=59&"+str[0]+"&device_name="+ Build.MODEL+"&os_version="+ Build.VERSION.RELEASE+"&random_number="+nextLong()+"&ad_id="+adId+"&device_type="+Build.MANUFACTURER

                    // Replaces every single space, so a model such as "Pixel 7" becomes
                    // "Pixel%207".
                    data = data.replace(" ".toRegex(), "%20")
                    val url = URL(data)
                    urlConnection = url.openConnection() as HttpsURLConnection
                    // With redirects off, a 3xx reply does not equal HTTP_OK, so its body is not
                    // read.
                    urlConnection.instanceFollowRedirects = false
                    if (urlConnection.responseCode == HttpsURLConnection.HTTP_OK) {
                        Log.e("response", readStream(urlConnection.inputStream))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    urlConnection?.disconnect()
                    // Runs in the finally block, so the flag is stored even when the request threw
                    // or returned a non-OK code.
                    Preferences.setInstallReferrer("true")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
        }
    }


    /**
     * Lines are joined without separators, so "a\nb" becomes "ab". On an IOException, whatever was
     * read so far is returned.
     */
    private fun readStream(`in`: InputStream?): String {
        val response = StringBuffer()
        var bufferedReader: BufferedReader? = null
        try {
            bufferedReader = BufferedReader(InputStreamReader(`in`))
            var inputLine: String?
            while (bufferedReader.readLine().also { inputLine = it } != null) response.append(inputLine)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return response.toString()

    }

    companion object{

        /**
         * nextDouble returns a value in [0, 1), so the scaled and truncated result runs from 0 to
         * 1234566 inclusive. A fresh Random is created on each call.
         */
        private fun nextLong(): Long {
            val range = 1234567
            return (Random().nextDouble() * range).toLong()
        }

    }

}
