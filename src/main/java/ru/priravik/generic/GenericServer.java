/*
 * Bound Android service that talks to clients only through a Messenger and keeps a map from random
 * client ids to their reply Messengers. Every incoming message is copied and processed on its own
 * new thread, so registration, unregistration and subclass handleMessage calls may run
 * concurrently. All access to the client map is synchronized on the map itself. Subclasses answer
 * a request with replyToMsg, which routes by the client id in arg2, or broadcast with
 * sendToAllClients, which also drops clients whose binder is dead or whose send fails.
 */
package ru.priravik.generic;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Базовый сервис, обслуживающий клиентов через Messenger.
 * 
 * msg.what = -1 - регистрация клиента, в ответе arg2 - выданный идентификатор клиента;
 * msg.what = -2 - отмена регистрации клиента с идентификатором arg2;
 * остальные сообщения зарегистрированных клиентов передаются в handleMessage().
 */
public abstract class GenericServer extends Service {
	/**
	 * Returned from onUnbind; true asks the system to call onRebind when clients bind again
	 * instead of onBind.
	 */
	protected boolean keepRunning;

	// When binding to the service, we return an interface to our messenger for
	// sending messages to the service.
	private final IncomingHandler handler = new IncomingHandler(this);
	private int applicationVersionCode;

	private static class IncomingHandler extends Handler {
		private final GenericServer server;

		private IncomingHandler(GenericServer server) {
			this.server = server;
		}

		@Override
		public void handleMessage(Message msg) {
			// One thread per message, so two messages from the same client carry no ordering
			// guarantee.
			new Thread(new AsyncRunner(msg)).start();
		}

		private class AsyncRunner implements Runnable {
			private final Message msg;

			public AsyncRunner(Message msg) {
				// The copy is needed because the Looper recycles the original Message once
				// handleMessage returns, before the new thread reads it.
				this.msg = new Message();
				this.msg.copyFrom(msg);
			}

			@Override
			public void run() {
				server.privateHandleMessage(msg);
			}
		}
	}

	private final Messenger mMessenger = new Messenger(handler);
	private final SparseArray<Messenger> clients = new SparseArray<Messenger>();
	private final Random rnd = new SecureRandom();

	@Override
	public IBinder onBind(Intent arg0) {
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// If the lookup throws, the field keeps its default of 0.
			applicationVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Throwable e) {
		}
	}

	protected void onRegister(int clientId) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return keepRunning;
	}

	protected void onUnregister(int clientId) {
	}

	private void privateHandleMessage(Message msg) {
		if (msg.what == -1) {
			// регистрация клиента
			Message reply = new Message();
			reply.copyFrom(msg);
			synchronized (clients) {
				do {
					// Runs under the lock, so two concurrent registrations cannot receive the same
					// id; the loop rejects 0 and any id already in the map.
					reply.arg2 = rnd.nextInt() ^ rnd.nextInt();
				} while (reply.arg2 == 0 || clients.indexOfKey(reply.arg2) >= 0);
				clients.put(reply.arg2, msg.replyTo);
				// The reply keeps what = -1 and the caller's arg1 and carries the new id in arg2,
				// so the client can match it to its request.
				replyToMsg(reply);
			}
			// Called outside the lock, after the reply has been sent.
			onRegister(reply.arg2);
		} else if (msg.what == -2) {
			// отмена регистрации клиента
			boolean clientExists = false;
			synchronized (clients) {
				clientExists = (clients.indexOfKey(msg.arg2) >= 0);
			}
			// onUnregister runs while the client is still in the map, and removal happens in a
			// separate lock block afterwards.
			if (clientExists) {
				onUnregister(msg.arg2);
				synchronized (clients) {
					clients.remove(msg.arg2);
				}
			}
		} else {
			synchronized (clients) {
				// Messages whose arg2 names no registered client are dropped without a reply.
				if (clients.indexOfKey(msg.arg2) < 0)
					return;
			}
			handleMessage(msg);
		}
	}

	protected abstract void handleMessage(Message msg);

	protected void replyToMsg(Message msg) {
		replyToMsg(msg, msg.what, null);
	}

	protected void replyToMsg(Message msg, int what, Bundle data) {
		replyToMsg(msg, what, data, null);
	}

	protected void replyToMsg(Message msg, int what, Bundle data, Object obj) {
		// Unknown ids give a null Messenger, so nothing is sent; the caller's arg1 and client id
		// are echoed back.
		sendMsg(clients.get(msg.arg2), what, msg.arg1, msg.arg2, data, obj);
	}

	protected static boolean sendMsg(Messenger messenger, int what, int arg1, int arg2, Bundle data) {
		return sendMsg(messenger, what, arg1, arg2, data, null);
	}

	protected static boolean sendMsg(Messenger messenger, int what, int arg1, int arg2, Bundle data, Object obj) {
		// Returns false for a null messenger or when the send throws RemoteException.
		if (messenger != null) {
			try {
				Message msg = new Message();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = obj;
				msg.setData(data);
				messenger.send(msg);
				return true;
			} catch (RemoteException e) {
			}
		}
		return false;
	}

	/**
	 * Рассылка сообщения всем клиентам
	 */
	protected void sendToAllClients(int what, Bundle data) {
		// exceptId -1 with tag 0.
		sendToAllClients(what, data, -1, 0);
	}

	// exceptId - клиент, которому сообщение не посылается
	// tag передаётся клиентам в arg1
	protected void sendToAllClients(int what, Bundle data, int exceptId, int tag) {
		synchronized (clients) {
		int count = clients.size();
		if (count > 0) {
			// обход с конца, чтобы удаление клиента не сдвигало ещё не пройденные индексы
			for (int i = count - 1; i >= 0; --i) {
				int clientId = clients.keyAt(i);
            	if(clientId!=exceptId){
					Messenger client = clients.valueAt(i);
					// Each client receives the tag in arg1 and its own id in arg2. Clients dropped
					// here do not get an onUnregister call.
					if (client == null || !client.getBinder().pingBinder() || !sendMsg(client, what, tag, clientId, data)) {
						clients.removeAt(i);
					}
            	}
			}
		}
		}
	}

}
