/*
 * Sends a report to the URL from AppInitializer.getReportUrl. loadRemote takes param key 1071,
 * builds form pairs from either a plain String or a ReportPayload, executes the request, drains
 * the response and then aborts the request. Both loadRemote and loadLocal return a new
 * ReportPayload, so call never sees a null result here, and handleResult does nothing with it.
 * onCancel aborts a request still held in the field.
 */
package com.evnotra.xji.ncamera.model.datamanager.transaction;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.model.datamanager.ReportPayload;
import com.evnotra.xji.ncamera.model.network.bearer.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportTransaction extends AbstractTransaction<ReportPayload> {

	public static final String TAG = ReportTransaction.class.getSimpleName();
	private HttpRequest request;

	/**
	 * Never set to anything but false, so both branches always execute the request.
	 */
	private boolean reuseConnection = false;

	@Override
	protected final ReportPayload loadLocal() {
		ReportPayload fb = new ReportPayload();
		return fb;
	}

	@Override
	protected final ReportPayload loadRemote() throws IOException {

        /////////////////////////从参数中获取出数据，然后进行的是//////////////////////////////////////////////////////
		Object payload = getParams().get(1071);

		if (payload != null) {

			// If the report URL doesn't parse, parseUri gives null and that null goes to
			// HttpRequest.
			request = new HttpRequest(parseUri(AppInitializer.getReportUrl()));

			if (payload instanceof String) {
				// A String payload fills a and sets fixed values for i, nsc, m and u. The
				// ReportPayload branch also sends r and takes all six values from getters.
				String barcode = (String) payload;

				List<NameValuePair> pairs = new ArrayList<>();
				pairs.add(new BasicNameValuePair("a",barcode));//初始化数据a
				pairs.add(new BasicNameValuePair("i","1"));//初始化数据
				pairs.add(new BasicNameValuePair("nsc","androidapp.camera"));//初始化数据
				pairs.add(new BasicNameValuePair("m","2"));//初始化数据
				pairs.add(new BasicNameValuePair("u","about:blank"));//初始化数据
				request.setParams(pairs);//把集合数据交给 setParams() 方法
				if (!reuseConnection) { //如果不可重用
					HttpEntity entity = request.execute();

					if (entity != null) {
						// consumeContent drains the response body before the request is aborted
						// below.
						entity.consumeContent(); //如果不为空就读取来自其连接的输入字节流的内容
					}
				}
			} else if (payload instanceof ReportPayload) { ////如果payload能够转换成ReportPayload

				ReportPayload params = (ReportPayload) payload;

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("a", params.getContent()));
				pairs.add(new BasicNameValuePair("i", params.getId()));//获取i
				pairs.add(new BasicNameValuePair("r", params.getReferrer()));
				pairs.add(new BasicNameValuePair("nsc", params.getSource()));
				pairs.add(new BasicNameValuePair("m", params.getMode()));
				pairs.add(new BasicNameValuePair("u", params.getUrl()));
                //把List<NameValuePair> pairs交给 HttpRequest 的 setParams 方法
				request.setParams(pairs);
				if (!reuseConnection) {
					HttpEntity entity = request.execute();

					if (entity != null) {
						entity.consumeContent();
					}
				}
            //////////////////////////////////上面的我们发送数据出去////////////////
			}
		}
		// Clearing the field after the abort leaves a later onCancel nothing to abort.
		if (request != null) {
			request.abort();
			request = null;
		}
		return new ReportPayload();
	}

	@Override
	protected final void handleResult(ReportPayload result) {
	}

	@Override
	public final void onCancel() {
		super.onCancel();
		// Reads the field once, so the null check and the abort use the same request even if
		// loadRemote clears the field meanwhile.
		HttpRequest current = request;
		if (current != null) {
			current.abort();
		}
	}
}
