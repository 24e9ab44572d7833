/*
 * Receives Google Cloud Messaging callbacks and turns each into a message for a bound client over
 * a Messenger. When no client is connected, it falls back to status-bar notifications or to
 * deferred fields. GCM callbacks post their work through XHandler. The bound client's Messenger
 * lives in client, set on STGCM_MSG_CONNECT and cleared on STGCM_MSG_DISCONNECT. Registration
 * results that could not be delivered are kept in the sendXOnBind fields and replayed on the next
 * connect. Incoming messages are stored in the database and then sent to the client, or queued in
 * the static notification lists until a tap or dismissal reaches the receivers, which clear them
 * by tag.
 */
package com.priravik.driver.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.util.SQLiteDataBaseHelper;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XString;

import java.util.ArrayList;

/** Сервис Google Cloud Messaging */
public abstract class GCMIntentService extends GCMBaseIntentService
implements IHelperContext, StaticValues
{
	/**
	 * Activity that a notification tap opens with the queued messages. While it is null, the title
	 * stays singular even for several messages. GCMService sets this field and clazz in its static
	 * initializer.
	 */
	public static Class<? extends Activity> activityClass;
	/**
	 * Concrete service class, used by GCMReRegisterReceiver to start the service.
	 */
	public static Class<? extends GCMIntentService> clazz;
	/**
	 * Set by GCMReRegisterReceiver so that the next onCreate starts a registration. onCreate
	 * resets it, so one set of the flag yields one registration.
	 */
	public static boolean registerOnCreate;

	public GCMIntentService() {
		// The base class registers for this sender ID, and tryToRegister passes the same constant
		// to GCMRegistrar.
		super( GCM_SENDER_ID );
	}
	
	@Override public IDriverService getDriverService()
	{
		return null;
	}
	
	@Override public IBinder onBind(Intent intent)
	{
		// Each bind gets a Messenger over a fresh GCMHandler on the main looper. Clients talk to
		// the service only through these messages.
		return new Messenger( new GCMHandler() ).getBinder();
	}
	
	@Override public void onCreate()
	{
		Preferences.read(this);
		DriverApplication.resetLocale(this,false);
		
		super.onCreate();
		
		if( registerOnCreate )
		{
			// Cleared before posting so that only one registration follows each time the flag is
			// set.
			registerOnCreate = false;
			
			XHandler.post( new Runnable()
			{
				@Override public void run()
				{
					register();
				}
			});
		}
	}
	
	@Override protected void onError(Context context, final String errorId)
	{
		// Maps the GCM error string to an internal code. Only STGCM_ERROR_INTERNAL (service not
		// available) is retried below.
		final int type = fromErrorId(errorId);
		
		XHandler.post( new Runnable()
		{
			public void run()
			{
				if( type == STGCM_ERROR_INTERNAL && registerAttempt < STGCM_MAX_REGISTER_ATTEMPT )
				{
					// Linear backoff in the units XHandler.postDelayed takes: attempt 0 waits 10,
					// and attempt 3 waits 10 + 58*3 = 184.
					long delay = STGCM_REGISTER_DELAY + STGCM_REGISTER_ATTEMPT_DELAY * registerAttempt;
					registerAttempt++;
					final int tag = registerTag;
					
					// повторная попытка, только если с тех пор не было новой регистрации
					XHandler.postDelayed( new Runnable()
					{
						public void run()
						{
							// A success callback sets registerAttempt to the maximum, and a hard
							// failure sets doNotTryToRegister. Either one turns this retry into a
							// no-op.
							if( tag == registerTag && registerAttempt < STGCM_MAX_REGISTER_ATTEMPT && !doNotTryToRegister )
							{
								tryToRegister();
							}
						}
					}, delay );
				}
				
				// The error goes to a bound client now, or is kept in sendErrorOnBind for the next
				// connect. A later error overwrites an earlier unsent one.
				if( sendError( type ) )
				{
					sendErrorOnBind = STGCM_ERROR_NONE;
				}
				else
				{
					sendErrorOnBind = type;
				}
			}
		});
	}
	
	@Override protected void onMessage(Context context, Intent intent)
	{
		final String id = intent.getStringExtra( STGCM_EXTRA_MESSAGE_ID );
		final String message = intent.getStringExtra( STGCM_EXTRA_MESSAGE );
		final String orderId = intent.getStringExtra(STGCM_EXTRA_ORDER_ID);
		final String messageType = intent.getStringExtra(STGCM_EXTRA_MESSAGE_TYPE);

		// Pushes with a missing or empty text are dropped entirely: not saved, sent or shown.
		if( !TextUtils.isEmpty(message) )
		{
			XHandler.post( new Runnable()
			{
				public void run()
				{
					// The receive time, formatted by XString, becomes the message date, and the
					// message starts unconfirmed.
					PushMessage msg = new PushMessage(id, XString.formatDateTime(System.currentTimeMillis()), message, orderId, messageType, false);
					
					// Saved before delivery, so the message is stored whether it then goes to the
					// client or to the notification.
					tryToSaveMessage(msg);
					
					// A notification appears only when no client is bound or when sending to it
					// failed.
					if( !sendMessage( msg) )
					{
						showMessage( msg );
					}					
				}
			});
		}
	}

	@Override protected void onRegistered(Context context, String registrationId)
	{
		final String token = registrationId;
		
		XHandler.post( new Runnable()
		{
			public void run()
			{
				// Raising the attempt count to the maximum stops any pending delayed retry from
				// registering again.
				registerAttempt = STGCM_MAX_REGISTER_ATTEMPT;
				sendErrorOnBind = STGCM_ERROR_NONE;
				sendUnregisteredOnBind = false;

				// An empty registration ID is handled like an unregistration.
				if( TextUtils.isEmpty(token) )
				{
					sendRegisteredOnBind = null;
					// If the client did not receive it, the flag makes the next connect replay it.
					sendUnregisteredOnBind = !sendUnregistered();
				}
				else if( sendRegistered(token) )
				{
					sendRegisteredOnBind = null;
				}
				else
				{
					// Kept so the next connect can replay it.
					sendRegisteredOnBind = token;
				}
			}
		});
	}

	@Override public boolean onUnbind(Intent intent)
	{
		// Returning true makes Android call onRebind rather than onBind for later binds.
		return true;
	}

	@Override protected void onUnregistered(Context context, String registrationId)
	{
		XHandler.post( new Runnable()
		{
			public void run()
			{
				// Same reset as onRegistered, but only an undelivered unregistration is left
				// pending.
				registerAttempt = STGCM_MAX_REGISTER_ATTEMPT;
				sendErrorOnBind = STGCM_ERROR_NONE;
				sendRegisteredOnBind = null;
				sendUnregisteredOnBind = !sendUnregistered();
			}
		});
	}

	public static void clearNotifications(Context context, int tag)
	{
		// Only the tag of the latest notification counts. A dismissal of an older notification
		// carries an older tag and is ignored.
		if( tag != notificationTag ) return;
		
		try
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// ID 2 is the fixed ID that showMessage posts under, so this removes the one shared
			// notification.
			manager.cancel(2);
		}
		catch(Throwable t)
		{
		}
		
		// Both lists are cleared together so that their entries stay paired one to one.
		notifications.clear();
		notificationsSafe.clear();
	}
	
	public static void onNotificationClick(Context context, int tag)
	{
		// Taps on earlier notifications carry stale tags and are ignored, as in
		// clearNotifications.
		if( tag != notificationTag ) return;
		
		int count = notifications.size();
		
		Intent intent = new Intent( context, activityClass );
		// All queued messages go to activityClass in one intent, along with the tag.
		// FLAG_ACTIVITY_NEW_TASK is required because the context here is a receiver's, not an
		// activity's.
		intent.putParcelableArrayListExtra( STGCM_EXTRA_MESSAGES, notifications );
		intent.putExtra( STGCM_EXTRA_TAG, tag );
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try
		{
			context.startActivity( intent );
		}
		catch (Throwable e)
		{
		}

		// The queue is emptied even if starting the activity failed.
		notifications.clear();
		notificationsSafe.clear();
	}
	
	private static int fromErrorId(String errorId)
	{
		// Missing account and failed authentication map to STGCM_ERROR_ACCOUNT, an invalid sender
		// to SECURITY, and service not available to INTERNAL. Any other string, null included,
		// maps to INVALID.
		if( STGCM_ERROR_ACCOUNT_MISSING.equals(errorId) || STGCM_ERROR_AUTHENTICATION_FAILED.equals(errorId) )
		{
			return STGCM_ERROR_ACCOUNT;
		}
		else
		{
			if( STGCM_ERROR_INVALID_SENDER.equals(errorId) )
			{
				return STGCM_ERROR_SECURITY;
			}
			else
			{
				if( STGCM_ERROR_SERVICE_NOT_AVAILABLE.equals(errorId) )
				{
					return STGCM_ERROR_INTERNAL;
				}
			}
		}
		
		return STGCM_ERROR_INVALID;
	}
	
	private void register()
	{
		// Clearing the flag re-enables the delayed retries that check it.
		doNotTryToRegister = false;
		
		// Registration needs API 8 (Froyo) or later. Older systems get STGCM_ERROR_API_VERSION and
		// no attempt.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
		{
			registerAttempt = 0;
			// Bumping the tag invalidates retries scheduled in the previous round, and the attempt
			// count starts over.
			registerTag++;
			
			try
			{
				// A manifest that fails GCMRegistrar's checks is reported as a security error and
				// blocks retries.
				GCMRegistrar.checkManifest( this );
			}
			catch( Throwable t )
			{
				doNotTryToRegister = true;
				
				if( sendError(STGCM_ERROR_SECURITY) )
				{
					sendErrorOnBind = STGCM_ERROR_NONE;
				}
				else
				{
					sendErrorOnBind = STGCM_ERROR_SECURITY;
				}
				
				return;
			}
			
			tryToRegister();
		}
		else
		{
			doNotTryToRegister = true;
			
			if( sendError(STGCM_ERROR_API_VERSION) )
			{
				sendErrorOnBind = STGCM_ERROR_NONE;
			}
			else
			{
				sendErrorOnBind = STGCM_ERROR_API_VERSION;
			}
		}
	}
	
	private boolean sendError(int error)
	{
		// Each send helper returns false when no client is bound. Callers take that as the cue to
		// keep the event for the next connect.
		if( client != null )
		{
			Message message = new Message();
			
			message.what = STGCM_MSG_REGISTER_FAILED;
			message.arg1 = error;
			
			// arg1 carries the internal error code.
			return sendMessage( client, message );
		}
		
		return false;
	}
	
	private boolean sendMessage( PushMessage msg )
	{
		if( client != null )
		{
			Message message = new Message();
			Bundle data;
			
			message.what = STGCM_MSG_ADD_MESSAGE;
			
			data = new Bundle(1);
			// The PushMessage travels as a Parcelable under STGCM_EXTRA_PUSH_MESSAGE.
			data.putParcelable( STGCM_EXTRA_PUSH_MESSAGE, msg );
			
			message.setData( data );
			
			return sendMessage( client, message );
		}
		
		return false;
	}
	
	private static boolean sendMessage(Messenger client, Message message)
	{
		try
		{
			// Any failure, including RemoteException from a dead client, counts as not delivered.
			client.send( message );
		}
		catch(Throwable e)
		{
			return false;
		}
		
		return true;
	}
	
	private boolean sendRegistered( String token )
	{
		if( client != null )
		{
			Message message = new Message();
			Bundle data;
			
			message.what = STGCM_MSG_REGISTERED;
			
			data = new Bundle(1);
			data.putString( STGCM_EXTRA_TOKEN, token );
			
			message.setData( data );
			
			return sendMessage( client, message );
		}
		
		return false;
	}
	
	private boolean sendUnregistered()
	{
		if( client != null )
		{
			Message message = new Message();
			
			message.what = STGCM_MSG_UNREGISTERED;
			
			return sendMessage( client, message );
		}
		
		return false;
	}
	
	private void showMessage(PushMessage msg)
	{
		// Each shown message is queued in both lists in step: the message itself for the activity,
		// and its safe text for the expanded view.
		notifications.add( msg );
		
		Notification notification;
		
		String notificationText = DriverApplication.safeText( msg.getMessage() );
		
		notificationsSafe.add( notificationText );
		
		int notificationsSize = notifications.size();
		
		CharSequence contensText;
		
		// The plural title is used only for two or more queued messages, and only when an activity
		// is set to show them.
		if( notificationsSize > 1 && activityClass != null )
		{
			contensText = DriverApplication.safeText( getString( R.string.MessagesFromFmt, ApplicationContext.priravikDriver ) );
		}
		else
		{
			contensText = DriverApplication.safeText( getString( R.string.MessageFromFmt, ApplicationContext.priravikDriver ) );
		}

		Intent intent;
		PendingIntent contentIntent;
		
		// новый тег делает недействительными нажатия на прежние уведомления
		intent = new Intent( this, GCMNotificationReceiver.class );
		// The tag is incremented before use, so the tap and dismiss intents both carry the new
		// value. FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code.
		intent.putExtra( STGCM_EXTRA_TAG, ++notificationTag );
		contentIntent = PendingIntent.getBroadcast( this, STGCM_REQUEST_NOTIFICATION, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		
		intent = new Intent( this, GCMCancelNotificationReceiver.class );
		intent.putExtra( STGCM_EXTRA_TAG, notificationTag );
		// A separate request code keeps the dismiss PendingIntent apart from the tap one.
		PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, STGCM_REQUEST_CANCEL_NOTIFICATION, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			Notification.Builder builder;
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			{
				// From API 26 a notification is shown only in a channel.
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
						new NotificationChannel( "push", contensText, NotificationManager.IMPORTANCE_HIGH ) );
				// The channel ID "push" is reused for every notification. Android creates the
				// channel once, and later calls only update its name, here set to the current
				// title.
				builder = new Notification.Builder(this, "push");
			}
			else
			{
				builder = new Notification.Builder(this);
			}
			builder.setAutoCancel(false);
			builder.setOngoing(false);
			builder.setContentTitle(contensText);
			builder.setContentText(notificationText);
			builder.setContentIntent(contentIntent);
			builder.setSmallIcon(R.drawable.statusbar);
			builder.setTicker(notificationText);
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setDeleteIntent(pendingDeleteIntent);
			builder.setAutoCancel(true);
			
			// The number shows the queue size; for example, it is 3 after three unread messages.
			if( notificationsSize > 1 )
			{
				builder.setNumber(notificationsSize);
			}
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			{
				// Priority 1 is Notification.PRIORITY_HIGH.
				builder.setPriority(1);
				
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
				{
					builder.setShowWhen(true);
				}
				
				Notification.BigTextStyle bigTextBuilder = null;
				
				try
				{
					// The expanded view lists every queued text, separated by blank lines. If
					// building the style throws, the plain notification is used instead.
					bigTextBuilder = new Notification.BigTextStyle(builder).bigText( XArray.join( "\n\n", notificationsSafe ) );
				}
				catch(Throwable e)
				{
				}
				
				if( bigTextBuilder == null )
				{
					notification = builder.build();
				}
				else
				{
					notification = bigTextBuilder.build();
				}
			}
			else
			{
				// Honeycomb up to Ice Cream Sandwich builds with getNotification, the older
				// builder call.
				notification = builder.getNotification();
			}
		}
		else
		{
			// Before Honeycomb, the notification is filled field by field with the older icon, and
			// its text is the raw message rather than the safe one.
			notification = new Notification();
			notification.tickerText = notificationText;
			notification.icon = R.drawable.statusbar_old;
			notification.defaults = Notification.DEFAULT_ALL;
			notification.deleteIntent = pendingDeleteIntent;

			if( notificationsSize > 1 )
			{
				notification.number = notificationsSize;
			}

			notification.setLatestEventInfo(
					this,
					contensText,
					msg.getMessage(),
					contentIntent
			);
		}

		try
		{
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// The fixed ID 2 makes each new notification replace the previous one. That is why the
			// texts are accumulated in the lists.
			manager.notify(2, notification);
		}
		catch( Throwable t )
		{
		}
	}
	
	private void tryToSaveMessage(PushMessage msg){
		if (msg != null){
			String type = msg.getMessageType();
			// Messages whose type contains FLASH are not stored, but onMessage still delivers or
			// shows them.
			if (!TextUtils.isEmpty(type) && type.contains("FLASH")) return; // Скипаем сообщения, которые флеш
		}

		try
		{
			// Database failures are swallowed so that a save error never stops delivery.
			SQLiteDataBaseHelper db = new SQLiteDataBaseHelper(getApplicationContext());
			db.addMessage(msg);
		}
		catch(Throwable e)
		{
		}
		
	}
	
	private void tryToRegister()
	{
		try
		{
			// checkDevice throws on devices without GCM support. Any exception here is a hard
			// INVALID error that also stops delayed retries.
			GCMRegistrar.checkDevice( this );
			GCMRegistrar.register(this, GCM_SENDER_ID);
		}
		catch(Throwable t)
		{
			doNotTryToRegister = true;
			
			if( sendError(STGCM_ERROR_INVALID) )
			{
				sendErrorOnBind = STGCM_ERROR_NONE;
			}
			else
			{
				sendErrorOnBind = STGCM_ERROR_INVALID;
			}
		}
	}
	
	/**
	 * Messenger of the bound client. It is null while none is connected, which makes every send
	 * helper return false.
	 */
	private Messenger client;
	/**
	 * Retries made in the current round. Reaching STGCM_MAX_REGISTER_ATTEMPT, or being set to it
	 * on success, ends retrying.
	 */
	private int registerAttempt;
	/**
	 * Error pending for the next connect; STGCM_ERROR_NONE means none is pending.
	 */
	private int sendErrorOnBind;
	/**
	 * Token not yet delivered; null when none is pending.
	 */
	private String sendRegisteredOnBind;
	
	/**
	 * doNotTryToRegister is set by hard failures so that scheduled retries do nothing.
	 */
	private boolean sendUnregisteredOnBind,doNotTryToRegister;
	
	/**
	 * These lists are static so the static receiver entry points can reach them. They hold the
	 * messages behind the single shared notification.
	 */
	private static final ArrayList<PushMessage> notifications = new ArrayList<>(1);
	private static final ArrayList<String> notificationsSafe = new ArrayList<>(1);
	
	/**
	 * Incremented by register() to tell registration rounds apart.
	 */
	private static int registerTag = 1;
	/**
	 * Incremented for each shown notification. Only intents carrying the current value are acted
	 * on.
	 */
	private static int notificationTag = 1;
	
	private class GCMHandler extends Handler
	{
		public GCMHandler()
		{
			super( GCMIntentService.this.getMainLooper() );
		}
		
		/**
		 * On connect, exactly one thing is sent, and the first match wins: a pending token, a
		 * pending unregistration, a pending error, or else the current registration ID from
		 * GCMRegistrar, which may be null.
		 */
		@Override public void handleMessage(Message msg)
		{
			switch( msg.what )
			{
			case STGCM_MSG_CONNECT:
				client = msg.replyTo;
				
				if( sendRegisteredOnBind != null )
				{
					sendRegistered( sendRegisteredOnBind );
					sendRegisteredOnBind = null;
				}
				else
				{
					if( sendUnregisteredOnBind )
					{
						sendUnregistered();
						sendUnregisteredOnBind = false;
					}
					else
					{
						if( sendErrorOnBind != STGCM_ERROR_NONE )
						{
							sendError( sendErrorOnBind );
							sendErrorOnBind = STGCM_ERROR_NONE;
						}
						else
						{
							String token = null;
						
							try
							{
								token = GCMRegistrar.getRegistrationId(GCMIntentService.this);
							}
							catch(Throwable e)
							{
							}
						
							Message message = new Message();
							
							message.what = STGCM_MSG_TOKEN;
							
							Bundle data = new Bundle(1);
							data.putString( STGCM_EXTRA_TOKEN, token );
							
							message.setData( data );
							
							GCMIntentService.this.sendMessage( GCMIntentService.this.client, message );
						}
					}
				}

				break;
			case STGCM_MSG_DISCONNECT:
				client = null;
				break;
			case STGCM_MSG_REREGISTER:
				// Lets the client force a new registration round.
				GCMIntentService.this.register();
				break;
			default:
				super.handleMessage( msg );
				return;
			}
		}
	}

    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Error strings that GCM passes to onError, matched in fromErrorId.
     */
    private static final String STGCM_ERROR_INVALID_SENDER = "INVALID_SENDER";
    private static final String STGCM_ERROR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
    private static final String STGCM_ERROR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
    private static final String STGCM_ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    /**
     * Internal error codes sent to the client in arg1.
     */
    private static final int STGCM_ERROR_NONE = 0;
    private static final int STGCM_ERROR_INTERNAL = 5;
    private static final int STGCM_ERROR_INVALID = 1;
    private static final int STGCM_ERROR_ACCOUNT = 2;
    private static final int STGCM_ERROR_SECURITY = 3;
    private static final int STGCM_ERROR_API_VERSION = 4;

    /**
     * Keys of the incoming GCM intent. They use the same names as PushMessage's serialized fields.
     */
    private static final String STGCM_EXTRA_MESSAGE_ID = "messageid";
    private static final String STGCM_EXTRA_MESSAGE = "message";
    private static final String STGCM_EXTRA_ORDER_ID = "orderid";
    private static final String STGCM_EXTRA_MESSAGE_TYPE = "messagetype";

    private static final String STGCM_EXTRA_TAG = "tag";
    private static final String STGCM_EXTRA_MESSAGES = "messages";
    private static final String STGCM_EXTRA_PUSH_MESSAGE = "push_message";
    private static final String STGCM_EXTRA_TOKEN = "token";

    /**
     * Message codes a client sends to the handler.
     */
    private static final int STGCM_MSG_CONNECT = 1;
    private static final int STGCM_MSG_DISCONNECT = 2;
    private static final int STGCM_MSG_REREGISTER = 3;

    /**
     * Message codes the service sends back to the client.
     */
    private static final int STGCM_MSG_TOKEN = 3;
    private static final int STGCM_MSG_REGISTERED = 5;
    private static final int STGCM_MSG_UNREGISTERED = 6;
    private static final int STGCM_MSG_REGISTER_FAILED = 7;

    private static final int STGCM_MSG_ADD_MESSAGE = 9;

    /**
     * Request codes for the tap and dismiss PendingIntents.
     */
    private static final int STGCM_REQUEST_NOTIFICATION = 1;
    private static final int STGCM_REQUEST_CANCEL_NOTIFICATION = 2;

    private static final int STGCM_REGISTER_DELAY = 10;
    private static final int STGCM_REGISTER_ATTEMPT_DELAY = 58;
    /**
     * Up to seven retries per round, with attempt numbers 0 to 6. The last wait is 10 + 58*6 =
     * 358.
     */
    private static final int STGCM_MAX_REGISTER_ATTEMPT = 7;
}
