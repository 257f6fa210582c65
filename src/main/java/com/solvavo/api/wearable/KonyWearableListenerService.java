/*
 * Receives Wearable Data Layer traffic in the background and forwards it to script callbacks
 * through the app's main handler. An incoming message becomes a path, a String or RawBytes payload
 * and a source node id. A changed data item becomes a path, a LuaTable of its DataMap entries and
 * a node id, with Asset entries fetched over a short-lived GoogleApiClient. When a listener is
 * registered, both paths pack the three values into a Bundle and post it. With no listener, the
 * latest event of each kind is held in static fields and replayed once the matching setter
 * registers one.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.layout.LuaValues;

public class KonyWearableListenerService extends WearableListenerService {

	private static String TAG = "KonyWearableListener..";
	/**
	 * Static so that the setters, called without a service instance, and every service instance
	 * share one listener and one pending slot per kind. A later undelivered event overwrites the
	 * earlier one.
	 */
	private static Function dataItemListener;
	private static String pendingDataItemPath;
	private static LuaTable pendingDataItemTable;
	private static String pendingDataItemNodeId;

	private static Function messageListener;
	private static String pendingMessagePath;
	private static Object pendingMessagePayload;
	private static String pendingMessageNodeId;
	private static boolean hasPendingDataItem;
	private static boolean hasPendingMessage;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Sets the data item listener.
	 * 
	 * @param listener
	 *            the new data item listener
	 */
	public static void setDataItemListener(Function listener) {
		KonyApplication.getLogger().log(0, TAG, "setDataItemListener is called");
		KonyWearableListenerService.dataItemListener = listener;
		// The pending item is consumed even when listener is null: its fields are cleared without
		// delivery, so registering null discards it.
		if (hasPendingDataItem) {
			hasPendingDataItem = false;

			if (dataItemListener != null) {
				// Replay only posts a message, so the callback itself still runs when the main
				// handler processes it.
				deliverDataItemPayload(pendingDataItemPath, pendingDataItemTable, pendingDataItemNodeId);
			}
			pendingDataItemPath = null;
			pendingDataItemTable = null;
			pendingDataItemNodeId = null;
		}
	}

	/**
	 * Sets the message listener.
	 * 
	 * @param listener
	 *            the new message listener
	 */
	public static void setMessageItemListener(Function listener) {
		KonyApplication.getLogger().log(0, TAG, "setMessageItemListener is called");
		KonyWearableListenerService.messageListener = listener;
		// Follows the same replay-and-clear rule as data items, applied to the message slot.
		if (hasPendingMessage) {
			hasPendingMessage = false;

			if (messageListener != null) {
				deliverMessagePayload(pendingMessagePath, pendingMessagePayload, pendingMessageNodeId);
			}
			pendingMessagePath = null;
			pendingMessagePayload = null;
			pendingMessageNodeId = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.gms.wearable.WearableListenerService#onMessageReceived(com.google.android.gms.wearable
	 * .MessageEvent)
	 */
	@Override
	public void onMessageReceived(MessageEvent event) {
		KonyApplication.getLogger().log(0, TAG, "onMessageReceived is called, path = " + event.getPath());
		byte[] payloadRaw = event.getData();

		Object payload = null;
		// Null or empty data leaves payload null, and it is then delivered as a null second
		// argument.
		if (((payloadRaw != null) && (payloadRaw.length > 0))) {
			try {
				// Decodes with the platform default charset. If decoding throws, the catch wraps
				// the raw bytes in a RawBytes script object instead.
				payload = Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(payloadRaw)).toString();
			} catch (CharacterCodingException e) {
				payload = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { payloadRaw });
			}
		}
		deliverMessagePayload(event.getPath(), payload, event.getSourceNodeId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.gms.wearable.WearableListenerService#onDataChanged(com.google.android.gms.wearable.
	 * DataEventBuffer)
	 */
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		LuaTable dataArgsTable = null;
		KonyApplication.getLogger().log(0, TAG, "onDataChanged is called ");
		for (Iterator iterator = dataEvents.iterator(); iterator.hasNext();) {
			DataEvent event = (DataEvent) iterator.next();

			// Only TYPE_CHANGED is handled; deletion events fall through the switch and are not
			// delivered.
			switch (event.getType()) {
			case DataEvent.TYPE_CHANGED:
				KonyJSObject object = null;
				GoogleApiClient googleApiClient = null;

				DataItem item = event.getDataItem();
				DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
				Bundle bundle = dataMap.toBundle();

				// Reset for each event so that a DataMap with no keys delivers a null table, not
				// the previous event's table.
				dataArgsTable = null;
				if (bundle.keySet().size() > 0) {
					Iterator<String> elements = bundle.keySet().iterator();
					dataArgsTable = new LuaTable(0, bundle.keySet().size());
					boolean googleAPIClientConnected = false;

					while (elements.hasNext()) {
						String key = elements.next();
						Object value = bundle.get(key);

						// Only String, Double, Boolean, byte[] and Asset values are copied. Any
						// other type, such as an Integer or a Long, is skipped without notice.
						if (value instanceof String) {
							dataArgsTable.setTable(key, (String) value);
						} else if (value instanceof Double) {
							dataArgsTable.setTable(key, (Double) value);
						} else if (value instanceof Boolean) {
							dataArgsTable.setTable(key, (Boolean) value);
						} else if (value instanceof byte[]) {
							object = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { value });
							dataArgsTable.setTable(key, object);
						} else if (value instanceof Asset) {
							// The client is built and connected at most once per event, blocking
							// for up to 500 ms, and is then reused for every Asset key in that
							// event.
							if (googleApiClient == null) {
								googleApiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
										.addApi(Wearable.API).build();
								googleAPIClientConnected = googleApiClient.blockingConnect(500, TimeUnit.MILLISECONDS)
										.isSuccess();
							}
							// If the connection failed, Asset keys are left out of the table.
							if (googleAPIClientConnected) {
								byte[] ret = readAssetBytes((Asset) value, googleApiClient);
								object = null;
								if (ret != null) {
									object = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { ret });
								}
								dataArgsTable.setTable(key, object);
							}
						}
					}
					// Disconnects only when an Asset caused a client to be built.
					if (googleApiClient != null) {
						googleApiClient.disconnect();
					}
				}

				// A data item URI carries the source node id as its host and the item path as its
				// path.
				deliverDataItemPayload(item.getUri().getPath(), dataArgsTable, item.getUri().getHost());
				break;
			}
		}
	}

	/**
	 * delivers the payload to the registered message listener.
	 * 
	 * @param path
	 *            the path of the payload delivered
	 * @param content
	 *            the payload
	 * @param id
	 *            the node id
	 */
	private static void deliverMessagePayload(String path, Object content, String id) {

		KonyApplication.getLogger().log(0, TAG, " deliverMessagePayload is called");

		if (KonyWearableListenerService.messageListener != null) {

			// The main handler receives what 1 with the listener Function in obj. The arguments
			// travel by position under key0 to key2 (path, payload, node id), plus the two flags
			// added below.
			Bundle bundle = new Bundle(3);

			bundle.putSerializable("key0", path);
			if (content != null) {
				bundle.putSerializable("key1", (Serializable) content);
			} else {
				bundle.putSerializable("key1", null);
			}
			bundle.putSerializable("key2", id);

			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = KonyWearableListenerService.messageListener;

			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);

			msg.setData(bundle);
			KonyMain.getMainHandler().sendMessage(msg);
		} else {
			// When appMode is 1, an event with no listener is dropped instead of stashed.
			if (KonyMain.appMode != 1) {
				KonyApplication.getLogger().log(0, TAG, " isPendingMessageDelivery = true");

				// Only one message is kept; a newer one replaces it.
				pendingMessagePath = path;
				pendingMessagePayload = content;
				pendingMessageNodeId = id;
				hasPendingMessage = true;
			}
		}
	}

	/**
	 * delivers the dataItem changes to the registered dataItemListener.
	 * 
	 * @param path
	 *            the path of the dataItem changed in the data node
	 * @param content
	 *            the content of the dataItem changed in the data node
	 * @param id
	 *            the id of the data node where the change has occured
	 */
	private static void deliverDataItemPayload(String path, LuaTable content, String id) {

		KonyApplication.getLogger().log(0, TAG, " deliverDataItemPayload is called");

		if (KonyWearableListenerService.dataItemListener != null) {
			Bundle bundle = new Bundle(3);

			bundle.putSerializable("key0", path);
			bundle.putSerializable("key1", content);
			bundle.putSerializable("key2", id);

			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = KonyWearableListenerService.dataItemListener;

			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);

			msg.setData(bundle);
			KonyMain.getMainHandler().sendMessage(msg);
		} else {
			if (KonyMain.appMode != 1) {
				KonyApplication.getLogger().log(0, TAG, " isPendingDataItemDelivery = true");
				pendingDataItemPath = path;
				pendingDataItemTable = content;
				pendingDataItemNodeId = id;
				hasPendingDataItem = true;
			}
		}
	}

	/**
	 * Blocks the calling thread on await until the Data API returns a result. Returns null for a
	 * null asset, a null stream or an IOException.
	 */
	public static byte[] readAssetBytes(Asset asset, GoogleApiClient googleApiClient) {
		InputStream inputStream = null;

		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		if (asset == null) {
			return null;
		}

		DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(googleApiClient, asset).await();
		inputStream = result.getInputStream();

		if (inputStream == null) {
			return null;
		}
		try {
			bis = new BufferedInputStream(inputStream);
			bos = new ByteArrayOutputStream();

			// Copies in chunks of up to 5120 bytes. A 12000-byte asset typically takes reads of
			// 5120, 5120 and 1760 before read returns -1.
			byte[] buf = new byte[5120];
			int read = -1;

			while ((read = inputStream.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, read);
			}

			bos.flush();

			return bos.toByteArray();
		} catch (IOException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
		} finally {
			// All three streams are closed on both the success path and the IOException path.
			LuaValues.closeQuietly(bis);
			LuaValues.closeQuietly(inputStream);
			LuaValues.closeQuietly(bos);
		}

		return null;
	}
}
