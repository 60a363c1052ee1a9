/*
 * Sends outgoing message wrappers over HTTP on a private handler thread and routes the replies to
 * listeners and an optional command engine. put caches wrappers that carry requests, queues them
 * to RequestHandler and returns at once. RequestHandler calls send, which POSTs the translated
 * wrapper, translates the reply and passes it to process. process matches a reply to its cached
 * request by id, raises events, and hands pairs and new requests to the command engine. The
 * wrapper sets and the listener and translator lists are shared between caller threads and the
 * handler thread, so each is guarded by a lock.
 */
package com.torsazo.android.communication.json;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;


import java.net.URI;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CommunicationManagerImpl implements CommunicationManager {

	private static String TAG = "CommunicationManagerImpl";

	/**
	 * The only message code RequestHandler acts on; messages with any other code are ignored.
	 */
	public final static int DIRECTIVE_PUT = 100;

	/**
	 * Guards both wrapper sets. The listener and translator lists are instead locked on the list
	 * objects themselves.
	 */
	private final Object mMessageWrappersLock = new Object();
	/**
	 * Dedicated looper thread on which every queued wrapper is sent, so put never blocks on the
	 * network.
	 */
	private final HandlerThread mRequestHandlerThread;
	private final RequestHandler mRequestHandler;

	/**
	 * Outgoing wrappers that carry requests, kept until process sees a wrapper with the same id.
	 */
	private final Set<MessageWrapper> mLocalMessageWrappers;
	/**
	 * Incoming wrappers that carry requests, added by process.
	 */
	private final Set<MessageWrapper> mRemoteMessageWrappers;
	private final LinkedList<CommunicationEventListener> mCommunicationEventListeners;
	/**
	 * Translators are tried in insertion order, and the first usable result wins.
	 */
	private final LinkedList<IMessageWrapperTranslator> mMessageWrapperTranslators;
	private CommandEngine mCommandEngine = null;
	/**
	 * When non-null, send uses a DefaultHttpClient whose https scheme trusts this store; when
	 * null, it uses AndroidHttpClient.
	 */
	private KeyStore mKeyStore = null;

	/*
	 * Constructors
	 */

	public CommunicationManagerImpl(String name) {
		super();
		// The thread is started before getLooper is called, because a HandlerThread only has a
		// looper once it runs.
		mRequestHandlerThread = new HandlerThread(name + "-RHT");
		mRequestHandlerThread.start();
		mRequestHandler = new RequestHandler(
				mRequestHandlerThread.getLooper());
		mLocalMessageWrappers = new HashSet<MessageWrapper>();
		mRemoteMessageWrappers = new HashSet<MessageWrapper>();
		mCommunicationEventListeners = new LinkedList<CommunicationEventListener>();
		mMessageWrapperTranslators = new LinkedList<IMessageWrapperTranslator>();
		mKeyStore = null;
	}

	/**
	 * Same setup as the other constructor, but the key store switches send to the HTTPS-capable
	 * client.
	 */
	public CommunicationManagerImpl(String name, KeyStore keyStore) {
		super();

		mRequestHandlerThread = new HandlerThread(name + "-RHT");
		mRequestHandlerThread.start();
		mRequestHandler = new RequestHandler(
				mRequestHandlerThread.getLooper());
		mLocalMessageWrappers = new HashSet<MessageWrapper>();
		mRemoteMessageWrappers = new HashSet<MessageWrapper>();
		mCommunicationEventListeners = new LinkedList<CommunicationEventListener>();
		mMessageWrapperTranslators = new LinkedList<IMessageWrapperTranslator>();
		mKeyStore = keyStore;
	}

	/**
	 * @param commandEngine
	 *            the commandEngine to set
	 */
	public void setCommandEngine(CommandEngine commandEngine) {
		// Optional. While it is null, matched replies and received requests are only reported to
		// listeners or cached, not handled.
		mCommandEngine = commandEngine;
	}

	/**
	 * @return the commandEngine
	 */
	public CommandEngine getCommandEngine() {
		return mCommandEngine;
	}

	public CommandEventListener getCommandListener() {
		return mCommandEventListener;
	}

	/**
	 * Runs on the caller's thread and ignores null with no event. It reports ACTION_PUT success as
	 * soon as the wrapper is queued, before any network work.
	 */
	public void put(MessageWrapper localMessageWrapper) {
		if (localMessageWrapper != null) {
			// cache it if there is a request in it, before the handler thread can send it and
			// process the reply
			if (localMessageWrapper.hasRequests()) {
				// Wrappers without requests are never cached, so a reply to one of them finds no
				// match in process.
				synchronized (mMessageWrappersLock) {
					mLocalMessageWrappers.add(localMessageWrapper);
				}
			}

			// put it into the request message queue
			final Message message = mRequestHandler.obtainMessage();
			message.what = DIRECTIVE_PUT;
			message.obj = localMessageWrapper;
			// sendMessage returns at once. send runs later on the handler thread, in queue order.
			mRequestHandler.sendMessage(message);

			// send event here.
			final CommunicationEvent communicationEvent = new CommunicationEvent(
					CommunicationEvent.ACTION_PUT,
					CommunicationEvent.RESULT_SUCCEEDED, localMessageWrapper);
			// Listeners are called synchronously on the thread that called put.
			sendCommunicationEvent(communicationEvent);
		}
	}

	/**
	 * Public, and also called from send on the handler thread. One wrapper can both answer an
	 * earlier request and carry new requests, so both branches may run for it.
	 */
	public void process(MessageWrapper remoteMessageWrapper) {
		if (remoteMessageWrapper != null) {
			// find the cached local request this message answers
			final MessageWrapper localMessageWrapper = getMatchedLocalMessageWrapper(remoteMessageWrapper);
			if (localMessageWrapper != null) {
				synchronized (mMessageWrappersLock) {
					// Removing the match first means a second reply with the same id no longer
					// matches and gets no ACTION_RESPONSE event.
					mLocalMessageWrappers.remove(localMessageWrapper);
				}

				final CommunicationEvent communicationEvent = new CommunicationEvent(
						CommunicationEvent.ACTION_RESPONSE,
						CommunicationEvent.RESULT_SUCCEEDED,
						remoteMessageWrapper);
				sendCommunicationEvent(communicationEvent);

				// The command engine receives the pair only after listeners have been notified.
				commandEngineHandleResponses(localMessageWrapper,
						remoteMessageWrapper);
			}

			// cache it if there is a request in it
			if (remoteMessageWrapper.hasRequests()) {

				synchronized (mMessageWrappersLock) {
					mRemoteMessageWrappers.add(remoteMessageWrapper);
				}

				// Requests go to the command engine, if one is set, after they are cached.
				commandEngineHandleRequests(remoteMessageWrapper);
			}
		}
	}

	/**
	 * Performs one blocking HTTP POST and reports each stage through events. It is reached through
	 * RequestHandler on the handler thread. The finally block shuts the client's connection
	 * manager down on every path where a client was created.
	 */
	public void send(MessageWrapper localMessageWrapper) {
		if (localMessageWrapper != null) {
			HttpClient httpclient = null;
			HttpPost httpPost = null;
			try {
				final URI targetUri = localMessageWrapper.getSendTargetUri();
				Log.d(TAG, "send, targetUri=" + targetUri);
				httpPost = new HttpPost(targetUri);

				// This is null when no translator gives a non-blank string. StringEntity rejects a
				// null string, so the general catch below then reports an ACTION_SEND failure.
				String remoteMessageStr = translatorTranslateToString(localMessageWrapper);

				StringEntity entity = new StringEntity(remoteMessageStr,
						"UTF-8");
				httpPost.setEntity(entity);

				if (mKeyStore != null) {
					httpclient = createHttpsClient();
				} else {
					httpclient = createHttpClient();
				}

				HttpResponse response = httpclient.execute(httpPost);

				final int statusCode = response.getStatusLine().getStatusCode();
				Log.d(TAG, "send, statusCode=" + statusCode);
				// Any 2xx status counts as delivered. A 200 reports ACTION_SEND success and then
				// reads the body, while a 404 or 500 aborts the request and reports ACTION_SEND
				// failure.
				if (statusCode >= 200 && statusCode < 300) {
					final CommunicationEvent communicationEvent = new CommunicationEvent(
							CommunicationEvent.ACTION_SEND,
							CommunicationEvent.RESULT_SUCCEEDED,
							localMessageWrapper);
					sendCommunicationEvent(communicationEvent);

					// Reading or translating the reply fails separately: the send stays a success,
					// but an ACTION_RECEIVE failure with a null wrapper follows.
					try {
						remoteMessageStr = EntityUtils.toString(response
								.getEntity());
						MessageWrapper remoteMessageWrapper = translatorTranslateToMessageWrapper(remoteMessageStr);

						// A reply that no translator recognises yields null and is dropped without
						// any event.
						if (remoteMessageWrapper != null) {
							final CommunicationEvent communicationEvent2 = new CommunicationEvent(
									CommunicationEvent.ACTION_RECEIVE,
									CommunicationEvent.RESULT_SUCCEEDED,
									remoteMessageWrapper);
							sendCommunicationEvent(communicationEvent2);

							// process runs here on the handler thread, so the listeners and
							// command engine it calls also run on that thread.
							process(remoteMessageWrapper);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (httpPost != null && !(httpPost.isAborted())) {
							httpPost.abort();
						}

						final CommunicationEvent communicationEvent2 = new CommunicationEvent(
								CommunicationEvent.ACTION_RECEIVE,
								CommunicationEvent.RESULT_FAILED, null);
						sendCommunicationEvent(communicationEvent2);
					}

				} else {
					if (httpPost != null && !(httpPost.isAborted())) {
						httpPost.abort();
					}

					final CommunicationEvent communicationEvent = new CommunicationEvent(
							CommunicationEvent.ACTION_SEND,
							CommunicationEvent.RESULT_FAILED,
							localMessageWrapper);
					sendCommunicationEvent(communicationEvent);
				}
			} catch (ConnectTimeoutException e) {
				final CommunicationEvent communicationEvent = new CommunicationEvent(
						CommunicationEvent.ACTION_SEND,
						CommunicationEvent.RESULT_FAILED, localMessageWrapper);
				sendCommunicationEvent(communicationEvent);
				e.printStackTrace();
				if (httpPost != null && !(httpPost.isAborted())) {
					httpPost.abort();
				}
			} catch (Exception e) {
				final CommunicationEvent communicationEvent = new CommunicationEvent(
						CommunicationEvent.ACTION_SEND,
						CommunicationEvent.RESULT_FAILED, localMessageWrapper);
				sendCommunicationEvent(communicationEvent);
				e.printStackTrace();
				if (httpPost != null && !(httpPost.isAborted())) {
					httpPost.abort();
				}
			} finally {
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
	}

	/**
	 * Linear scan under the wrapper lock. It returns the first cached wrapper whose id equals the
	 * reply's, or null when none matches or the argument is null.
	 */
	private MessageWrapper getMatchedLocalMessageWrapper(
			MessageWrapper remoteMessageWrapper) {
		if (remoteMessageWrapper != null) {
			synchronized (mMessageWrappersLock) {
				for (MessageWrapper current : mLocalMessageWrappers) {
					if (current != null
							&& current.getId() == remoteMessageWrapper.getId()) {
						return current;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Refuses null and duplicates with false, and returns true only when the list grew.
	 */
	public boolean addCommunicationEventListener(
			CommunicationEventListener communicationEventListener) {
		if (communicationEventListener == null) {
			return false;
		}

		synchronized (mCommunicationEventListeners) {
			if (!mCommunicationEventListeners
					.contains(communicationEventListener)) {
				mCommunicationEventListeners.add(communicationEventListener);
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns false for null or for a listener that was never registered.
	 */
	public boolean removeCommunicationEventListener(
			CommunicationEventListener communicationEventListener) {
		if (communicationEventListener == null) {
			return false;
		}

		synchronized (mCommunicationEventListeners) {
			if (mCommunicationEventListeners
					.contains(communicationEventListener)) {
				mCommunicationEventListeners.remove(communicationEventListener);
				return true;
			}
		}

		return false;
	}

	/**
	 * Insertion order decides which translator the two translate methods try first. Null and
	 * duplicates are refused with false.
	 */
	public boolean addMessageWrapperTranslator(
			IMessageWrapperTranslator messageWrapperTranslator) {
		if (messageWrapperTranslator == null) {
			return false;
		}

		synchronized (mMessageWrapperTranslators) {
			if (!mMessageWrapperTranslators.contains(messageWrapperTranslator)) {
				mMessageWrapperTranslators.add(messageWrapperTranslator);
				return true;
			}
		}

		return false;
	}

	public boolean removeMessageWrapperTranslator(
			IMessageWrapperTranslator messageWrapperTranslator) {
		if (messageWrapperTranslator == null) {
			return false;
		}

		synchronized (mMessageWrapperTranslators) {
			if (mMessageWrapperTranslators.contains(messageWrapperTranslator)) {
				mMessageWrapperTranslators.remove(messageWrapperTranslator);
				return true;
			}
		}

		return false;
	}

	/**
	 * Listeners run synchronously while the list lock is held. Registration calls from other
	 * threads wait until dispatch ends, and a listener must not add or remove listeners from
	 * inside its callback, because the list is being iterated.
	 */
	private void sendCommunicationEvent(
			CommunicationEvent communicationManagerEvent) {
		if (communicationManagerEvent != null) {
			synchronized (mCommunicationEventListeners) {
				for (CommunicationEventListener communicationManagerEventListener : mCommunicationEventListeners) {
					communicationManagerEventListener
							.onReceiveCommunicationEvent(communicationManagerEvent);
				}
			}
		}
	}

	/**
	 * This class is to handle the request/response under another thread, so
	 * that the listener of the RequestHandlerThread won't be blocked.
	 * 
	 */
	private final class RequestHandler extends Handler {

		public RequestHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Messages are handled one at a time on the handler thread, so queued wrappers are sent
		 * strictly in put order.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case DIRECTIVE_PUT:
				send((MessageWrapper) msg.obj);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Returns 0 after quitting the looper and -1 if quit threw. HandlerThread.quit discards
	 * messages still queued, so wrappers put but not yet sent are never sent.
	 */
	public int destroy() {
		int status = 0;
		try {
			mRequestHandlerThread.quit();
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		return status;
	}

	/**
	 * Listener handed out by getCommandListener; its callback has an empty body.
	 */
	private final CommandEventListener mCommandEventListener = new CommandEventListener() {
		public void onReceiveCommandEvent(CommandEvent commandEvent) {
		}
	};

	/**
	 * The connect timeout is 3 * 60 * 1000 = 180000 ms and the socket read timeout is 6 * 60 *
	 * 1000 = 360000 ms.
	 */
	private HttpClient createHttpClient() {
		AndroidHttpClient httpclient = AndroidHttpClient
				.newInstance("AppStoreClient/1.0");
		HttpParams httpParams = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 6 * 60 * 1000);
		return httpclient;
	}

	/**
	 * Registers plain http on port 80 and, when a key store is set, https on port 443 with an
	 * SSLSocketFactory using that store as its trust store. Any exception makes this return null.
	 */
	private HttpClient createHttpsClient() {
		HttpClient httpclient = null;
		try {
			DefaultHttpClient ret = new DefaultHttpClient();

			// Register for port 80 and 443
			SchemeRegistry registry = ret.getConnectionManager().getSchemeRegistry();
			Scheme s = new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80);
			registry.register(s);

			if (mKeyStore != null) {
				Scheme ssl = new Scheme("https", new SSLSocketFactory(mKeyStore), 443);
				registry.register(ssl);
			}

			httpclient = ret;
		} catch (Exception e) {
			e.printStackTrace();
			httpclient = null;
		}

		return httpclient;
	}

	private void commandEngineHandleResponses(MessageWrapper localMessageWrapper,
			MessageWrapper remoteMessageWrapper) {
		if (mCommandEngine != null) {
			mCommandEngine.handleResponses(localMessageWrapper, remoteMessageWrapper);
		}
	}

	private void commandEngineHandleRequests(MessageWrapper remoteMessageWrapper) {
		if (mCommandEngine != null) {
			mCommandEngine.handleRequests(remoteMessageWrapper);
		}
	}

	/**
	 * Asks each translator in order and returns the first result that is neither null nor
	 * whitespace-only. It returns null when the list is empty or every translator declines.
	 * Translation runs under the list lock, so add and remove calls wait for it.
	 */
	private String translatorTranslateToString(
			MessageWrapper localMessageWrapper) {
		synchronized (mMessageWrapperTranslators) {
			String ret = null;
			int size = mMessageWrapperTranslators.size();
			for (int i = 0; i < size; i++) {
				IMessageWrapperTranslator translator = mMessageWrapperTranslators
						.get(i);
				String remoteMessage = translator
						.translateToString(localMessageWrapper);
				if (!(remoteMessage == null || remoteMessage.trim().length() == 0)) {
					ret = remoteMessage;
					break;
				}
			}

			return ret;
		}
	}

	/**
	 * Returns the first non-null wrapper from the translators in order, or null when every one
	 * declines or none is registered.
	 */
	private MessageWrapper translatorTranslateToMessageWrapper(
			String remoteMessageString) {
		synchronized (mMessageWrapperTranslators) {
			int size = mMessageWrapperTranslators.size();
			for (int i = 0; i < size; i++) {
				IMessageWrapperTranslator translator = mMessageWrapperTranslators
						.get(i);
				MessageWrapper ret = translator
						.TranslateToMessageWrapper(remoteMessageString);
				if (ret != null) {
					return ret;
				}
			}

			return null;
		}
	}

}
