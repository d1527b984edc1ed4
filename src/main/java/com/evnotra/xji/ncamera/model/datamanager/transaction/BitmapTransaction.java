/*
 * Downloads an image. loadRemote reads a URL string from param key 1070, fetches it with
 * HttpRequest and decodes the response content into a Bitmap. handleResult passes that Bitmap to
 * the listener's onFailure callback with code 1008. loadLocal returns null, so without a bearer
 * call throws ConnectException unless statusCode was changed. onCancel aborts the request kept in
 * the field.
 */
package com.evnotra.xji.ncamera.model.datamanager.transaction;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evnotra.xji.ncamera.model.network.bearer.HttpRequest;

import java.io.IOException;
import java.net.URI;

public class BitmapTransaction extends AbstractTransaction<Bitmap> {

    private HttpRequest request;
    // ***************************************
    // finalAbstractTransaction related methods
    // ***************************************

    @Override
    protected final Bitmap loadLocal() {
        return null;
    }

    @Override
    protected final Bitmap loadRemote() throws IOException {
        Bitmap bitmap = null;
        // Key 1070 must hold a String, or the cast throws ClassCastException. An unparsable URL
        // leaves bitmap null.
        URI uri = parseUri((String) getParams().get(1070));

        // Fetch Bitmap
        if (uri != null) {
            request = new HttpRequest(uri);
            // decodeStream yields null when the bytes aren't a decodable image.
            bitmap = BitmapFactory.decodeStream(request.execute().getContent());
        }
        return bitmap;
    }

    @Override
    protected final void handleResult(Bitmap bitmap) {
        getListener().onFailure(1008, bitmap, null,
                null);
    }

    // ***************************************
    // Transaction related methods
    // ***************************************
    @Override
    public final void onCancel() {
        super.onCancel();

        // Terminate request.
        if (request != null) {
            request.abort();
        }
    }
}
