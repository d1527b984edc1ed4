/*
 * Downloads one image over HTTP GET off the UI thread for NLoginSimpleAddIdActivity. onPostExecute
 * puts a decoded bitmap into its loginView, then always invokes its loginListener callback, even
 * when the download failed.
 */
package com.quanenix.app.ncamera.applogin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.evnotra.xji.ncamera.common.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class SimpleAddIdImageTask
  extends AsyncTask {
    
    final NLoginSimpleAddIdActivity activity;
    
    String url = null;
    
    public SimpleAddIdImageTask(NLoginSimpleAddIdActivity activity, String url2) {
        this.activity = activity;
        url = url2;
    }

    @Override
    protected final Object doInBackground(Object[] arrayOfObject) {
        return downloadBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // null when the request threw or the bytes could not be decoded; the image is then left
        // unchanged.
        Bitmap bitmap = (Bitmap)result;
        if (bitmap != null) {
            this.activity.loginView.setImage(bitmap);
        }
        this.activity.loginListener.onCallback();
    }
    
    private Bitmap downloadBitmap() {
        // Each call gets a fresh client, shut down in finally after the stream is closed.
        HttpClient httpclient = new DefaultHttpClient();
        InputStream in = null;
        
        try {
            in = httpclient.execute(new HttpGet(url)).getEntity().getContent();
            // Decoding finishes before finally closes the stream.
            return BitmapFactory.decodeStream(in);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(in);
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }
}
